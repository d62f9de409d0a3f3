/*
 * Reuses the header screen and sets its title from the "flag" extra. "BankActivation" shows the
 * card-activation title, and any other value or a missing extra shows the progress-query title.
 */
package com.vellatra.card.ui.window;

import android.os.Bundle;

import com.vellatra.card.ui.HeaderActivity;

/**
 * 进度查询 (flag BankSchedule) / 卡片激活 (flag BankActivation)
 */
public class QueryBankActivity extends HeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("BankActivation".equals(getIntent().getStringExtra("flag")) ? "卡片激活" : "进度查询");
    }
}
