/*
 * Shows a filterable, paged list of cards, narrowed by bank, theme and card organization, inside a
 * pull-to-refresh container. The three filter headers each open a drop-down of choices. A pick
 * stores the chosen position, resets paging and calls getData, which turns the three positions
 * into request parameters plus an MD5 sign. Page 1 replaces the list adapter, and later pages
 * append to it. getBankData runs once at startup and replaces the built-in bank names with the
 * server's list, so bank positions line up with the loaded banks only after it returns.
 */
package com.vellatra.card.ui.main;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.card.R;
import com.vellatra.card.adapter.BankClassifyAdapter;
import com.vellatra.card.model.Bank;
import com.vellatra.card.model.BankClassify;
import com.vellatra.card.okhttp.OkHttpUtils;
import com.vellatra.card.okhttp.callback.JSONCallBack;
import com.vellatra.card.utils.LoadDialog;
import com.vellatra.card.utils.LogUtil;
import com.vellatra.card.utils.MD5;
import com.vellatra.card.utils.ToastUtil;
import com.vellatra.card.widget.DividerItemDecoration;
import com.vellatra.card.widget.SpringView;
import com.vellatra.card.widget.adapter.CommonAdapter;
import com.vellatra.card.widget.adapter.EmptyWrapper;
import com.vellatra.card.widget.adapter.MultiItemTypeAdapter;
import com.vellatra.card.widget.adapter.ViewHolder;
import com.vellatra.card.widget.container.DefaultFooter;
import com.vellatra.card.widget.container.DefaultHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a single click listener for the back button and the three filter headers; the shared index
 * and lastIndex fields tie each header to its popup and its arrow animation.
 */
