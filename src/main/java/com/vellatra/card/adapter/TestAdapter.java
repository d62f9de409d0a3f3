/*
 * Reuses BankClassifyAdapter unchanged for the home page's popular cards, binding the same name
 * and picture views from BankClassify items.
 */
package com.vellatra.card.adapter;

import android.content.Context;

import com.vellatra.card.model.BankClassify;

import java.util.List;

/**
 * 首页热门卡片, 与信用卡列表一样显示卡名和卡图
 */
public class TestAdapter extends BankClassifyAdapter {

    public TestAdapter(Context context, int layoutId, List<BankClassify> datas) {
        super(context, layoutId, datas);
    }
}
