/*
 * Lists banks in a RecyclerView built in code and placed under the header, with a divider below
 * each row. One POST at creation asks for page 1 with up to 300 entries. On ret "1", bankInfoList
 * is parsed into Bank objects and shown by name, and any other ret shows the server msg. Tapping a
 * bank opens BankClassifyActivity with extras for theme, bank id and bank name.
 */
package com.vellatra.card.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.card.R;
import com.vellatra.card.model.Bank;
import com.vellatra.card.okhttp.OkHttpUtils;
import com.vellatra.card.okhttp.callback.JSONCallBack;
import com.vellatra.card.ui.HeaderActivity;
import com.vellatra.card.ui.main.BankClassifyActivity;
import com.vellatra.card.utils.MD5;
import com.vellatra.card.utils.ToastUtil;
import com.vellatra.card.widget.DividerItemDecoration;
import com.vellatra.card.widget.adapter.CommonAdapter;
import com.vellatra.card.widget.adapter.MultiItemTypeAdapter;
import com.vellatra.card.widget.adapter.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Call;

/**
 * 办卡服务: 银行列表, 点击进入该银行的信用卡列表
 */
public class BankListActivity extends HeaderActivity {

    /**
     * Set up in onCreate before the request starts, so showBanks can attach the adapter when the
     * response arrives on the main thread.
     */
    private RecyclerView rvBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rvBank = new RecyclerView(this);
        rvBank.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 1px light line under each row.
        rvBank.addItemDecoration(new DividerItemDecoration(this));
        ((ViewGroup) findViewById(R.id.flContent)).addView(rvBank);
        // The response arrives later through the main-thread callback. Until then the list stays
        // empty.
        getBankData();
    }

    private void getBankData() {
        // Requests one page starting from maxId 0, with page size 300, so the screen shows at most
        // 300 banks.
        OkHttpUtils.post()
                .url("http://api.example/api/GetCard.aspx?")
                .addParams("maxId", "0")
                .addParams("page", "1")
                .addParams("pageCount", "300")
                .addParams("sign", MD5.stringToMD5("01300" + "<SIGN_SECRET>"))
                .addParams("action", "GetBankListPro")
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "ret" throws JSONException, which is only logged, so the
                            // list stays empty without a message.
                            if (response.getString("ret").equals("1")) {
                                // The TypeToken subclass keeps the generic List<Bank> type so Gson
                                // knows the element class.
                                List<Bank> banks = new Gson().fromJson(response.optString("bankInfoList"),
                                        new TypeToken<List<Bank>>() {
                                        }.getType());
                                showBanks(banks);
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showBanks(List<Bank> banks) {
        // Each row shows only the bank name, in tvSimple of simple_popup_text_list.
        CommonAdapter<Bank> adapter = new CommonAdapter<Bank>(this, R.layout.simple_popup_text_list, banks) {
            @Override
            protected void convert(ViewHolder holder, Bank bank, int position) {
                holder.setText(R.id.tvSimple, bank.getBankName());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Bank>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Bank bank, int position) {
                Intent intent = new Intent(BankListActivity.this, BankClassifyActivity.class);
                // Passes the theme flag "0", the bank id and its name as string extras for the
                // next screen.
                intent.putExtra("theme", "0");
                intent.putExtra("bank", bank.getId());
                intent.putExtra("name", bank.getBankName());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Bank bank, int position) {
                // Long clicks are not handled here.
                return false;
            }
        });
        // Each successful response replaces the whole adapter rather than updating the old one.
        rvBank.setAdapter(adapter);
    }
}
