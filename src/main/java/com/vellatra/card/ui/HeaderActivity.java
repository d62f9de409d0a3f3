/*
 * Sets a shared header layout, puts the activity label into tvTitle and closes the screen when the
 * back image is clicked. Subclasses build on onCreate by adding views into flContent. A subclass
 * that registers other views with this same listener overrides onClick and passes unknown ids back
 * to super.
 */
package com.vellatra.card.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.vellatra.card.R;

/**
 * 带标题栏的页面: 标题取自 manifest 的 label, 返回键关闭; 内容放进 flContent
 */
public class HeaderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Protected so subclasses can replace the label-based title after super.onCreate.
     */
    protected TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_header);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvTitle.setText(getTitle());
        findViewById(R.id.ivHeader_Back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
