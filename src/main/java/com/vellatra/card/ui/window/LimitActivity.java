/*
 * Runs a nine-question credit-limit quiz, then shows an estimated limit and a recommended card.
 * The start button hides the intro panel flMain and shows the questionnaire scrollView. Each Next
 * click adds the scores of the current selections to grade and raises percent by 10, and percent
 * picks the next question list. Past the ninth question a bounce animation runs, grade is mapped
 * to a tier from 1 to 5, and the tier drives a card request and the limit text. A second request
 * goes out at the same time. A delayed Handler message then swaps to the result panel svOk, and
 * isBack blocks back presses until that swap is done.
 */
package com.vellatra.card.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.card.MyApp;
import com.vellatra.card.R;
import com.vellatra.card.adapter.LimitAdapter;
import com.vellatra.card.db.UserInfo;
import com.vellatra.card.model.BankClassify;
import com.vellatra.card.model.User;
import com.vellatra.card.okhttp.OkHttpUtils;
import com.vellatra.card.okhttp.callback.JSONCallBack;
import com.vellatra.card.ui.WebActivity;
import com.vellatra.card.ui.main.BankClassifyActivity;
import com.vellatra.card.utils.LogUtil;
import com.vellatra.card.utils.MD5;
import com.vellatra.card.utils.ToastUtil;
import com.vellatra.card.widget.MyListView;
import com.vellatra.card.widget.progress.ColorfulRingProgressView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 额度测试
 */
