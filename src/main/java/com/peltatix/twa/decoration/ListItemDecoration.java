/*
 * Draws a light gray line under each list item and reserves the same height below every item, so
 * the line does not overlap the next one.
 */
package com.peltatix.twa.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表条目之间的分割线
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public ListItemDecoration(Context context) {
        // density is truncated to an int and raised to at least 1; for example, 2.0 gives 2 px,
        // and 0.75 gives 0, which becomes 1.
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFDDDDDD);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Fills exactly the gap reserved by getItemOffsets, from each child's bottom edge down
            // by height.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
