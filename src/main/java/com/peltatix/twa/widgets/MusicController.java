/*
 * Round media control that draws an outer ring and, by Status, either two rotating hands (wait),
 * or a triangle (pause) or two bars (play) with a progress arc. setStatus starts a repeating
 * ValueAnimator for wait and ends it otherwise. Each animation frame writes the angle into
 * waitProgress and invalidates, and onDraw reads that angle. onMeasure makes the view a square
 * sized by the smaller spec.
 */
package com.peltatix.twa.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class MusicController extends View {
    public static enum Status {
        pause,
        play,
        wait
    }

    private int maxProgress = 100,progress = 0;
    private Status status = Status.pause;
    /**
     * Rotation in degrees of the long hand, written by waitAnim's listener.
     */
    private float waitProgress = 0;
    private Paint ringPaint,progressPaint,statusPaint;
    private ValueAnimator waitAnim;

    public MusicController(Context context) {
        super(context);
        init(null, 0);
    }

    public MusicController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MusicController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        ringPaint = new Paint();
        ringPaint.setColor(0xff2bb9ab);
        ringPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(0xff47dfd1);
        progressPaint.setStyle(Paint.Style.STROKE);

        statusPaint = new Paint();
        statusPaint.setColor(0xff2bb9ab);

        // 0 to 4320 degrees over 20 s is 12 turns of the long hand, while the short hand, at a
        // twelfth of the angle, turns once. Both end on whole turns, so each repeat restarts at 0
        // with no visible jump.
        waitAnim = ValueAnimator.ofFloat(0,4320);
        waitAnim.setDuration(20000);
        waitAnim.setInterpolator(new LinearInterpolator());
        waitAnim.setRepeatCount(ValueAnimator.INFINITE);
        waitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waitProgress = ((float)animation.getAnimatedValue());
                invalidate();
            }
        });
        if (status==Status.wait){
            waitAnim.start();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        ringPaint.setStrokeWidth(width/15f);
        // The ring stroke is width/15 and the radius is width/2 minus half the stroke, so the
        // outer edge touches the bounds: at 150 px, stroke 10, radius 70.
        canvas.drawCircle(width/2,width/2,width/2-width/30f,ringPaint);
        switch (status){
            case wait:
                drawWait(canvas);
                break;
            case pause:
                drawPause(canvas);
                drawProgress(canvas);
                break;
            case play:
                drawPlay(canvas);
                drawProgress(canvas);
                break;
        }
    }

    private void drawWait(Canvas canvas){
        float hour = getWidth()/10f*7,minu = getWidth()/10f*5,stroke = getWidth()/15f,radius = getWidth()/13f;
        // Each hand's rect runs from half a stroke below the centre up to half its nominal length,
        // so the hands reach 0.35 and 0.25 of the width from the centre.
        float hourTop = (getWidth()-hour)/2,minuTop = (getWidth()-minu)/2;
        RectF rectHour = new RectF(getWidth()/2-stroke/2,hourTop,getWidth()/2+stroke/2,getWidth()/2+stroke/2);
        RectF rectMinu = new RectF(getWidth()/2-stroke/2,minuTop,getWidth()/2+stroke/2,getWidth()/2+stroke/2);
        // Save and restore around each rotation keep the second hand from inheriting the first
        // hand's angle.
        canvas.save();
        canvas.rotate(waitProgress, getWidth() / 2, getWidth() / 2);
        canvas.drawRoundRect(rectHour,stroke/2,stroke/2,statusPaint);
        canvas.restore();
        canvas.save();
        canvas.rotate(waitProgress/12, getWidth() / 2, getWidth() / 2);
        canvas.drawRoundRect(rectMinu,stroke/2,stroke/2,statusPaint);
        canvas.restore();
    }

    private void drawPause(Canvas canvas){
        float width = getWidth()/3f*1.22f,height = (float) (width/2f*Math.sqrt(3));
        // The triangle is equilateral, with side width and height sqrt(3)/2 of that side. left is
        // 1.2 times the centred offset, which shifts the triangle right: at 150 px, the side is
        // 61, the height about 52.8 and left about 58.3.
        float left = (getWidth()-height)/2f*1.2f,top = (getWidth()-width)/2f;
        Path path = new Path();
        path.moveTo(left,top);
        path.lineTo(left+height,getWidth()/2f);
        path.lineTo(left,top+width);
        path.close();
        canvas.drawPath(path,statusPaint);
    }

    private void drawPlay(Canvas canvas){
        float width = getWidth()*3f/10,left = (getWidth()-width)/2;
        // getWidth()/3 is integer division before the 1.2f factor: at 100 px the bars are 39.6
        // tall and each 9 wide inside a 30 px span.
        float rectWidth = width/4f*1.2f,rectHeight = getWidth()/3*1.2f;
        float rectTop = (getWidth()-rectHeight)/2f;
        RectF rectLeft = new RectF(left,rectTop,left+rectWidth,rectTop+rectHeight);
        RectF rectRight = new RectF(left+width-rectWidth,rectTop,left+width,rectTop+rectHeight);
        canvas.drawRoundRect(rectLeft,rectWidth/2,rectWidth/2,statusPaint);
        canvas.drawRoundRect(rectRight,rectWidth/2,rectWidth/2,statusPaint);
    }

    private void drawProgress(Canvas canvas){
        progressPaint.setStrokeWidth(getWidth()/15f);
        float top = getWidth()/15f;
        // The arc's centre line sits one ring stroke plus half a stroke in, just inside the outer
        // ring. Widening the oval by 1 px on each side makes the two bands overlap slightly
        // instead of leaving a gap.
        RectF progressRectF = new RectF(top+progressPaint.getStrokeWidth()/2-1,top+progressPaint.getStrokeWidth()/2-1,getWidth()-top-progressPaint.getStrokeWidth()/2+1,getWidth()-top-progressPaint.getStrokeWidth()/2+1);
        // 360f makes the division float, so 30 of 100 gives 108 degrees; a maxProgress of 0 gives
        // an infinite or NaN sweep.
        canvas.drawArc(progressRectF,-90, 360f * (progress) / maxProgress, false,progressPaint);
    }

    public void setStatus(Status status) {
        this.status = status;
        if(status==Status.wait){
            waitAnim.start();
        }else{
            waitAnim.end();
        }
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions take the spec with the smaller size, so a 200 by 120 request yields a
        // 120 by 120 view.
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec) ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
