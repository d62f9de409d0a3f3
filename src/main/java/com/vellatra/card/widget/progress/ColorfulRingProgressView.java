/*
 * setPercent clamps the value and redraws. onSizeChanged computes the ring's square bounds and a
 * gradient shader rotated to start at the top. onDraw draws the full grey ring and then the
 * coloured arc over it. The arc takes its colours from the shader, so a partial arc shows only the
 * gradient's first part.
 */
package com.vellatra.card.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/** 环形进度：灰色底环 + 从顶部顺时针的渐变弧（#ff6d00 → #ffc107），percent 取 0-100 */
public class ColorfulRingProgressView extends View {

    private static final int START_COLOR = 0xffff6d00, END_COLOR = 0xffffc107;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mStroke;
    private float mPercent;

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStroke = 8 * getResources().getDisplayMetrics().density;
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(mStroke);
        mBgPaint.setColor(0xffe5e5e5);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
        mPaint.setColor(START_COLOR);
    }

    public void setPercent(float percent) {
        mPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring fits the smaller content side, centred in the padded area.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centred on the path, so half of it is subtracted on each side: 200px of
        // content and a 24px stroke give radius 88, with the outer edge at 100.
        float r = Math.max(0, (size - mStroke) / 2f);
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        // 渐变从 3 点钟开始，旋转 -90° 让它从顶部开始
        SweepGradient shader = new SweepGradient(cx, cy, START_COLOR, END_COLOR);
        Matrix m = new Matrix();
        m.setRotate(-90, cx, cy);
        shader.setLocalMatrix(m);
        mPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mOval, 0, 360, false, mBgPaint);
        if (mPercent > 0) {
            // 3.6 degrees per percent from the top: 25 sweeps 90 degrees to three o'clock.
            canvas.drawArc(mOval, -90, mPercent * 3.6f, false, mPaint);
        }
    }
}
