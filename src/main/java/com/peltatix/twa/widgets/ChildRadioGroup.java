/*
 * Makes a LinearLayout act as a single-choice group keyed by child position. onFinishInflate gives
 * each child inflated from XML a click handler that calls checked with that child's index. checked
 * updates the CompoundButton children and reports the index to the listener. Children added after
 * inflation get no click handler.
 */
package com.peltatix.twa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * 单选组：每个子控件是一行，按行号选中，同时只有一行被选中
 */
public class ChildRadioGroup extends LinearLayout {
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ChildRadioGroup group, int checkedId);
    }

    public ChildRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Copied to a final local so that each click listener keeps its own index.
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checked(index);
                }
            });
        }
    }

    /**
     * 选中第index行，并通知监听
     */
    public void checked(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only CompoundButton children are checked or cleared, but other children still count
            // toward the index; for example, a divider at index 1 makes the third row index 2.
            if (getChildAt(i) instanceof CompoundButton)
                ((CompoundButton) getChildAt(i)).setChecked(i == index);
        }
        // The listener receives the index rather than a view id, even when the index is out of
        // range and nothing was checked.
        if (listener != null)
            listener.onCheckedChanged(this, index);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
