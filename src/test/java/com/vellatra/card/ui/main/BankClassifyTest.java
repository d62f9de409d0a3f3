package com.vellatra.card.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellatra.card.R;
import com.vellatra.card.ServerTestBase;
import com.vellatra.card.ui.my.BankListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BankClassifyTest extends ServerTestBase {

    private static String name(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tvBankClassify_name)).getText().toString();
    }

    private static void pick(BankClassifyActivity activity, int filter, int position) {
        activity.findViewById(filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = popup.getContentView().findViewById(R.id.rvSimple);
        waitFor(() -> items.getChildCount() > position);
        items.getChildAt(position).performClick();
    }

    @Test
    public void bankListOpensThatBanksCardsAndFiltersNarrowThem() {
        BankListActivity banks = Robolectric.setupActivity(BankListActivity.class);
        RecyclerView bankList = (RecyclerView) ((ViewGroup) banks.findViewById(R.id.flContent)).getChildAt(0);
        waitFor(() -> bankList.getChildCount() == 5);
        bankList.getChildAt(4).performClick();
        Intent intent = shadowOf(banks).getNextStartedActivity();
        assertEquals("招商银行", intent.getStringExtra("name"));

        BankClassifyActivity activity = Robolectric.buildActivity(BankClassifyActivity.class, intent).setup().get();
        RecyclerView cards = activity.findViewById(R.id.rvBank);
        assertEquals("招商银行", ((TextView) activity.findViewById(R.id.tvHeader_Title)).getText().toString());
        waitFor(() -> cards.getAdapter().getItemCount() == 8 && cards.getChildCount() > 0);
        for (int i = 0; i < cards.getChildCount(); i++) {
            assertTrue(name(cards, i).startsWith("招商银行"));
        }

        pick(activity, R.id.lyBankClassify_theme, 1);
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        assertEquals("车主卡", ((TextView) activity.findViewById(R.id.tvBankClassify_theme)).getText().toString());
        waitFor(() -> cards.getChildCount() == 1 && name(cards, 0).startsWith("招商银行车主卡"));

        pick(activity, R.id.lyBankClassify_organization, 2);
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> cards.getChildCount() == 1 && cards.getChildAt(0).getId() == R.id.tvEmpty);

        pick(activity, R.id.lyBankClassify_bank, 0);
        pick(activity, R.id.lyBankClassify_organization, 0);
        waitFor(() -> cards.getAdapter().getItemCount() == 6);
        assertEquals("全部银行", ((TextView) activity.findViewById(R.id.tvHeader_Title)).getText().toString());
    }

    @Test
    public void pullingUpLoadsTheNextPageAndPullingDownStartsOver() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankClassifyActivity.class)
                .putExtra("theme", "0").putExtra("bank", "0");
        BankClassifyActivity activity = Robolectric.buildActivity(BankClassifyActivity.class, intent).setup().get();
        RecyclerView cards = activity.findViewById(R.id.rvBank);
        View spring = activity.findViewById(R.id.spBankClassify);
        waitFor(() -> cards.getChildCount() > 0);
        assertEquals(10, cards.getAdapter().getItemCount());

        cards.scrollToPosition(9);
        waitFor(() -> !cards.canScrollVertically(1));
        drag(spring, 400, 100);
        waitFor(() -> cards.getAdapter().getItemCount() == 20);

        cards.scrollToPosition(0);
        waitFor(() -> !cards.canScrollVertically(-1));
        drag(spring, 100, 400);
        waitFor(() -> cards.getAdapter().getItemCount() == 10);
    }
}
