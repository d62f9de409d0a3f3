package com.vellatra.card.ui.my;

import com.vellatra.card.ui.HeaderActivity;

/**
 * 我的卡片
 */
public class CardActivity extends HeaderActivity {
}
