/*
 * ImageView that shows a download icon with a black ring arc drawn over it for proogress out of
 * maxProgress, clockwise from the top. Both setters store the value and invalidate, so onDraw
 * repaints with it. onMeasure reuses the width spec for the height, so the view is square.
 */
package com.peltatix.twa.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peltatix.twa.R;

public class DownloadProgress extends ImageView {
    boolean showProgress;
    Paint mPaint;
    long maxProgress;
    long proogress;

    private void init() {
        maxProgress = 100;
        proogress = 0;
        showProgress = false;
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        setImageResource(R.mipmap.ic_download);
    }

    public DownloadProgress(Context context) {
        super(context);
        init();
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStrokeWidth(getWidth()/10f);
        RectF rectF = new RectF();
        // The stroke is a tenth of the width and the oval is inset by half of it, so the ring's
        // outer edge touches the bounds: at 100 px, the stroke is 10 and the oval runs 5 to 95.
        rectF.set(getWidth()/20f,getWidth()/20f,getWidth()-getWidth()/20f,getWidth()-getWidth()/20f);
        // 25 of 100 sweeps 90 degrees; a maxProgress of 0 makes the float sweep infinite or NaN
        // instead of throwing.
        canvas.drawArc(rectF,-90,360*(proogress*1f/maxProgress),false,mPaint);
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProogress(long proogress) {
        this.proogress = proogress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
