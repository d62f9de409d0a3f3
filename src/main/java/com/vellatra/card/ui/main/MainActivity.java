package com.vellatra.card.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.vellatra.card.R;
import com.vellatra.card.ui.my.MyFragment;

/**
 * 启动页: 首页 和 我的 两个标签
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private final Fragment test = new TestFragment();
    private final Fragment my = new MyFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flMain, test).add(R.id.flMain, my).hide(my).commit();
        ((RadioGroup) findViewById(R.id.rgMain)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean isMy = checkedId == R.id.rbMain_my;
        getSupportFragmentManager().beginTransaction()
                .hide(isMy ? test : my).show(isMy ? my : test).commit();
    }
}
