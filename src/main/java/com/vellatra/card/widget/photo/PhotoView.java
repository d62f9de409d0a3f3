/*
 * Until enable() is called, it behaves as a plain image view. enable creates a scale detector and
 * a scroll detector that both edit the single matrix mMatrix, with zoom tracked in mScale relative
 * to the fitted size. apply corrects the position after each change. fitCenter resets matrix and
 * zoom when enabling, on a new bitmap and on a size change.
 */
package com.vellatra.card.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** 可双指缩放（1-4 倍）、放大后可拖动的 ImageView，调用 enable() 后生效 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private boolean mEnabled;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        if (mEnabled) {
            return;
        }
        mEnabled = true;
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps first and then applies only the ratio: at 3.5, a factor of 1.5 would give
                // 5.25, so the result is 4 and the matrix scales by 4/3.5.
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float f = scale / mScale;
                mScale = scale;
                // Scaling about the focus keeps the point between the fingers in place.
                mMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale <= 1f) {
                    return false;
                }
                // The distances are the old position minus the new one, so negating them moves the
                // image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }
        });
        // Only the matrix scale type honours setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        fitCenter();
    }

    /** 当前显示区域：drawable 的边界经图片矩阵映射后的矩形；无图时为空 */
    public RectF getInfo() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d == null) {
            return rect;
        }
        rect.set(d.getBounds());
        // Before enable, this is the matrix the scale type set up.
        getImageMatrix().mapRect(rect);
        return rect;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        // The scale detector sees every event so it can track pointers; panning runs only between
        // pinches.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** 图片等比缩放居中显示，缩放倍数复位为 1 */
    private void fitCenter() {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        // Does nothing until the view is enabled and laid out and shows a drawable with an
        // intrinsic size.
        if (!mEnabled || d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // A 1080x1920 view and a 2000x1000 image give s = 0.54, an image of 1080x540, moved down
        // 690.
        float s = Math.min(w / dw, h / dh);
        mMatrix.setScale(s, s);
        mMatrix.postTranslate((w - dw * s) / 2f, (h - dh * s) / 2f);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    /** 修正位移：比视图小的方向居中，比视图大的方向不留空白 */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        mMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /** 一个方向上的修正位移 */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // Smaller than the view: size 1000 and span 200..900 give -50, centring the image at
            // 150..850.
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            // Larger than the view: a gap at the start is pulled back to 0, one at the end back to
            // size.
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