public class BankClassifyActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout lyBank, lyOrganization, lyTheme;
    private RecyclerView rvBank;
    /**
     * Holds the most recently parsed page of cards; page 1 builds the adapter directly over it.
     */
    private List<BankClassify> list;
    private BankClassifyAdapter mAdapter;
    private EmptyWrapper mEmptyWrapper;
    private int lastIndex = 0;//上次被点击的
    private int index = 0;//此次点击的
    private TextView tvBank, tvOrganization, tvTheme;
    private ImageView ivBank, ivOrganization, ivTheme;
    private ImageView[] imageViews;
    /**
     * Position 0 of each list is the "all" entry, which getData sends as an empty filter or a zero
     * bank id.
     */
    private ArrayList<String> organizationData, themeData, bankData;
    /**
     * Positions chosen in each drop-down; bankId is derived from bankIndex on every getData call.
     */
    private int bankIndex = 0, themeIndex = 0, organizationIndex = 0, bankId = 0;
    private SpringView springView;
    /**
     * Paging state: page counts from 1, and maxId comes back from the server and is sent with the
     * next request; both reset to 1 and "0" on refresh or on any filter change.
     */
    private int page = 1;
    private String maxId = "0";
    /**
     * True while the bank filter came from the launching intent, in which case bankIndex is sent
     * as the bank id itself rather than used as a position into banks.
     */
    private boolean isMe = false;
    /**
     * Selected bank name; the bank drop-down highlights by matching this text instead of a
     * position.
     */
    private String name = "全部银行";
    private LoadDialog dialog;
    /**
     * Server bank list, null until getBankData succeeds; entry i matches bankData position i + 1.
     */
    private ArrayList<Bank> banks;
    /**
     * Replaced in init by the accent color, which marks the active header and the selected popup
     * row.
     */
    private int defaultColor = 0xffffff;
    /**
     * Parameters for the analytics event sent when a theme is picked.
     */
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_classify);

        init();
    }

    /**
     * Needs the intent extras "theme" and "bank" as numeric strings; Integer.parseInt throws if
     * either is missing or not a number.
     */
    private void init() {
        ivBack = (ImageView)findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView)findViewById(R.id.tvHeader_Title);

        rvBank = (RecyclerView)findViewById(R.id.rvBank);

        lyBank = (LinearLayout)findViewById(R.id.lyBankClassify_bank);
        lyTheme = (LinearLayout)findViewById(R.id.lyBankClassify_theme);
        lyOrganization = (LinearLayout)findViewById(R.id.lyBankClassify_organization);
        tvBank = (TextView)findViewById(R.id.tvBankClassify_bank);
        tvTheme = (TextView)findViewById(R.id.tvBankClassify_theme);
        tvOrganization = (TextView)findViewById(R.id.tvBankClassify_organization);
        ivBank = (ImageView)findViewById(R.id.ivBankClassify_bank);
        ivTheme = (ImageView)findViewById(R.id.ivBankClassify_theme);
        ivOrganization = (ImageView)findViewById(R.id.ivBankClassify_organization);

        springView = (SpringView)findViewById(R.id.spBankClassify);

        //5.0以上 恢复 imageview 的默认 tint
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Sets all three arrow tints to grey before any header is highlighted.
            defaultImage();
        }
        // Must run before the intent-driven highlighting below and in initDatas, which color the
        // text with this value.
        defaultColor = getResources().getColor(R.color.colorAccent);

        tvTitle.setText("马上办卡");
        themeIndex = Integer.parseInt(getIntent().getStringExtra("theme"));
        bankIndex = Integer.parseInt(getIntent().getStringExtra("bank"));
        // A nonzero bank from the intent also needs the extra "name", which is shown both on the
        // header and as the title.
        if(bankIndex != 0){
            isMe = true;
            name = getIntent().getStringExtra("name");
            tvBank.setTextColor(defaultColor);
            tvBank.setText(name);
            tvTitle.setText(name);
        }


        rvBank.setLayoutManager(new LinearLayoutManager(this));
        rvBank.addItemDecoration(new DividerItemDecoration(this));

        // initDatas comes before getData because getData reads themeData and organizationData by
        // the indices set above.
        initDatas();
        getData();

        ivBack.setOnClickListener(this);
        lyBank.setOnClickListener(this);
        lyTheme.setOnClickListener(this);
        lyOrganization.setOnClickListener(this);
    }

    /**
     * Builds a new adapter over the current list each time and wraps it so the empty layout shows
     * when the list has no rows.
     */
    private void initEmptyView(){
        mAdapter = new BankClassifyAdapter(this, R.layout.simple_bank_classify_list, list);

        mEmptyWrapper = new EmptyWrapper<>(mAdapter);
        mEmptyWrapper.setEmptyView(LayoutInflater.from(this)
                .inflate(R.layout.empty_view, rvBank, false));

    }

    /**
     * Besides wiring refresh and load-more, builds the fixed filter lists and starts the bank list
     * request; the theme header is highlighted here because themeData only exists after this
     * point.
     */
    private void initDatas() {

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over from the first page and clears maxId, so the page-1 branch
                // in onResponse rebuilds the adapter.
                page = 1;
                maxId = "0";
                getData();
            }

            @Override
            public void onLoadmore() {
                // Load-more asks for the next page; onError steps page back so the same page is
                // asked for again next time.
                page ++;
                getData();
            }
        });

        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));

        imageViews = new ImageView[]{ivBank, ivTheme, ivOrganization};

        list = new ArrayList<>();

        organizationData = new ArrayList<>();
        organizationData.add("全部组织");
        organizationData.add("银联");
        organizationData.add("VISA");
        organizationData.add("万事达");
        organizationData.add("JCB");
        organizationData.add("运通");
        organizationData.add("大来");

        themeData = new ArrayList<>();
        themeData.add("全部卡");
        themeData.add("车主卡");
        themeData.add("境外卡");
        themeData.add("取现卡");
        themeData.add("娱乐卡");
        themeData.add("商旅卡");
        themeData.add("航空卡");
        themeData.add("超市卡");
        themeData.add("购物卡");

        bankData = new ArrayList<>();
        bankData.add("全部银行");
        bankData.add("招商银行");
        bankData.add("建设银行");
        bankData.add("中国银行");
        bankData.add("工商银行");
        bankData.add("农业银行");

        getBankData();

        if (themeIndex != 0){
            tvTheme.setTextColor(defaultColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { ivTheme.setImageTintList(ColorStateList.valueOf(defaultColor));}
            // themeIndex comes straight from the intent and must be a valid position in themeData,
            // 0 to 8.
            tvTheme.setText(themeData.get(themeIndex));
        }

    }

    /**
     * Each header handler highlights its header, turns its arrow and then opens the drop-down.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lyBankClassify_bank:
                bankOnclick(view);
                break;
            case R.id.lyBankClassify_theme:
                themeOnclick(view);
                break;
            case R.id.lyBankClassify_organization:
                organizationOnclick(view);
                break;
            case R.id.ivHeader_Back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets index to 2 before the popup opens, so a pick in the popup is applied to the
     * organization filter.
     */
    private void organizationOnclick(View view) {
        // Resets all three headers to grey first, so only the header just tapped is highlighted.
        defaultText();
        tvOrganization.setTextColor(defaultColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivOrganization.setImageTintList(ColorStateList.valueOf(defaultColor));
        }
        // Records 2 as lastIndex, so dismissing the popup turns ivOrganization back.
        toUp(2, ivOrganization);
        index = 2;
        showPopupWindow(organizationData, view, organizationIndex, false, name);
    }

    private void themeOnclick(View view) {
        defaultText();
        tvTheme.setTextColor(defaultColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivTheme.setImageTintList(ColorStateList.valueOf(defaultColor));
        }
        toUp(1, ivTheme);
        index = 1;
        showPopupWindow(themeData, view, themeIndex, false, name);
    }

    private void bankOnclick(View view) {
        defaultText();
        tvBank.setTextColor(defaultColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivBank.setImageTintList(ColorStateList.valueOf(defaultColor));
        }
        toUp(0, ivBank);
        index = 0;
        // Passes true for isBank, so the popup marks the row whose text equals name rather than
        // the row at bankIndex.
        showPopupWindow(bankData, view, bankIndex, true, name);
    }

    /**
     * Annotated for Lollipop because setImageTintList needs API 21; each caller checks the SDK
     * version first.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void defaultImage(){//恢复
        ivBank.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivTheme.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivOrganization.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
    }

    private void defaultText(){
        tvBank.setTextColor(Color.parseColor("#333333"));
        tvTheme.setTextColor(Color.parseColor("#333333"));
        tvOrganization.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Turns the arrow from 0 to 180 degrees over 500 ms and remembers which header's arrow it was.
     */
    private void toUp(int index, ImageView imageView){
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 180f);
        animator.setDuration(500);
        animator.start();
        lastIndex = index;
    }
    /**
     * Turns the arrow recorded by toUp from 180 to 360 degrees, which looks the same as 0, so the
     * next toUp from 0 starts without a visible jump.
     */
    private void toDown(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageViews[lastIndex], "rotation", 180f, 360f);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Builds a new popup each time it is opened; the list and the selection it shows come from the
     * arguments, while a pick is applied according to the activity's own index field.
     */
    private void showPopupWindow(ArrayList<String> data, View v, int index, final boolean isBank, final String name){
        final PopupWindow popupWindow = new PopupWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.view_bank_classify, null, false);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        RecyclerView rvList = (RecyclerView) view.findViewById(R.id.rvSimple);

        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this));

        PopupAdapter popupAdapter = new PopupAdapter(this, R.layout.simple_popup_text_list, data, index, isBank, name);

        rvList.setAdapter(popupAdapter);
        popupAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, String s, int position) {
                // Dispatches on the activity's index, not this method's index parameter, to decide
                // which filter the picked position updates.
                switch (BankClassifyActivity.this.index){
                    case 0:
                        // A manual bank pick clears isMe, so getData maps the position through
                        // banks; for example, position 2 becomes banks.get(1).getId().
                        isMe = false;
                        bankIndex = position;
                        tvBank.setText(s);
                        tvTitle.setText(s);
                        BankClassifyActivity.this.name = s;
                        break;
                    case 1:
                        themeIndex = position;
                        tvTheme.setText(s);
                        //友盟统计
                        map = new HashMap<>();
                        map.put("type", "主题推荐(List)");
                        map.put("value", "主题推荐(List) : " + s);
                        MobclickAgent.onEvent(BankClassifyActivity.this, "Main", map);
                        break;
                    case 2:
                        organizationIndex = position;
                        tvOrganization.setText(s);
                        break;
                }
                // Any pick restarts from page 1 so the list is rebuilt with the new filters.
                page = 1;
                maxId = "0";
                getData();
                popupWindow.dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, String s, int position) {
                return false;
            }
        });

        Drawable dw;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dw = getDrawable(R.drawable.shape_popupwindow);
        }else { dw = getResources().getDrawable(R.drawable.shape_popupwindow); }
        // The popup gets its background from shape_popupwindow; the Lollipop check above only
        // picks which getter loads it.
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toDown();
            }
        });
        popupWindow.showAsDropDown(v);
    }

    /**
     * Builds the card list request from the three filter positions, the page and maxId, then
     * either replaces or extends the shown list.
     */
    private void getData(){
        final String organization, theme;
        if (organizationIndex == 0){
            organization = "";
        }else { organization = organizationData.get(organizationIndex); }

        if (themeIndex == 0){
            theme = "";
        }else { theme = themeData.get(themeIndex); }

        // Bank id is 0 for "all"; an intent-supplied bank uses bankIndex itself; a picked bank
        // reads the id at bankIndex - 1 in banks, or 0 if banks has not loaded yet.
        if (bankIndex != 0){
            if(!isMe){
                if (banks != null) {
                    bankId = Integer.parseInt(banks.get(bankIndex - 1).getId());
                }else { bankId = 0; }
            }else { bankId = bankIndex; }
        }else { bankId = 0; }

        // The sign covers the values in the order bankId, cScore, cType, kind, maxId, page and
        // pageCount, followed by a fixed suffix, then MD5; with bank id 3 and VISA on page 1 the
        // input starts "30VISA0110".
        String sign = bankId + "0" + organization + theme + maxId + page + "10" + "<SIGN_SECRET>";
        sign = MD5.stringToMD5(sign);

        // LinkedHashMap keeps the parameters in insertion order for the log line and the request.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("bankId", bankId+"");
        params.put("cScore", "0");
        params.put("cType", organization);
        params.put("kind", theme);
        params.put("maxId", maxId);
        params.put("page", page+"");
        params.put("pageCount", "10");
        params.put("sign", sign);
        params.put("action", "CardList");
        LogUtil.d(params.toString());

        // Tagged with this activity so requests can be looked up by tag; onAfter ends the refresh
        // or load animation whatever the outcome.
        OkHttpUtils.post().url("http://api.example/api/GetCard.aspx?").tag(this).params(params).build().execute(new JSONCallBack() {
            @Override
            public void onAfter() {
                super.onAfter();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                // Undoes the page increment of a failed load-more so the next one asks for the
                // same page again.
                page--; //这一页没取到, 下次再取
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ret").equals("1")){
                        // Only a successful response updates maxId, which the next request sends.
                        maxId = response.getString("maxId");
                        Gson gson = new Gson();
                        list = gson.fromJson(response.optString("cardInfoList"), new TypeToken<List<BankClassify>>(){}.getType());
                        // Page 1 replaces the whole adapter; later pages append to the existing
                        // adapter's data, which needs an earlier page-1 success to have set
                        // mAdapter.
                        if (page == 1){
                            initEmptyView();
                            rvBank.setAdapter(mEmptyWrapper);

                        }else {
                            mAdapter.getDatas().addAll(list);
                            mEmptyWrapper.notifyDataSetChanged();

                        }
                    }else {

                        // On a failed page 1 the list is cleared so the empty view shows, creating
                        // the adapter first if none exists; a failed later page keeps the rows
                        // already shown.
                        if (page == 1){
                            list = new ArrayList<>();
                            if (mAdapter == null){
                                initEmptyView();
                                rvBank.setAdapter(mEmptyWrapper);
                            }else {
                                mAdapter.setmDatas(list);
                                mEmptyWrapper.notifyDataSetChanged();
                            }
                        }
                        ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Asks once for up to 300 banks and shows a loading dialog while the request is open.
     */
    private void getBankData(){
        final String id = "0", page = "1", pageCount = "300";
        // The sign concatenates maxId, page and pageCount in that order ("01300") plus the same
        // fixed suffix before MD5.
        String sign = id + page + pageCount + "<SIGN_SECRET>";
        sign = MD5.stringToMD5(sign);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", id);
        params.put("page", page);
        params.put("pageCount", pageCount);
        params.put("sign", sign);
        params.put("action", "GetBankListPro");

        OkHttpUtils.post().url("http://api.example/api/GetCard.aspx?").tag(this).params(params).build().execute(new JSONCallBack() {
            @Override
            public void onAfter() {
                super.onAfter();
                if (dialog != null){ dialog.dismiss(); }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Creates the dialog the first time and reuses it afterwards; onAfter dismisses it
                // once the request finishes.
                if (dialog == null){ dialog = new LoadDialog(); }
                dialog.show(getSupportFragmentManager(), "Loading");
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ret").equals("1")){
                        Gson gson = new Gson();
                        banks = gson.fromJson(response.optString("bankInfoList"), new TypeToken<ArrayList<Bank>>(){}.getType());
                        // Rebuilds bankData with "all" at position 0 followed by the server banks,
                        // so popup position i maps to banks.get(i - 1).
                        bankData = new ArrayList<>();
                        bankData.add("全部银行");

                        for (Bank bank :
                                banks) {
                            bankData.add(bank.getBankName());
                        }
                    }else {

                        ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Page timing for the analytics agent is opened here and closed in onPause under the same page
     * name, so the two names must match.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("马上办卡");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("马上办卡");
        MobclickAgent.onPause(this);
    }

    /**
     * Drop-down rows; marks the current choice in the accent color and all other rows grey.
     */
    private class PopupAdapter extends CommonAdapter<String> {
        private int index; //选中的
        private boolean isBank;
        private String name; //选中的 银行名

        public PopupAdapter(Context context, int layoutId, List<String> datas) {
            super(context, layoutId, datas);
        }

        /**
         * index is used for the theme and organization lists and name for the bank list; isBank
         * selects between them.
         */
        public PopupAdapter(Context context, int layoutId, List<String> datas, int index, boolean isBank, String name){
            super(context, layoutId, datas);
            this.index = index;
            this.isBank = isBank;
            this.name = name;
        }

        @Override
        protected void convert(ViewHolder holder, String s, int position) {
            holder.setText(R.id.tvSimple, s);
            // Banks are matched by text because their positions change when getBankData replaces
            // bankData, and an intent-supplied bank has no position of its own in the list.
            if (isBank) {
                if (s.equals(name)){
                    holder.setTextColor(R.id.tvSimple, defaultColor);
                }else {
                    holder.setTextColor(R.id.tvSimple, Color.parseColor("#333333"));
                }
            }else {
                if (position == index) {
                    holder.setTextColor(R.id.tvSimple, defaultColor);
                }else{
                    holder.setTextColor(R.id.tvSimple, Color.parseColor("#333333"));
                }
            }
        }


    }
}
