package com.vellatra.card.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellatra.card.R;
import com.vellatra.card.ServerTestBase;
import com.vellatra.card.adapter.LimitAdapter;
import com.vellatra.card.ui.main.BankClassifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class LimitTest extends ServerTestBase {

    /** The answers' row indexes for the nine questions that give the most points (19.5). */
    private static final int[][] MOST = {{3}, {3}, {5}, {3}, {4}, {0, 1, 2}, {1, 2, 3}, {3}, {0, 1, 2, 3}};

    private static String text(LimitActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void answer(LimitActivity activity, int[] rows) {
        ListView list = activity.findViewById(R.id.lvLimit);
        for (int row : rows) {
            list.getAdapter().getView(row, null, list).performClick();
        }
        activity.findViewById(R.id.btnLimit_next).performClick();
    }

    private static LimitActivity runQuiz(int[][] answers) {
        LimitActivity activity = Robolectric.setupActivity(LimitActivity.class);
        activity.findViewById(R.id.btnLimit_in).performClick();
        for (int[] rows : answers) {
            answer(activity, rows);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    @Test
    public void quizShowsTheLimitAndTheCardForItsGrade() throws Exception {
        signIn("13800000000");
        LimitActivity activity = Robolectric.setupActivity(LimitActivity.class);
        activity.findViewById(R.id.btnLimit_in).performClick();
        activity.findViewById(R.id.btnLimit_next).performClick();
        assertEquals("10%", text(activity, R.id.tvLimit_percent));
        answer(activity, MOST[0]);
        assertEquals("20%", text(activity, R.id.tvLimit_percent));
        assertEquals("学历", text(activity, R.id.tvLimit_title));
        for (int i = 1; i < 9; i++) {
            answer(activity, MOST[i]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("可以获得3万元额度的信用卡", text(activity, R.id.tvLimit_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.svLimit_ok).getVisibility());
        ImageView card = activity.findViewById(R.id.ivLimit_bank);
        waitFor(() -> card.getDrawable() != null);

        activity.findViewById(R.id.btnLimit_apply).performClick();
        String best = call("/api/GetCard.aspx", "action=CardList&bankId=0&cScore=5&maxId=0&page=1&pageCount=1")
                .getJSONArray("cardInfoList").getJSONObject(0).getString("urlStr");
        assertEquals(best, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        activity.findViewById(R.id.btnLimit_more).performClick();
        assertEquals(BankClassifyActivity.class.getName(), started(activity));
        assertEquals("0", call("/api/GetIntegral.aspx", "action=GetDayIntegral&type=7&uId=1").getString("ret"));
    }

    @Test
    public void eachScoreBandGivesItsLimit() {
        int[][] first = {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}}; // 2.5
        int[][] band2 = {{3}, {3}, {0}, {0}, {0}, {0}, {4}, {0}, {0}}; // 6.5
        int[][] band3 = {{3}, {3}, {5}, {0}, {0}, {0}, {4}, {0}, {0}}; // 11
        int[][] band4 = {{3}, {3}, {5}, {3}, {4}, {0}, {4}, {0}, {0}}; // 14
        assertEquals("可以获得2000元额度的信用卡", text(runQuiz(first), R.id.tvLimit_text));
        assertEquals("可以获得5000元额度的信用卡", text(runQuiz(band2), R.id.tvLimit_text));
        assertEquals("可以获得1万元额度的信用卡", text(runQuiz(band3), R.id.tvLimit_text));
        assertEquals("可以获得15000元额度的信用卡", text(runQuiz(band4), R.id.tvLimit_text));
    }

    @Test
    public void aBandWithNoCardShowsItsLimitAndNoCard() {
        answer("/api/GetCard.aspx", "{\"ret\":\"1\",\"msg\":\"\",\"maxId\":\"0\",\"cardInfoList\":[]}");
        LimitActivity activity = runQuiz(new int[][]{{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}});
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end); // the empty list arrives
        assertEquals("可以获得2000元额度的信用卡", text(activity, R.id.tvLimit_text));
        activity.findViewById(R.id.btnLimit_apply).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backDuringTheQuestionsStartsOverAndBackElsewhereCloses() {
        LimitActivity activity = Robolectric.setupActivity(LimitActivity.class);
        activity.findViewById(R.id.btnLimit_in).performClick();
        answer(activity, MOST[0]);
        activity.onBackPressed();
        assertEquals("10%", text(activity, R.id.tvLimit_percent));
        assertEquals("年龄", text(activity, R.id.tvLimit_title));
        assertEquals(View.GONE, activity.findViewById(R.id.svLimit).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singleChoiceKeepsOnePickAndMultipleChoiceKeepsAll() {
        LimitActivity activity = Robolectric.setupActivity(LimitActivity.class);
        ArrayList<String> rows = new ArrayList<>(Arrays.asList("0.5,a", "1.0,b", "2.0,c"));
        for (boolean single : new boolean[]{true, false}) {
            LimitAdapter adapter = new LimitAdapter(activity, rows, single);
            ListView list = activity.findViewById(R.id.lvLimit);
            adapter.getView(0, null, list).performClick();
            adapter.getView(2, null, list).performClick();
            assertEquals(single ? Arrays.asList("2.0") : Arrays.asList("0.5", "2.0"), adapter.getSelector());
            assertEquals("c", ((TextView) adapter.getView(2, null, list)).getText().toString());
        }
    }
}
