package com.vellatra.card.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vellatra.card.R;
import com.vellatra.card.ServerTestBase;
import com.vellatra.card.ui.WebActivity;

import com.sun.net.httpserver.HttpContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RecordListTest extends ServerTestBase {

    private static void pullUp(RecyclerView list, int spring) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> !list.canScrollVertically(1));
        drag(((android.app.Activity) list.getContext()).findViewById(spring), 400, 100);
    }

    @Test
    public void exchangeRecordsPageForTheSignedInUser() {
        signIn("13800000000");
        ExchangeRecordActivity activity = Robolectric.setupActivity(ExchangeRecordActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvExchange);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("-150", ((TextView) list.getChildAt(1).findViewById(R.id.tvExchange_integral)).getText().toString());
        assertEquals("2026-11-11 10:00", ((TextView) list.getChildAt(1).findViewById(R.id.tvExchange_time)).getText().toString());

        pullUp(list, R.id.svExchange);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        pullUp(list, R.id.svExchange);
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void promotionsPageAndOpenTheirPage() {
        FavorableActivity activity = Robolectric.setupActivity(FavorableActivity.class);
        RecyclerView list = activity.findViewById(R.id.rlFavorable);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tvFavorable_title)).getText().toString().endsWith("第12期"));
        list.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/discover/12"));

        pullUp(list, R.id.svMyFavorable);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        signIn("13800000000");
        HttpContext down = answer("/api/GetIntegral.aspx", "");
        ExchangeRecordActivity records = Robolectric.setupActivity(ExchangeRecordActivity.class);
        waitFor(() -> "网络出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        server.removeContext(down);
        RecyclerView list = records.findViewById(R.id.rvExchange);
        drag(records.findViewById(R.id.svExchange), 400, 100);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        FavorableActivity activity = Robolectric.setupActivity(FavorableActivity.class);
        RecyclerView promotions = activity.findViewById(R.id.rlFavorable);
        waitFor(() -> promotions.getChildCount() > 0);
        ShadowToast.reset();
        down = answer("/api/GetNews.aspx", "");
        pullUp(promotions, R.id.svMyFavorable);
        waitFor(() -> "网络出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        server.removeContext(down);
        pullUp(promotions, R.id.svMyFavorable);
        waitFor(() -> promotions.getAdapter().getItemCount() == 12);
    }
}
