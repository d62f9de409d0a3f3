package com.vellatra.card.ui.my;

import com.vellatra.card.ui.HeaderActivity;

/**
 * 使用帮助
 */
public class HelpActivity extends HeaderActivity {
}
