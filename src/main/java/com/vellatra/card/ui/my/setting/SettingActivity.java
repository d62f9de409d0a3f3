package com.vellatra.card.ui.my.setting;

import com.vellatra.card.ui.HeaderActivity;

/**
 * 设置
 */
public class SettingActivity extends HeaderActivity {
}
