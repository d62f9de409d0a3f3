/*
 * ListView that measures tall enough for all its rows, so it can sit inside a ScrollView without
 * scrolling on its own.
 */
package com.vellatra.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 高度展开全部条目的 ListView，可放进 ScrollView */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
        // MeasureSpec. With AT_MOST, ListView measures every row and reports their full height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
