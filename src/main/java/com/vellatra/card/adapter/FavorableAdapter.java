/*
 * Binds each MyFavorable item into one promotion row. The title goes into a text view, and the
 * picture URL is loaded by Glide.
 */
package com.vellatra.card.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellatra.card.R;
import com.vellatra.card.model.MyFavorable;
import com.vellatra.card.widget.adapter.CommonAdapter;
import com.vellatra.card.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 优惠活动
 */
public class FavorableAdapter extends CommonAdapter<MyFavorable> {

    public FavorableAdapter(Context context, int layoutId, List<MyFavorable> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MyFavorable favorable, int position) {
        holder.setText(R.id.tvFavorable_title, favorable.getTitle());
        // Glide loads asynchronously with the adapter's context. The cast requires that
        // ivFavorable_pic in the row layout is an ImageView.
        Glide.with(mContext).load(favorable.getPic()).into((ImageView) holder.getView(R.id.ivFavorable_pic));
    }
}
