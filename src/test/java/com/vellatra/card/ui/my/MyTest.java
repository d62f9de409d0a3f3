package com.vellatra.card.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vellatra.card.R;
import com.vellatra.card.ServerTestBase;
import com.vellatra.card.db.UserInfo;
import com.vellatra.card.ui.WebActivity;
import com.vellatra.card.ui.login.LoginActivity;
import com.vellatra.card.ui.main.MainActivity;
import com.vellatra.card.ui.my.setting.SettingActivity;
import com.vellatra.card.ui.window.QueryBankActivity;
import com.vellatra.card.ui.window.StrategyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class MyTest extends ServerTestBase {

    private static MainActivity openMy() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rbMain_my).performClick();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutAsksToLogIn() {
        MainActivity main = openMy();
        assertEquals("登录/注册", text(main, R.id.tvMy_name));
        assertEquals(View.GONE, main.findViewById(R.id.tvMy_Mobile).getVisibility());
        main.findViewById(R.id.rlMy_Data).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        main.findViewById(R.id.lyMy_hdyh).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void signedInShowsTheUserAndSignsInOnceADay() throws Exception {
        signIn("13800000000");
        MainActivity main = openMy();
        UserInfo userInfo = new UserInfo(RuntimeEnvironment.getApplication());
        waitFor(() -> userInfo.getUser().getPortrait() != null);
        assertEquals("张三", text(main, R.id.tvMy_name));
        assertEquals("13800000000", text(main, R.id.tvMy_Mobile));

        TextView signIn = main.findViewById(R.id.tvMy_signIn);
        waitFor(signIn::isEnabled);
        signIn.performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return "已签".equals(signIn.getText().toString());
        });
        waitFor(() -> {
            try {
                return call("/api/GetIntegral.aspx", "action=GetIntegralStatus&uId=1")
                        .getJSONObject("integralStatusInfo").getString("daySignIn").equals("1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        main = openMy();
        TextView again = main.findViewById(R.id.tvMy_signIn);
        waitFor(() -> "已签".equals(again.getText().toString()));
        assertFalse(again.isEnabled());
        main.findViewById(R.id.rlMy_Data).performClick();
        assertEquals(DataActivity.class.getName(), started(main));
        main.findViewById(R.id.lyMy_hdyh).performClick();
        assertEquals(CardActivity.class.getName(), started(main));
    }

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity main = openMy();
        int[] entries = {R.id.ivMy_Setting, R.id.lyMy_CardActivation, R.id.lyMy_gjj, R.id.lyMy_ykts, R.id.lyMy_wybh, R.id.lyMy_help};
        Class<?>[] screens = {SettingActivity.class, QueryBankActivity.class, WebActivity.class, StrategyActivity.class,
                WebActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (screens[i] == QueryBankActivity.class) {
                QueryBankActivity query = Robolectric.buildActivity(QueryBankActivity.class, intent).setup().get();
                assertEquals("卡片激活", ((TextView) query.findViewById(R.id.tvHeader_Title)).getText().toString());
            }
        }
    }
}
