package com.vellatra.card.ui.window;

import com.vellatra.card.ui.HeaderActivity;

/**
 * 用卡贴士
 */
public class StrategyActivity extends HeaderActivity {
}
