/*
 * Shows the user's points exchange records in a paged list with pull-to-refresh and load-more.
 * getIntegralRecord posts a signed request built from maxId, page, a page size of 10, type 1 and
 * the user id. Refresh resets page to 1 and maxId to "0", load-more increments page, and a failed
 * request steps page back. On success the server's maxId is kept for the next call; page 1 builds
 * a fresh adapter, while later pages append to the existing one. The spring view is told to stop
 * in every outcome through onAfter.
 */
package com.vellatra.card.ui.my;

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
import com.vellatra.card.MyApp;
import com.vellatra.card.R;
import com.vellatra.card.adapter.ExchangeAdapter;
import com.vellatra.card.db.UserInfo;
import com.vellatra.card.model.IntegralInfo;
import com.vellatra.card.model.User;
import com.vellatra.card.okhttp.OkHttpUtils;
import com.vellatra.card.okhttp.callback.JSONCallBack;
import com.vellatra.card.utils.LoadDialog;
import com.vellatra.card.utils.LogUtil;
import com.vellatra.card.utils.MD5;
import com.vellatra.card.utils.ToastUtil;
import com.vellatra.card.widget.DividerItemDecoration;
import com.vellatra.card.widget.SpringView;
import com.vellatra.card.widget.container.DefaultFooter;
import com.vellatra.card.widget.container.DefaultHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分中的 兑换记录页面
 */
public class ExchangeRecordActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView ivBack;
    private RecyclerView rvList;
    /**
     * Holds only the most recently parsed page of records.
     */
    private ArrayList<IntegralInfo> list;
    private ExchangeAdapter mAdapter;
    private SpringView springView;
    private LoadDialog dialog;
    /**
     * Page number sent to the server, starting at 1; after two load-mores it is 3.
     */
    private int page = 1;
    /**
     * Cursor returned by the server with each page; "0" is sent when starting over.
     */
    private String maxId = "0";
    private User user;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record);
        init();
    }

    /**
     * 初始化View以及相关数据
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvList = (RecyclerView) findViewById(R.id.rvExchange);
        springView = (SpringView) findViewById(R.id.svExchange);

        userInfo = new UserInfo(this);
        // The stored user must be loaded before the first request, because getIntegralRecord reads
        // its id.
        user = userInfo.getUser();

        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this));
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging from the first page with a reset cursor.
                page = 1;
                maxId = "0";
                getIntegralRecord();
            }

            @Override
            public void onLoadmore() {
                // The increment happens before the request; the error handler undoes it.
                page++;
                getIntegralRecord();
            }
        });
        // The first page is requested here; its reply creates the adapter, since none is set until
        // then.
        getIntegralRecord();
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));

        tvTitle.setText("兑换记录");
        ivBack.setOnClickListener(this);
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
     * 获取兑换的记录
     */
    private void getIntegralRecord() {

        String type = "1";
        String pageCount = "10";
        String uId = user.getId();
        // The signature is the MD5 of a concatenation in fixed order: maxId, page, pageCount,
        // type, uId, then the key. For example, maxId "0" and page 2 give "0", "2", "10", "1"
        // followed by the uid and the key.
        String sign = MD5.stringToMD5(maxId + page + pageCount + type + uId + "YOUR_SIGN_KEY");
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, String> params = new LinkedHashMap<>();

        params.put("uId", uId);
        params.put("maxId", maxId);
        params.put("pageCount", pageCount);
        params.put("page", page + "");
        params.put("type", type);
        params.put("sign", sign);
        params.put("action", "MyIntegralRecord");

        OkHttpUtils.post().tag(this).params(params).url("http://api.example/api/GetIntegral.aspx?").build().execute(new JSONCallBack() {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The dialog is created and shown only while the field is null, and the field
                // stays set after dismiss, so only the first request shows it.
                if (dialog == null) {
                    dialog = new LoadDialog();
                    dialog.show(getSupportFragmentManager(), "Loading");
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Ends the refresh or load-more animation whether the request succeeded or failed.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(), R.string.NetWork_Error);
                // For example, a load-more that raised page to 3 and failed drops it back to 2, so
                // the next load-more asks for page 3 again.
                page--; //这一页没取到, 下次再取
            }

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.e(response.toString());
                try {
                    if (response.getString("ret").equals("1")) {
                        // The new cursor is stored before parsing, so the next load-more continues
                        // from this reply.
                        maxId = response.getString("maxId");
                        Gson gson = new Gson();
                        list = gson.fromJson(response.optString("integralInfoList"), new TypeToken<List<IntegralInfo>>() {
                        }.getType());
                        // Page 1 replaces the whole adapter, so a refresh discards rows loaded
                        // earlier.
                        if (page == 1) {
                            mAdapter = new ExchangeAdapter(ExchangeRecordActivity.this, R.layout.simple_exchange_record_list, list);
                            rvList.setAdapter(mAdapter);
                        } else {
                            mAdapter.getDatas().addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any ret other than "1" shows the server's msg text instead.
                        ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("兑换记录");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("兑换记录");
        MobclickAgent.onPause(this);
    }
}
