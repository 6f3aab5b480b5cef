/*
 * Sets spacing for a grid whose position 0 gets no offsets and whose later items sit in two
 * columns. Odd positions are the left column, with 7dp outside and 2dp inside, and even positions
 * are the right column. Items get 7dp above the first pair and below the last two, and 2dp
 * elsewhere.
 */
package com.peltatix.twa.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peltatix.twa.utils.Util;

/**
 * 首页中活动列表RecyclerView中的ItemDecoration<br>
 * 左右间隔分别为7Dp和2Dp
 */
public class MainItemDecoration extends RecyclerView.ItemDecoration {
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (parent.getChildLayoutPosition(view) == 0) {
			outRect.set(0, 0, 0, 0);
		} else if (parent.getChildLayoutPosition(view) == 1) {
			outRect.set(Util.Dp2Px(7), Util.Dp2Px(7), Util.Dp2Px(2), Util.Dp2Px(2));
		} else if (parent.getChildLayoutPosition(view) == 2) {
			outRect.set(Util.Dp2Px(2), Util.Dp2Px(7), Util.Dp2Px(7), Util.Dp2Px(2));
		} else if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 2) {
			outRect.set(Util.Dp2Px(parent.getAdapter().getItemCount() % 2 == 1 ? 7 : 2), Util.Dp2Px(2),
			            Util.Dp2Px(parent.getAdapter().getItemCount() % 2 == 1 ? 2 : 7), Util.Dp2Px(7));

		} else if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
			outRect.set(Util.Dp2Px(parent.getAdapter().getItemCount() % 2 == 1 ? 2 : 7), Util.Dp2Px(2),
			            Util.Dp2Px(parent.getAdapter().getItemCount() % 2 == 1 ? 7 : 2), Util.Dp2Px(7));

		} else {
			if (parent.getChildLayoutPosition(view) % 2 == 1) {
				outRect.set(Util.Dp2Px(7), Util.Dp2Px(2), Util.Dp2Px(2), Util.Dp2Px(2));
			} else {
				outRect.set(Util.Dp2Px(2), Util.Dp2Px(2), Util.Dp2Px(7), Util.Dp2Px(2));
			}
		}
	}
}
