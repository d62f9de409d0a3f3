/*
 * Feeds every touch the activity dispatches to a GestureDetector. A fling that is long and mostly
 * horizontal becomes doFinish when it moves right or doRight when it moves left. Subclasses
 * implement both actions, and normal touch handling continues unchanged.
 */
package com.vellatra.card.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 横向滑动的页面: 向右滑 doFinish, 向左滑 doRight
 */
public abstract class GestureActivity extends AppCompatActivity {

    private GestureDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                // A fling is ignored if it moves under 200 px horizontally or less than twice its
                // vertical distance. For example, dx=-300 with dy=100 triggers doRight, while
                // dy=160 is ignored because 300 < 320.
                if (Math.abs(dx) < 200 || Math.abs(dx) < 2 * Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (dx > 0) {
                    doFinish();
                } else {
                    doRight();
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored and the event always continues to super, so child views
        // still get every touch.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected abstract void doRight();

    protected abstract void doFinish();
}
