/*
 * Spaces a single-column list with 8dp on both sides and 4dp above and below each item, so items
 * sit 8dp apart, widening to 10dp above the first item and below the last.
 */
package com.peltatix.twa.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peltatix.twa.utils.Util;

/**
 * 专题页Item间隔
 */
public class SubjectItemDecoration extends RecyclerView.ItemDecoration {

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (parent.getChildLayoutPosition(view) == 0) {//第一个item上间隔10dp
			outRect.set(Util.Dp2Px(8), Util.Dp2Px(10), Util.Dp2Px(8), Util.Dp2Px(4));
		} else if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {//最后一个
			outRect.set(Util.Dp2Px(8), Util.Dp2Px(4), Util.Dp2Px(8), Util.Dp2Px(10));
		} else {
			outRect.set(Util.Dp2Px(8), Util.Dp2Px(4), Util.Dp2Px(8), Util.Dp2Px(4));
		}
	}
}
