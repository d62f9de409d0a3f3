/*
 * Fills one exchange-record row per IntegralInfo item. The title, points and time go into three
 * text views exactly as the strings the model holds, with no formatting.
 */
package com.vellatra.card.adapter;

import android.content.Context;

import com.vellatra.card.R;
import com.vellatra.card.model.IntegralInfo;
import com.vellatra.card.widget.adapter.CommonAdapter;
import com.vellatra.card.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 兑换记录
 */
public class ExchangeAdapter extends CommonAdapter<IntegralInfo> {

    public ExchangeAdapter(Context context, int layoutId, List<IntegralInfo> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, IntegralInfo info, int position) {
        holder.setText(R.id.tvExchange_title, info.getTitle());
        holder.setText(R.id.tvExchange_integral, info.getIntegral());
        holder.setText(R.id.tvExchange_time, info.getAddTime());
    }
}
