/*
 * Hosts the home and "mine" tabs as two fragments in one container and switches between them by
 * hiding and showing. Both fragments are added once with tags, so after a rotation the restored
 * instances are looked up by tag rather than duplicated. Radio group changes pick which one is
 * visible.
 */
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

    private Fragment test;
    private Fragment my;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 旋转后由 FragmentManager 恢复的页面沿用, 不再新加
        test = getSupportFragmentManager().findFragmentByTag("test");
        my = getSupportFragmentManager().findFragmentByTag("my");
        // Both fragments are added in a single transaction, so a missing "test" fragment means
        // neither was restored.
        if (test == null) {
            test = new TestFragment();
            my = new MyFragment();
            // "my" is added hidden so that the home tab is what shows first.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flMain, test, "test").add(R.id.flMain, my, "my").hide(my).commit();
        }
        ((RadioGroup) findViewById(R.id.rgMain)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than rbMain_my shows the home fragment.
        boolean isMy = checkedId == R.id.rbMain_my;
        getSupportFragmentManager().beginTransaction()
                .hide(isMy ? test : my).show(isMy ? my : test).commit();
    }
}
