/*
 * Wraps one scrolling child and turns overscroll at its top or bottom into a pull.
 * onInterceptTouchEvent lets touches pass to the child until tryStartDrag claims the gesture.
 * onTouchEvent then sends moves to drag, and the final up or cancel to release. Every position
 * change goes through moveTo, which shifts content, header and footer together and keeps mOffset
 * as the one shared offset. After release starts a refresh or load, mState refuses new pulls until
 * the owner calls onFinishFreshAndLoad.
 */
package com.vellatra.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载容器，XML 中包裹唯一的子 View（如 RecyclerView）。
 * 子 View 到顶时下拉、到底时上拉，内容跟随手指（距离的一半）移动，头部/底部露出；
 * 松手时超过阈值（头部/底部高度，至少 60dp）回调 onRefresh / onLoadmore，
 * 并保持显示直到 onFinishFreshAndLoad()；不足阈值则弹回。
 * 头部/底部若是 TextView，其文字由本类按状态设置。
 */
public class SpringView extends FrameLayout {

    public enum Type { FOLLOW }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /**
     * Any state other than IDLE only serves to refuse new drags in tryStartDrag.
     */
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private Type mType = Type.FOLLOW;
    private OnFreshListener mListener;
    private View mHeader, mFooter;
    private final int mTouchSlop;
    private final int mMinPull;
    /**
     * mOffset is the current translation in pixels: positive shows the header, negative the
     * footer.
     */
    private float mDownY, mLastY, mOffset;
    /**
     * Chosen once per gesture in tryStartDrag; drag clamps the offset to this side, so a finger
     * that reverses stops at zero instead of revealing the other end.
     */
    private int mDir; // 1 下拉, -1 上拉
    private boolean mDragging;
    private int mState = IDLE;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp rounded to pixels, e.g. 180.5 becomes 180 at density 3.
        mMinPull = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setListener(OnFreshListener listener) {
        mListener = listener;
    }

    public void setHeader(View header) {
        // Re-applying the current offset puts the new view at the same position as the content.
        mHeader = replace(mHeader, header);
        setText(mHeader, "下拉刷新");
    }

    public void setFooter(View footer) {
        mFooter = replace(mFooter, footer);
        setText(mFooter, "上拉加载");
    }

    /** 结束刷新和加载：收起头部/底部，内容复位 */
    public void onFinishFreshAndLoad() {
        mState = IDLE;
        setText(mHeader, "下拉刷新");
        setText(mFooter, "上拉加载");
        // A drag still under way keeps its offset, and its own release decides where to settle.
        if (!mDragging) {
            moveTo(0);
        }
    }

    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        moveTo(mOffset);
        return view;
    }

    /**
     * Returns the first child that is neither header nor footer, so children after the content are
     * ignored; null when there is none.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != mHeader && v != mFooter) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left, h = bottom - top;
        // 头部放在上边界之外，底部放在下边界之外，靠 translationY 露出
        if (mHeader != null) {
            // The header spans from minus its height to 0, so a translation equal to its height
            // shows it fully.
            mHeader.layout(0, -mHeader.getMeasuredHeight(), w, 0);
        }
        if (mFooter != null) {
            mFooter.layout(0, h, w, h + mFooter.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    tryStartDrag(ev.getY());
                }
                break;
            default:
                break;
        }
        // Once a drag starts, returning true takes the stream from the child, which then gets a
        // cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    drag(ev.getY());
                } else {
                    tryStartDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                break;
            default:
                break;
        }
        // Always true, so the rest of the gesture still arrives when no child consumed the down.
        return true;
    }

    private boolean tryStartDrag(float y) {
        float dy = y - mDownY;
        if (mState != IDLE || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        View c = content();
        // canScrollVertically(-1) being false means the content is at its top, so a downward move
        // starts a pull; a missing content view allows both directions.
        if (dy > 0 && (c == null || !c.canScrollVertically(-1))) {
            mDir = 1;
        } else if (dy < 0 && (c == null || !c.canScrollVertically(1))) {
            mDir = -1;
        } else {
            return false;
        }
        mDragging = true;
        // Restarting from the down point makes the first step count the distance inside the slop
        // too: a down at 100 and a move to 130 give an offset of 15.
        mLastY = mDownY;
        if (getParent() != null) {
            // Keeps an enclosing scroller from taking the gesture over.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        drag(y);
        return true;
    }

    private void drag(float y) {
        // Content follows half the finger: offset 0 and a move from 200 to 260 give 30.
        float off = mOffset + (y - mLastY) / 2f;
        mLastY = y;
        off = mDir > 0 ? Math.max(0, off) : Math.min(0, off);
        moveTo(off);
        if (mDir > 0) {
            // The label flips once the offset reaches the threshold, e.g. 180px at density 3,
            // which takes a 360px finger move.
            setText(mHeader, off >= threshold(mHeader) ? "释放刷新" : "下拉刷新");
        } else {
            setText(mFooter, -off >= threshold(mFooter) ? "释放加载" : "上拉加载");
        }
    }

    private void release() {
        // Without a listener, every release springs back.
        if (mListener != null && mDir > 0 && mOffset >= threshold(mHeader)) {
            mState = REFRESHING;
            setText(mHeader, "正在刷新…");
            // Held at the header's full height, so it stays visible while refreshing.
            moveTo(height(mHeader));
            mListener.onRefresh();
        } else if (mListener != null && mDir < 0 && -mOffset >= threshold(mFooter)) {
            mState = LOADING;
            setText(mFooter, "正在加载…");
            moveTo(-height(mFooter));
            mListener.onLoadmore();
        } else {
            setText(mHeader, "下拉刷新");
            setText(mFooter, "上拉加载");
            moveTo(0);
        }
    }

    private int height(View v) {
        // Falls back to 60dp when the view is missing or not yet measured.
        return v != null && v.getMeasuredHeight() > 0 ? v.getMeasuredHeight() : mMinPull;
    }

    private int threshold(View v) {
        // A shorter header still needs 60dp of pull, though afterwards it is held at its own
        // height.
        return Math.max(height(v), mMinPull);
    }

    private void moveTo(float off) {
        mOffset = off;
        View c = content();
        if (c != null) {
            c.setTranslationY(off);
        }
        if (mHeader != null) {
            mHeader.setTranslationY(Math.max(off, 0));
            mHeader.setVisibility(off > 0 ? VISIBLE : INVISIBLE);
        }
        if (mFooter != null) {
            mFooter.setTranslationY(Math.min(off, 0));
            mFooter.setVisibility(off < 0 ? VISIBLE : INVISIBLE);
        }
    }

    private static void setText(View v, String text) {
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }
}
