/*
 * Reads the raw file into two parallel lists, where index i of the provinces matches entry i of
 * the city arrays, then builds two equal-width pickers. Choosing a province refills the city
 * picker through fillCities, and getSelect reads both picker values back through the same index.
 * The data must load before the province range is set.
 */
package com.vellatra.card.widget.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.vellatra.card.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省 / 市 选择器：左右两个 NumberPicker。
 * 数据来自 res/raw/city.txt，每行 "省名 城市1 城市2 ..."，以单个空格分隔。
 */
public class CityPicker extends LinearLayout {

    private final List<String> mProvinces = new ArrayList<>();
    private final List<String[]> mCities = new ArrayList<>();
    private final NumberPicker mProvincePicker;
    private final NumberPicker mCityPicker;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        load();
        mProvincePicker = addPicker(context);
        mCityPicker = addPicker(context);
        mProvincePicker.setMinValue(0);
        // Needs at least one province line, since NumberPicker rejects a negative maximum.
        mProvincePicker.setMaxValue(mProvinces.size() - 1);
        mProvincePicker.setDisplayedValues(mProvinces.toArray(new String[mProvinces.size()]));
        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(newVal);
            }
        });
        // Starts with the first province's cities, matching the province picker's initial value.
        fillCities(0);
    }

    /** 返回 [省, 市] */
    public ArrayList<String> getSelect() {
        ArrayList<String> select = new ArrayList<>();
        int p = mProvincePicker.getValue();
        select.add(mProvinces.get(p));
        // The city value indexes the current province's array, because fillCities resets it on
        // every province change.
        select.add(mCities.get(p)[mCityPicker.getValue()]);
        return select;
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS); // 不弹键盘
        picker.setWrapSelectorWheel(false);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void fillCities(int province) {
        String[] cities = mCities.get(province);
        mCityPicker.setDisplayedValues(null); // 先清空，否则缩小/扩大 maxValue 时会越界
        mCityPicker.setMinValue(0);
        // The range is set before the names, so the name array covers it.
        mCityPicker.setMaxValue(cities.length - 1);
        mCityPicker.setDisplayedValues(cities);
        // A new province starts at its first city.
        mCityPicker.setValue(0);
    }

    private void load() {
        InputStream in = getResources().openRawResource(R.raw.city);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Consecutive spaces give empty entries: "P A  B" yields cities "A", "", "B".
                String[] parts = line.trim().split(" ");
                // Blank lines and provinces without cities are skipped, so every array has at
                // least one city.
                if (parts.length < 2 || parts[0].isEmpty()) {
                    continue;
                }
                String[] cities = new String[parts.length - 1];
                System.arraycopy(parts, 1, cities, 0, cities.length);
                mProvinces.add(parts[0]);
                mCities.add(cities);
            }
        } catch (IOException e) {
            // A read error keeps the lines already loaded.
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
