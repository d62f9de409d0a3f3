/*
 * Lists promotional activities with pull-to-refresh and load-more. Tapping an item logs an
 * analytics event with the item's title and opens its url in WebActivity. A single adapter is
 * created up front over an empty list, and getActivityData posts a signed, paged request whose
 * reply either replaces the adapter's data for page 1 or appends to it. Paging state works as
 * follows: refresh resets page to 1 and maxId to "0", load-more increments page, an error
 * decrements it, and a successful reply stores the server's maxId.
 */
package com.vellatra.card.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.card.R;
import com.vellatra.card.adapter.FavorableAdapter;
import com.vellatra.card.model.MyFavorable;
import com.vellatra.card.okhttp.OkHttpUtils;
import com.vellatra.card.okhttp.callback.JSONCallBack;
import com.vellatra.card.ui.WebActivity;
import com.vellatra.card.utils.MD5;
import com.vellatra.card.utils.ToastUtil;
import com.vellatra.card.widget.SpringView;
import com.vellatra.card.widget.adapter.MultiItemTypeAdapter;
import com.vellatra.card.widget.container.DefaultFooter;
import com.vellatra.card.widget.container.DefaultHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FavorableActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rlList;
    private List<MyFavorable> list;
    private FavorableAdapter mAdapter;
    private SpringView springView;
    /**
     * Page number sent to the server, starting at 1.
     */
    private int page = 1;
    /**
     * Cursor returned by the server; "0" restarts from the beginning.
     */
    private String maxId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorable);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlList = (RecyclerView) findViewById(R.id.rlFavorable);
        springView = (SpringView) findViewById(R.id.svMyFavorable);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging with a reset cursor.
                page = 1;
                maxId = "0";
                getActivityData();
            }

            @Override
            public void onLoadmore() {
                page++;
                getActivityData();
            }
        });

        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));

        rlList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached over an empty list before any data arrives, so responses only
        // need to change its data.
        list = new ArrayList<>();
        mAdapter = new FavorableAdapter(this, R.layout.simple_favorable_list, list);
        rlList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<MyFavorable>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, MyFavorable myFavorable, int position) {
                Intent intent = new Intent(FavorableActivity.this, WebActivity.class);
                // The item's url is passed on under the "url" key.
                intent.putExtra("url", myFavorable.getUrlStr());

                Map<String, String> m = new HashMap<>();

                // The event map pairs a fixed type with a value that includes the item title.
                m.put("type", "" + "优惠活动列表");
                m.put("value", "优惠活动列表 : " + myFavorable.getTitle() + "");

                MobclickAgent.onEvent(FavorableActivity.this, "My", m);

                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, MyFavorable myFavorable, int position) {
                // Long clicks are left unconsumed.
                return false;
            }
        });

        tvTitle.setText(R.string.ActivityFavorable);
        ivBack.setOnClickListener(this);

        // The first request is issued only after the adapter and listeners are in place.
        getActivityData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人中心优惠券");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人中心优惠券");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    /**
     * 获取活动的接口
     * <p>
     * 从服务器端获取活动列表
     */
    private void getActivityData() {
        // The signature is the MD5 of maxId, page, page size "10" and the key, joined in that
        // order, with no user id. For example, maxId "0" and page 1 give "0", "1", "10" and then
        // the key.
        String sign = MD5.stringToMD5(maxId + page + "10" + "YOUR_SIGN_KEY");
        Map<String, String> params = new LinkedHashMap<>();

        // LinkedHashMap sends the parameters in insertion order, with sign first.
        params.put("sign", sign);
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", "10");
        params.put("action", "GetDiscover");

        OkHttpUtils.
                post()
                .url("http://api.example/api/GetNews.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Stops the pull animation in every outcome.
                        springView.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                        // Undoes the load-more increment so the same page is asked for next time.
                        page--; //这一页没取到, 下次再取
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                // The server cursor is stored for the next page request.
                                maxId = response.getString("maxId");
                                Gson gson = new Gson();
                                // The list field is replaced by the page just parsed.
                                list = gson.fromJson(response.optString("discoverInfoList"), new TypeToken<List<MyFavorable>>() {
                                }.getType());
                                if (page == 1) {
                                    // Page 1 swaps the adapter's data for the new list, dropping
                                    // earlier rows.
                                    mAdapter.setmDatas(list);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // Later pages are appended to the adapter's current data.
                                    mAdapter.getDatas().addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A ret other than "1" shows the server's msg instead of changing
                                // the list.
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
