/*
 * RelativeLayout that paints a card background and places its single child in a square inset.
 * onMeasure passes the width spec as the height too, so the view is square, and onLayout then
 * positions the child.
 */
package com.peltatix.twa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltatix.twa.R;

public class CDLayout extends RelativeLayout {
    public CDLayout(Context context) {
        super(context);
    }

    public CDLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The margin is 29.5% of the width: at 200 px it is 59, width becomes 141, and the child
        // spans 59 to 141 on both axes.
        int margin = (int) ((r-l)*1f/10*2.95f);
        int width = r-l-margin;
        // Zero children or several children throw during layout.
        if (getChildCount()!=1)
            throw new IllegalArgumentException("有且只能有一个子控件");
        View child =  getChildAt(0);
        child.layout(margin,margin,width,width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setBackgroundResource(R.mipmap.ic_cd_card);
    }
}
