/*
 * Binds each BankClassify item into one row of a CommonAdapter list. The card name goes into a
 * text view, and the picture URL is handed to Glide for the image view.
 */
package com.vellatra.card.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellatra.card.R;
import com.vellatra.card.model.BankClassify;
import com.vellatra.card.widget.adapter.CommonAdapter;
import com.vellatra.card.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 信用卡列表: 卡名和卡图
 */
public class BankClassifyAdapter extends CommonAdapter<BankClassify> {

    public BankClassifyAdapter(Context context, int layoutId, List<BankClassify> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, BankClassify bankClassify, int position) {
        holder.setText(R.id.tvBankClassify_name, bankClassify.getName());
        // Glide loads the picture asynchronously with the adapter's context and fills the view
        // later. The cast requires that ivBankClassify_pic in the row layout is an ImageView.
        Glide.with(mContext).load(bankClassify.getPic()).into((ImageView) holder.getView(R.id.ivBankClassify_pic));
    }
}
