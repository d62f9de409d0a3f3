/*
 * Drives the home and login screens under Robolectric against the test server started by
 * ServerTestBase, running the main looper until network answers arrive. It checks the hot card
 * list and its clicks and the home page's entry buttons. It also checks that detaching and
 * reattaching the home fragment reloads the list, that recreating the activity keeps one page per
 * tab, and the login screen's refusals.
 */
package com.vellatra.card.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vellatra.card.R;
import com.vellatra.card.ServerTestBase;
import com.vellatra.card.db.UserInfo;
import com.vellatra.card.ui.login.LoginActivity;
import com.vellatra.card.ui.main.MainActivity;
import com.vellatra.card.ui.my.MyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ServerTestBase {

    @Test
    public void hotCardsOpenTheirPageOnceSignedIn() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView hot = main.findViewById(R.id.rvTest);
        // Four rows is the count the server data gives.
        waitFor(() -> hot.getChildCount() == 4);
        assertTrue(((TextView) hot.getChildAt(0).findViewById(R.id.tvBankClassify_name)).getText().length() > 0);

        // Before sign-in, a card opens the login screen.
        hot.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));

        // Sign-in runs in another activity, yet the same row now opens the web page, so the
        // sign-in state is read at click time.
        signIn("13800000000");
        hot.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/card/46"));
    }

    @Test
    public void hotCardsShowAgainWhenTheHomePageIsRebuilt() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rvTest)).getChildCount() == 4);
        // Detach and attach destroy and rebuild the fragment's views, so the list is looked up
        // again afterwards.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("test");
        // commitNow applies the transaction at once, before the next line runs.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        RecyclerView hot = main.findViewById(R.id.rvTest);
        waitFor(() -> hot.getChildCount() == 4);
    }

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.lyMain_bankService).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.vellatra.card.ui.my.BankListActivity", intent.getComponent().getClassName());
        assertEquals("BankService", intent.getStringExtra("flag"));
        main.findViewById(R.id.lyMain_schedule).performClick();
        assertEquals("BankSchedule", shadowOf(main).getNextStartedActivity().getStringExtra("flag"));
        main.findViewById(R.id.lyMain_limit).performClick();
        assertEquals("com.vellatra.card.ui.window.LimitActivity", started(main));
        main.findViewById(R.id.lyMain_search).performClick();
        assertEquals(WebActivity.class.getName(), started(main));
    }

    @Test
    public void aRotationKeepsOnePageForEachTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate rebuilds the activity as a rotation would, restoring fragments from saved
        // state.
        MainActivity main = controller.recreate().get();
        // Two children means one page per tab after the restore.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.flMain)).getChildCount());
        ((RadioButton) main.findViewById(R.id.rbMain_my)).setChecked(true);
        // Idling lets any work queued by the tab change finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // After its tab is chosen, only the My page is visible.
            assertEquals(page instanceof MyFragment, page.isVisible());
        }
    }

    @Test
    public void loginRefusesAnEmptyOrUnknownNumber() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnLogin).performClick();
        // An empty number is refused at once, without a request.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.etLogin_mobile)).setText("13700000000");
        login.findViewById(R.id.btnLogin).performClick();
        // An unknown number is refused by the server; the screen stays open and no user data is
        // saved.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("用户"));
        assertFalse(login.isFinishing());
        assertFalse(new UserInfo(RuntimeEnvironment.getApplication()).hasData());
    }
}