public class LimitActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * View references are bound once in init from activity_limit and reused by every handler
     * below.
     */
    ImageView ivBack;
    TextView tvTitle;
    TextView tvLimitTitle;
    TextView tvPercent;
    MyListView listView;
    /**
     * mAdapter is replaced, not updated, for each question, so getSelector reads the options
     * currently on screen.
     */
    LimitAdapter mAdapter;
    LinearLayout lyList;
    private ScrollView svOk;
    private ScrollView scrollView;
    Button btnIn;
    Button btnNext;
    Button btnMore;
    Button btnApply;
    private Intent intent;
    FrameLayout flMain;
    FrameLayout flLimit;
    ColorfulRingProgressView colorfulRingProgressView;
    ImageView ivBank, ivTop;
    /**
     * First card of the last successful recommendation response; it stays null until one arrives,
     * and the apply button does nothing while it is null.
     */
    private BankClassify bankClassify;
    TextView tvText;

    /**
     * Options of the current question, each written as a score, a comma, then the label; the data
     * methods replace it with a new list.
     */
    private ArrayList<String> list;
    /**
     * Both the ring's progress value and the question index: 10 is question one, 20 question two,
     * up to 90 for question nine; going past 90 triggers the result.
     */
    private int percent = 10;
    /**
     * Running sum of the scores of every selection so far; it is reset to 0 only when back returns
     * to question one.
     */
    private float grade;
    /**
     * Selection mode handed to LimitAdapter; each data method sets it before the adapter is built,
     * and it is false for the three multi-choice questions.
     */
    private boolean isSingle = true;
    /**
     * Gates onBack; it is false from the start of the result animation until the Handler shows the
     * result panel, so back presses in between are ignored.
     */
    private boolean isBack = true;
    private boolean isSelect = true;
    /**
     * Full card list parsed from the recommendation response; only its first element is used.
     */
    private ArrayList<BankClassify> bankClassifies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit);
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end use the same page name so the analytics calls can be paired;
        // keep both strings identical.
        MobclickAgent.onPageStart("额度测试");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("额度测试");
        MobclickAgent.onPause(this);
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvLimitTitle = (TextView) findViewById(R.id.tvLimit_title);
        tvPercent = (TextView) findViewById(R.id.tvLimit_percent);
        flMain = (FrameLayout) findViewById(R.id.lyLimit_main);
        svOk = (ScrollView) findViewById(R.id.svLimit_ok);
        lyList = (LinearLayout) findViewById(R.id.lyLimit_list);
        scrollView = (ScrollView) findViewById(R.id.svLimit);
        btnIn = (Button) findViewById(R.id.btnLimit_in);
        btnNext = (Button) findViewById(R.id.btnLimit_next);
        btnMore = (Button) findViewById(R.id.btnLimit_more);
        btnApply = (Button) findViewById(R.id.btnLimit_apply);
        listView = (MyListView) findViewById(R.id.lvLimit);
        colorfulRingProgressView = (ColorfulRingProgressView) findViewById(R.id.prLimit);
        flLimit = (FrameLayout) findViewById(R.id.flLimit);
        ivBank = (ImageView) findViewById(R.id.ivLimit_bank);
        ivTop = (ImageView) findViewById(R.id.ivLimit_top);
        tvText = (TextView) findViewById(R.id.tvLimit_text);

        flMain.setVisibility(View.VISIBLE);
        // Fills list and isSingle for the age question; this must happen before the next line,
        // because the adapter takes both at construction.
        initData();
        mAdapter = new LimitAdapter(this, list, isSingle);
        listView.setAdapter(mAdapter);
        tvTitle.setText("额度测试");
        ivBack.setOnClickListener(this);
        btnIn.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnApply.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Hardware back and the header arrow share the same logic in onBack.
        onBack();
    }

    private void onBack() {
        // While isBack is false the whole method does nothing: no reset and no finish.
        if (isBack)
            if (scrollView.getVisibility() == View.VISIBLE) {
                // Rebuilds the age list and clears the score, so a restarted quiz does not carry
                // earlier answers into the tier.
                initData();
                grade = 0;
                mAdapter = new LimitAdapter(this, list, isSingle);
                listView.setAdapter(mAdapter);
                percent = 10;
                colorfulRingProgressView.setPercent(percent);
                tvPercent.setText(percent + "%");
                tvLimitTitle.setText("年龄");
                ivTop.setImageResource(R.mipmap.test_icon_01);
                // Question nine renamed this button, so the next-question label is restored.
                btnNext.setText("下一题");
                // Circular reveal exists only from Lollipop on; older versions just show the
                // panel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mainVISIBLE(flMain);
                } else {
                    flMain.setVisibility(View.VISIBLE);
                }
                scrollView.setVisibility(View.GONE);
            } else {
                finish();
            }
    }

    /**
     * 显示动画
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void mainVISIBLE(View view) {
        // get the center for the clipping circle
        int cx = (view.getLeft() + view.getRight()) / 2;
        // The centre comes from the view's edges, and the clip radius grows from 0 to the larger
        // side, e.g. 1920 for a 1080x1920 view.
        int cy = (view.getTop() + view.getBottom()) / 2;

        // get the final radius for the clipping circle
        int finalRadius = Math.max(view.getWidth(), view.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);

        // The view is made visible before start, so the growing circle has something to reveal.
        view.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * 消失动画
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void mainGone() {
        // get the center for the clipping circle
        int cx = (flMain.getLeft() + flMain.getRight()) / 2;
        // Shrinks the clip circle around flMain's centre, from its width down to 0.
        int cy = (flMain.getTop() + flMain.getBottom()) / 2;

        // get the initial radius for the clipping circle
        int initialRadius = flMain.getWidth();


        // create the animation (the final radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(flMain, cx, cy, initialRadius, 0);

        // Visibility switches to GONE only when the animation ends; hiding the panel earlier would
        // cut the shrink short.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flMain.setVisibility(View.GONE);
            }
        });

        anim.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                onBack();
                break;
            case R.id.btnLimit_in:
                // Leaving the intro hides flMain, animated where supported, and shows the
                // questionnaire.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mainGone();
                } else {
                    flMain.setVisibility(View.GONE);
                }
                scrollView.setVisibility(View.VISIBLE);
                break;
            case R.id.btnLimit_next:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mainGone();
                } else {
                    flMain.setVisibility(View.GONE);
                }
                // With no selection, percent and grade stay unchanged and a Snackbar appears
                // instead of the next question.
                isSelect = !(mAdapter.getSelector().size() == 0);
                //当没有选择的时候，要进行提示
                if (isSelect) {
                    // Steps to the next question; going from 50 to 60, for example, selects the
                    // multi-choice contact question below.
                    percent += 10;
                    LogUtil.e("mAdapter", mAdapter.getSelector().toString());
                    // Each selector entry must parse as a float. All selections of a multi-choice
                    // question are summed, so picking all three contact options adds 1.5.
                    for (String s : mAdapter.getSelector()) {
                        grade += Float.valueOf(s);
                    }
                    LogUtil.e("Grade", grade + "");
                    //没有选择到<=90的时候，就执行
                    if (percent <= 90) {
                        colorfulRingProgressView.setPercent(percent);
                        tvPercent.setText(percent + "%");
                        //方便额度测试页面中的问卷数据进行切换UI
                        switch (percent) {
                            case 20:
                                tvLimitTitle.setText("学历");
                                ivTop.setImageResource(R.mipmap.test_icon_02);
                                data2();
                                break;
                            case 30:
                                tvLimitTitle.setText("年收入");
                                ivTop.setImageResource(R.mipmap.test_icon_03);
                                data3();
                                break;
                            case 40:
                                tvLimitTitle.setText("住房");
                                ivTop.setImageResource(R.mipmap.test_icon_04);
                                data4();
                                break;
                            case 50:
                                tvLimitTitle.setText("工作时长");
                                ivTop.setImageResource(R.mipmap.test_icon_05);
                                data5();
                                break;
                            case 60:
                                tvLimitTitle.setText("联系方式  (多选)");
                                ivTop.setImageResource(R.mipmap.test_icon_06);
                                data6();
                                break;
                            case 70:
                                tvLimitTitle.setText("信贷记录 (多选)");
                                ivTop.setImageResource(R.mipmap.test_icon_07);
                                data7();
                                break;
                            case 80:
                                tvLimitTitle.setText("信用卡数量");
                                ivTop.setImageResource(R.mipmap.test_icon_08);
                                data8();
                                break;
                            case 90:
                                tvLimitTitle.setText("其他资料 (多选)");
                                ivTop.setImageResource(R.mipmap.test_icon_09);
                                data9();
                                btnNext.setText("完成");
                                break;
                        }
                        // Built after the switch, so the new adapter gets the list and mode just
                        // chosen.
                        mAdapter = new LimitAdapter(this, list, isSingle);
                        listView.setAdapter(mAdapter);
                    } else {
                        //  切换到显示成绩的页面
                        lyList.setVisibility(View.INVISIBLE);
                        btnNext.setEnabled(false);
                        float top = lyList.getTop();
                        // flLimit slides down by lyList's top plus 50 pixels while doubling in
                        // both axes; a top of 400 gives a 450-pixel move.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(flLimit, "translationY", 0, 50 + top);
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(flLimit, "scaleX", 1, 2);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(flLimit, "scaleY", 1, 2);
                        // No before or after order is set, so the move and both scales run
                        // together for 1500 ms with a bounce.
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(1500);
                        animatorSet.setInterpolator(new BounceInterpolator());
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // Back is blocked here and unblocked by the Handler once the
                                // result panel is up.
                                isBack = false;
                                colorfulRingProgressView.setPercent(percent);
                                tvPercent.setText(percent + "%");
                                //根据grade来进行网络请求推荐的卡片
                                String gradeStr = "1";
                                if (grade <= 6) {
                                    gradeStr = "1";
                                } else if (grade > 6 && grade <= 10.5) {
                                    gradeStr = "2";
                                } else if (grade > 10.5 && grade <= 13.5) {
                                    gradeStr = "3";
                                } else if (grade > 13.5 && grade <= 16.5) {
                                    gradeStr = "4";
                                } else {
                                    gradeStr = "5";
                                }
                                // Both requests start with the animation, so the card image can
                                // load while it plays.
                                getHotData(gradeStr);
                                openLimit();
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Limit text per tier, on the same ladder; for example, grade 12.0
                                // falls in tier 3 and shows 1万元.
                                String text = "2000元";
                                if (grade <= 6) {
                                    text = "2000元";
                                } else if (grade > 6 && grade <= 10.5) {
                                    text = "5000元";
                                } else if (grade > 10.5 && grade <= 13.5) {
                                    text = "1万元";
                                } else if (grade > 13.5 && grade <= 16.5) {
                                    text = "15000元";
                                } else {
                                    text = "3万元";
                                }
                                tvText.setText("可以获得" + text + "额度的信用卡");
                                // The result panel appears one second after the animation ends;
                                // mHandler ignores what the message contains.
                                mHandler.sendEmptyMessageDelayed(0, 1000);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        animatorSet.play(animator);
                        animatorSet.play(animator1).with(animator2);
                        animatorSet.start();
                    }
                } else {
                    Snackbar.make(btnNext, "至少选一个", Snackbar.LENGTH_SHORT).show();
                }
                LogUtil.e("Select", isSelect + "");
                break;
            case R.id.btnLimit_more:
                // Opens the full card catalogue with theme and bank both "0" and isAll true.
                intent = new Intent(this, BankClassifyActivity.class);
                intent.putExtra("theme", "0");
                intent.putExtra("bank", "0");
                intent.putExtra("isAll", true);
                startActivity(intent);
                break;
            case R.id.btnLimit_apply:
                // There is no URL until a recommendation has loaded, so until then the tap is
                // ignored.
                if (bankClassify != null) {
                    intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", bankClassify.getUrlStr());
                    startActivity(intent);
                }
                break;
        }
    }

    private void openLimit() {
        // Runs only when a user is stored; without one, no request is made.
        UserInfo userInfo = new UserInfo(this);
        if (userInfo.hasData()) {
            User user = userInfo.getUser();
            String uId = user.getId();
            String type = "7"; //固定的
            // The signature is the MD5 of type, user id and salt joined in that order; type 7 and
            // user id 42 hash "742" followed by the salt.
            String sign = MD5.stringToMD5(type + uId + "YOUR_SIGN_SALT");
            // LinkedHashMap keeps the parameters in insertion order.
            Map<String, String> maps = new LinkedHashMap<>();
            maps.put("type", type);
            maps.put("uId", uId);
            maps.put("sign", sign);
            maps.put("action", "GetDayIntegral");
            // tag(this) lets onDestroy cancel this request.
            OkHttpUtils.post().url("http://card.example/api/GetIntegral.aspx?").params(maps).tag(this).build().execute(new JSONCallBack() {
                @Override
                public void onError(Call call, Exception e) {
                    // A failure only shows a network-error toast; a success is only logged, so
                    // nothing on screen depends on this call.
                    ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(), R.string.NetWork_Error);
                }

                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.e("Limit", response.toString());
                }
            });
        }
    }

    /**
     * 测试额度获取推荐卡片信息
     */
    private void getHotData(String cScore) {
        // Fixed query: the first page with one card, bank 0, empty type and kind, and maxId 0;
        // only cScore varies.
        int page = 1;
        int bankId = 0;
        String cType = "";
        String theme = "";
        String maxId = "0";
        // String concatenation turns the ints into text, and the trailing page and 1 become two
        // "1" digits. For cScore "3" the hashed prefix is "03011" before the salt. Reordering the
        // terms changes the signature.
        String sign = MD5.stringToMD5(bankId + cScore + cType + theme + maxId + page + 1 + "YOUR_SIGN_SALT");
        Map<String, String> param = new LinkedHashMap<>();
        param.put("bankId", bankId + "");
        param.put("cScore", cScore);
        param.put("cType", cType);
        // The theme value is sent under the key kind.
        param.put("kind", theme);
        param.put("maxId", maxId);
        param.put("page", page + "");
        // This pageCount of 1 is the same 1 appended last in the signature.
        param.put("pageCount", 1 + "");
        param.put("sign", sign);
        param.put("action", "CardList");
        OkHttpUtils
                .post()
                .url("http://card.example/api/GetCard.aspx?")
                .tag(this)
                .params(param)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(response.toString());
                        try {
                            // getString throws JSONException when ret is missing, and the catch
                            // below takes it; any ret other than "1" is ignored.
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                bankClassifies = gson.fromJson(response.optString("cardInfoList"), new TypeToken<List<BankClassify>>() {
                                }.getType());
                                if (bankClassifies == null || bankClassifies.isEmpty()) {
                                    return; //这一档没有推荐的卡
                                }
                                // Only the first card is shown; a tier with no cards returns above
                                // and leaves bankClassify unchanged.
                                bankClassify = bankClassifies.get(0);
                                // Glide decodes the card picture as a Bitmap and passes it to
                                // createReflectedImages on the main thread.
                                Glide.with(LimitActivity.this).load(bankClassify.getPic()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        createReflectedImages(resource);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Created with no Looper during activity construction, so it is bound to the main thread and
     * may touch views; every message, whatever its what, performs the result switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hides the questionnaire, reveals the result panel, then re-enables back; from here
            // back finishes, because scrollView is gone.
            scrollView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mainVISIBLE(svOk);
            } else {
                svOk.setVisibility(View.VISIBLE);
            }
            isBack = true;
        }
    };

    /**
     * 初始化数据--年龄
     */
    private void initData() {
        // Question one, age, single choice; the scores run from 0.5 to 2.0.
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.5,22以下");
        list.add("1.0,22-23周岁");
        list.add("1.5,24-26周岁");
        list.add("2.0,27-30周岁");
        list.add("2.0,31-40周岁");
        list.add("2.0,41-50周岁");
        list.add("2.0,51周岁以上");
    }

    /**
     * 初始化数据---学历
     */
    private void data2() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.5,中专\\高中以下");
        list.add("1.0,大专");
        list.add("1.5,本科");
        list.add("2.0,硕士及以上");
    }

    /**
     * 初始化数据---年收入
     */
    private void data3() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.5,低于3万");
        list.add("1.0,3.0万-4.5万");
        list.add("2.0,4.5万-5.5万");
        list.add("3.0,5.5万-7.5万");
        list.add("4.0,7.5万-9.5万");
        list.add("5.0,10万以上");
    }

    /**
     * 初始化数据---住房
     */
    private void data4() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.5,短期租房");
        list.add("1.0,长期租房");
        list.add("1.5,自有房产价值低于100万");
        list.add("2.0,自有房子价值高于100万");
        list.add("1.0,其他");
    }

    /**
     * 初始化数据---工作时长
     */
    private void data5() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.5,少于半年");
        list.add("1.0,半年-一年");
        list.add("1.5,一年-三年");
        list.add("1.5,三年-五年");
        list.add("2.0,五年以上");
    }

    /**
     * 初始化数据----联系方式
     */
    private void data6() {
        // Multi-choice: each selected option adds 0.5, so this question contributes at most 1.5.
        isSingle = false;
        list = new ArrayList<>();
        list.add("0.5,个人手机");
        list.add("0.5,家庭固话");
        list.add("0.5,单位固话");
    }

    /**
     * 初始化数据----信贷记录
     */
    private void data7() {
        isSingle = false;
        list = new ArrayList<>();
        // A negative score lowers grade; picking the overdue option alone subtracts 1.0.
        list.add("-1.0,有逾期记录");
        list.add("0.5,有担保记录");
        list.add("0.5,有供车记录");
        list.add("0.5,有供房记录");
        list.add("0.0,无信贷记录");
    }

    /**
     * 初始化数据---信用卡数量
     */
    private void data8() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.0,无信用卡");
        list.add("0.5,1张");
        list.add("1.0,2张");
        list.add("1.5,3张");
        list.add("1.5,4张");
        list.add("1.5,4张以上");
    }

    /**
     * 初始化数据---其他资料
     */
    private void data9() {
        // Multi-choice; the last option counts -1.0 against the other four at 0.5 each.
        isSingle = false;
        list = new ArrayList<>();
        list.add("0.5,拥有银行储蓄账户");
        list.add("0.5,拥有代发工资账户");
        list.add("0.5,在银行有连续6个月以上结息记录");
        list.add("0.5,在银行有存定期一年以上记录");
        list.add("-1.0,无法提供");
    }

    /**
     * 一键办卡ImageView设置倒影操作
     */
    public boolean createReflectedImages(Bitmap bitmap) {

        // Builds a copy of the bitmap with a mirrored strip beneath it, shows the copy in ivBank,
        // and returns true in every case.
        int reflectionGap = 4;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Scaling y by -1 flips the rows, so the lower half taken next comes out upside down.
        matrix.preScale(1, -1);

        // Takes the bottom half, height/2 rows starting at height/2; for a 300x200 image that is
        // 300x100.
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, height / 2,
                width, height / 2, matrix, false);

        // The output is only height/6 taller than the original, so just part of the reflection
        // fits. For height 200 the output has 233 rows, the reflection starts at row 204, and 29
        // of its rows remain.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 6), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(0x00000000);
        // Covers the 4-pixel gap under the original; the reflection is then drawn at height plus
        // that gap.
        canvas.drawRect(0, height, width, height + reflectionGap, paint);
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

        Paint defaultPaint = new Paint();
        // Vertical gradient from the bottom of the original to just past the output's bottom,
        // between the two given colors; the mirror tiling matters only outside that span.
        LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0, bitmapWithReflection.getHeight() + reflectionGap, 0x30ffffff,
                0x00ffffff, Shader.TileMode.MIRROR);
        defaultPaint.setShader(shader);
        // Set the transfer mode to porter duff multiply
        defaultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, defaultPaint);

        ivBank.setImageBitmap(bitmapWithReflection);
        // FIT_CENTER scales the taller bitmap to fit the view without cropping.
        ivBank.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback runs against destroyed
        // views.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
