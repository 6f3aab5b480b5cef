/*
 * Sets spacing for each cell of a two-column grid from its layout position. Cells get 8dp on the
 * outer side and 4dp on the inner side, so the columns sit 8dp apart. They get 4dp above and
 * below, rising to 10dp above the first row and below the last two items.
 */
package com.peltatix.twa.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peltatix.twa.utils.Util;

/**
 * 展会页两列一排的RecyclerItem间隔
 */
public class ActiveItemDecoration extends RecyclerView.ItemDecoration {

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		if (parent.getChildLayoutPosition(view) == 0) {
			outRect.set(Util.Dp2Px(8), Util.Dp2Px(10), Util.Dp2Px(4), Util.Dp2Px(4));
		} else if (parent.getChildLayoutPosition(view) == 1) {
			outRect.set(Util.Dp2Px(4), Util.Dp2Px(10), Util.Dp2Px(8), Util.Dp2Px(4));
		} else if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 2) {
			outRect.set(Util.Dp2Px(parent.getAdapter().getItemCount() % 2 == 0 ? 8 : 4), Util.Dp2Px(4),
			            Util.Dp2Px(parent.getAdapter().getItemCount() % 2 == 0 ? 4 : 8), Util.Dp2Px(10));
		} else if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
			outRect.set(Util.Dp2Px(parent.getAdapter().getItemCount() % 2 == 0 ? 4 : 8), Util.Dp2Px(4),
			            Util.Dp2Px(parent.getAdapter().getItemCount() % 2 == 0 ? 8 : 4), Util.Dp2Px(10));
		} else {
			if (parent.getChildLayoutPosition(view) % 2 == 0) {
				outRect.set(Util.Dp2Px(8), Util.Dp2Px(4), Util.Dp2Px(4), Util.Dp2Px(4));
			} else if (parent.getChildLayoutPosition(view) % 2 == 1) {
				outRect.set(Util.Dp2Px(4), Util.Dp2Px(4), Util.Dp2Px(8), Util.Dp2Px(4));
			}
		}

	}
}
