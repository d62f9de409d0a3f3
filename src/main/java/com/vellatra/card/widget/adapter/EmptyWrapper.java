/*
 * Sits between a RecyclerView and another adapter. It answers count, type, creation and binding
 * itself only while showing the empty view, and forwards these calls otherwise. isEmpty is
 * recomputed on every call, so the switch follows the inner adapter's current count.
 */
package com.vellatra.card.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包装一个适配器：内部没有数据且设置了空视图时，只显示一个占满宽度的空视图；
 * 否则一切交给内部适配器。数据变化后调用本适配器的 notifyDataSetChanged。
 */
@SuppressWarnings("unchecked")
public class EmptyWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept far above ordinary small type numbers, so it does not meet the inner adapter's types.
     */
    private static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;

    private final RecyclerView.Adapter mInnerAdapter;
    private View mEmptyView;

    public EmptyWrapper(RecyclerView.Adapter inner) {
        mInnerAdapter = inner;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    private boolean isEmpty() {
        return mEmptyView != null && mInnerAdapter.getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? ITEM_TYPE_EMPTY : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_EMPTY) {
            ViewGroup.LayoutParams lp = mEmptyView.getLayoutParams();
            // A view without params gets full width and height; existing params keep their height
            // and are only widened.
            if (lp == null) {
                mEmptyView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            return new ViewHolder(mEmptyView);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty holder needs no binding.
        if (!isEmpty()) {
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // One row for the empty view, otherwise the inner count.
        return isEmpty() ? 1 : mInnerAdapter.getItemCount();
    }
}
