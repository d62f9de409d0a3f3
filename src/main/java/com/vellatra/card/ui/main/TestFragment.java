/*
 * Shows a screen with four shortcut tiles that open other screens, above a two-column grid of
 * cards fetched from a signed POST request. Each time the view is created, and on every
 * pull-to-refresh, getHotData sends the request. On success it either builds the adapter or
 * replaces that adapter's data. Tapping a card opens its URL in WebActivity when the stored user
 * info has data, and otherwise opens LoginActivity. Requests are tagged with this fragment so
 * onDestroyView can cancel those still pending.
 */
package com.vellatra.card.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.card.R;
import com.vellatra.card.adapter.TestAdapter;
import com.vellatra.card.db.UserInfo;
import com.vellatra.card.model.BankClassify;
import com.vellatra.card.okhttp.OkHttpUtils;
import com.vellatra.card.okhttp.callback.JSONCallBack;
import com.vellatra.card.ui.WebActivity;
import com.vellatra.card.ui.login.LoginActivity;
import com.vellatra.card.ui.my.BankListActivity;
import com.vellatra.card.ui.window.QueryBankActivity;
import com.vellatra.card.ui.window.LimitActivity;
import com.vellatra.card.utils.MD5;
import com.vellatra.card.widget.adapter.MultiItemTypeAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TestFragment extends Fragment implements View.OnClickListener {

    /**
     * Each tile is routed by its view id in onClick; the fields are assigned in initView and stay
     * null until then.
     */
    private LinearLayout
            lySchedule, //进度
            lyBankService,//代办
            lyLimit,//额度
            lySearch;//搜索

    private RecyclerView rvList;

    /**
     * Stays null until the first successful response. Because the field lives on the fragment
     * rather than the view, it survives view recreation and is reattached in initView.
     */
    private TestAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created lazily on the first card tap and then reused for later taps.
     */
    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        initView(view);
        // Must run after initView, since the tile fields it uses are only assigned there.
        initListener();
        return view;
    }

    private void initListener() {
        lyBankService.setOnClickListener(this);
        lySchedule.setOnClickListener(this);
        lySearch.setOnClickListener(this);
        lyLimit.setOnClickListener(this);
    }


    private void initView(View view) {
        lySchedule = (LinearLayout) view.findViewById(R.id.lyMain_schedule);
        lyBankService = (LinearLayout) view.findViewById(R.id.lyMain_bankService);
        lyLimit = (LinearLayout) view.findViewById(R.id.lyMain_limit);
        lySearch = (LinearLayout) view.findViewById(R.id.lyMain_search);

        rvList = (RecyclerView) view.findViewById(R.id.rvTest);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swTest);
        rvList.setNestedScrollingEnabled(false);
        rvList.setFocusable(false);
        //设置初始焦点
        lySchedule.setFocusable(true);

        // Two columns, so the four requested cards fill two rows.
        rvList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rvList.setAdapter(mAdapter); //视图重建时接回已有的列表
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHotData();
            }
        });
        // Fetches once per view creation. The swipe listener above repeats the same request.
        getHotData();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // A click from any view whose id matches no case is ignored.
        switch (v.getId()) {
            //办卡服务
            case R.id.lyMain_bankService:
                intent = new Intent(getActivity(), BankListActivity.class);
                intent.putExtra("flag", "BankService");
                startActivity(intent);
                break;
            //进度查询
            case R.id.lyMain_schedule:
                intent = new Intent(getActivity(), QueryBankActivity.class);
                intent.putExtra("flag", "BankSchedule");
                startActivity(intent);
                break;
            //额度查询计算
            case R.id.lyMain_limit:
                intent = new Intent(getActivity(), LimitActivity.class);
                startActivity(intent);
                break;
            //基金导航
            case R.id.lyMain_search:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://act.cardshop.example/fund/m/Index.aspx?src=77");
                startActivity(intent);
                break;
        }
    }

    private void getHotData() {

        // Fixed query values: only this one bank, first page, four cards per page.
        String bankId = "9";
        String cScore = "0";
        String cType = "";
        String kind = "";
        String maxId = "0";
        int page = 1;
        String pageCount = "4";

        // The signature string joins the values in this order, then adds a fixed suffix. Here that
        // gives "9" + "0" + "" + "" + "0" + 1 = "9001", then the suffix. pageCount and action are
        // sent but not signed, so changing any signed value means the hash must be rebuilt here
        // too.
        String md5Str = bankId + cScore + cType + kind + maxId + page + "SIGN_SALT_PLACEHOLDER";

        String sign = MD5.stringToMD5(md5Str);

        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("bankId", bankId + "");
        params.put("cScore", cScore );
        params.put("cType", cType);
        params.put("kind", kind );
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", pageCount);
        params.put("sign", sign);
        params.put("action", "CardList");

        OkHttpUtils
                .post()
                .url("http://card.cardshop.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Stops the refresh spinner once the request has finished.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Also stops the spinner on failure, leaving the current list as it is.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when "ret" is absent, which the catch
                            // below handles. Any value other than "1" leaves the list unchanged.
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                // The card array arrives as a JSON string under "cardInfoList" and
                                // is mapped onto BankClassify objects with Gson.
                                List<BankClassify> list = gson.fromJson(response.optString("cardInfoList"),
                                        new TypeToken<List<BankClassify>>() {
                                        }.getType());

                                // The first success creates the adapter and attaches the item
                                // click listener once. Later successes swap in the new list and
                                // redraw the whole grid.
                                if (mAdapter == null) {
                                    mAdapter = new TestAdapter(getActivity(), R.layout.simple_test_list, list);
                                    rvList.setAdapter(mAdapter);
                                    //点击事件
                                    mAdapter.setOnItemClickListener(mainOnItemClick);
                                } else {
                                    mAdapter.setmDatas(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged, and the grid keeps its previous
                            // data.
                            e.printStackTrace();
                        }

                    }
                });
    }

    //点击事件
    private MultiItemTypeAdapter.OnItemClickListener<BankClassify> mainOnItemClick = new MultiItemTypeAdapter.OnItemClickListener<BankClassify>() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, BankClassify o, int position) {
            if (userInfo == null) {
                userInfo = new UserInfo(getActivity());
            }
            // hasData decides the path: a user with stored data gets the card's page, anyone else
            // gets the login screen.
            if (userInfo.hasData()) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                String url = o.getUrlStr();
                intent.putExtra("url", url);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("value", o.getName());
                // Records a "Main" analytics event carrying the card name, but only on the path
                // that opens the web page.
                MobclickAgent.onEvent(getActivity(), "Main", map);

                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, BankClassify o, int position) {
            // Returning false leaves long presses unhandled here.
            return false;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests still pending under this fragment's tag, since their callbacks update
        // views that are being torn down.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
