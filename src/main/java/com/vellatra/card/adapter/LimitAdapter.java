/*
 * Shows limit-test options where each entry is a "score,option" string. Rows display the text
 * after the comma, checked state lives in a boolean array parallel to the list, and getSelector
 * collects the score part of every checked row. In single mode a click clears all flags before
 * setting the clicked one, so at most one row stays checked.
 */
package com.vellatra.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.vellatra.card.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 额度测试的选项, 每项为 "分数,选项"; 单选时选一个会取消其他的
 */
public class LimitAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> list;
    private final boolean isSingle;
    /**
     * Holds one flag per entry and is sized once from the list here, so the list must keep its
     * size for the adapter's lifetime.
     */
    private final boolean[] checked;

    public LimitAdapter(Context context, ArrayList<String> list, boolean isSingle) {
        this.context = context;
        this.list = list;
        this.isSingle = isSingle;
        checked = new boolean[list.size()];
    }

    /**
     * 选中项的分数
     */
    public ArrayList<String> getSelector() {
        // Takes the text before the first comma. For example, entries "10,Yes" and "0,No" with
        // only the first checked give ["10"].
        ArrayList<String> scores = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (checked[i]) {
                scores.add(list.get(i).split(",")[0]);
            }
        }
        return scores;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is given. The cast requires that the root of
        // simple_limit_list is a CheckedTextView.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.simple_limit_list, parent, false));
        // Index 1 is the text between the first and second comma, so every entry needs at least
        // one comma.
        view.setText(list.get(position).split(",")[1]);
        view.setChecked(checked[position]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is read before any clearing. In single mode with row 2 checked,
                // clicking row 2 gives check=false, clears all, then sets false, so the row
                // toggles off instead of staying on.
                boolean check = !checked[position];
                if (isSingle) {
                    Arrays.fill(checked, false);
                }
                checked[position] = check;
                // Redraws every visible row, because a single-mode click can change rows other
                // than the clicked one.
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
