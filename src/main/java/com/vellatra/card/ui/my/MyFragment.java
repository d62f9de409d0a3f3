/*
 * Shows the user's profile screen. On each resume, if a stored user exists, it fills in the name,
 * mobile and avatar, then asks the server for fresh profile data and today's check-in status;
 * otherwise it shows a login prompt. Fresh data goes from getData through saveBitmap, which loads
 * the avatar with Glide, writes the user back to local storage and redraws through setView. Menu
 * taps open other screens and log an analytics event. The check-in button posts a daily-points
 * request and changes its label through mHandler. Every request is tagged with the fragment so
 * that onDestroy can cancel any that are still pending.
 */
package com.vellatra.card.ui.my;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.card.MyApp;
import com.vellatra.card.R;
import com.vellatra.card.db.UserInfo;
import com.vellatra.card.model.User;
import com.vellatra.card.okhttp.OkHttpUtils;
import com.vellatra.card.okhttp.callback.JSONCallBack;
import com.vellatra.card.ui.WebActivity;
import com.vellatra.card.ui.login.LoginActivity;
import com.vellatra.card.ui.my.setting.SettingActivity;
import com.vellatra.card.ui.window.QueryBankActivity;
import com.vellatra.card.ui.window.StrategyActivity;
import com.vellatra.card.utils.BitmapUtil;
import com.vellatra.card.utils.LogUtil;
import com.vellatra.card.utils.MD5;
import com.vellatra.card.utils.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    private RoundedImageView ivAvatar; //头像
    private RelativeLayout rlData;
    private ImageView ivSetting; //设置
    private TextView tvName,tvMobile;
    private TextView  tvSignIn;
    private LinearLayout lyActivation,lyGJJ,lyYkts,lyWybh,lyHdyh,lyHelp; //卡片激活,公积金,羊卡贴士,网银保护,活动优惠,使用帮助
    /**
     * Shared by every branch of onClick; each tap builds a new Intent before starting the
     * activity.
     */
    private Intent intent;
    /**
     * Recreated in onResume, setView and the profile response instead of being reused.
     */
    private UserInfo userInfo;
    /**
     * Set only in onResume. onClick reads it to choose between the profile or card screens and
     * LoginActivity.
     */
    private boolean isLogin;
    /**
     * Filled from storage by setView or getData, then replaced by the server copy in getData's
     * response. openApp and getIntegralStatus read its id.
     */
    private User user;
    /**
     * Each menu tap gets a fresh map with a single "value" key naming the item. It is sent under
     * the event id "My".
     */
    private Map<String, String> m; //umeng 统计
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * handleMessage runs there and may change tvSignIn. openApp's success path posts to it with a
     * 300 ms delay.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message's what and contents are ignored, so any message marks the button as
            // signed.
            tvSignIn.setText("已签");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View  view=inflater.inflate(R.layout.fragment_my, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rlData= (RelativeLayout) view.findViewById(R.id.rlMy_Data);
        ivSetting= (ImageView) view.findViewById(R.id.ivMy_Setting);
        tvSignIn= (TextView) view.findViewById(R.id.tvMy_signIn);
        tvName= (TextView) view.findViewById(R.id.tvMy_name);
        tvMobile= (TextView) view.findViewById(R.id.tvMy_Mobile);
        ivAvatar= (RoundedImageView) view.findViewById(R.id.ivMy_portrait);

        lyActivation= (LinearLayout) view.findViewById(R.id.lyMy_CardActivation);
        lyGJJ= (LinearLayout) view.findViewById(R.id.lyMy_gjj);
        lyYkts= (LinearLayout) view.findViewById(R.id.lyMy_ykts);
        lyWybh= (LinearLayout) view.findViewById(R.id.lyMy_wybh);
        lyHdyh= (LinearLayout) view.findViewById(R.id.lyMy_hdyh);
        lyHelp= (LinearLayout) view.findViewById(R.id.lyMy_help);

        userInfo=new UserInfo(getActivity());
        // Registers the stored mobile as the analytics account, but only when a local user record
        // exists at view creation.
        if(userInfo.hasData()){
            MobclickAgent.onProfileSignIn(userInfo.getUser().getMobile());
        }
        // All nine clickable views share onClick, which switches on the view id.
        rlData.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        lyActivation.setOnClickListener(this);
        lyGJJ.setOnClickListener(this);
        lyYkts.setOnClickListener(this);
        lyWybh.setOnClickListener(this);
        lyHdyh.setOnClickListener(this);
        lyHelp.setOnClickListener(this);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reading storage again on every resume means a login or logout done while another screen
        // was in front is seen when the fragment returns.
        userInfo=new UserInfo(MyApp.getInstance().getApplicationContext());
        isLogin= userInfo.hasData();
        if(isLogin){
            // Order matters: setView fills user from storage before getData and getIntegralStatus
            // read its mobile and id.
            setView();
            getData();
            getIntegralStatus(); // 获取签到积分状态
        }else{
            setDefaultView();
        }
        // Pairs with onPageEnd in onPause so the analytics library can time visits to this page.
        MobclickAgent.onPageStart("MyFragment");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFragment");
    }

    private void setDefaultView(){
        // Logged-out state: the name line becomes the login/register prompt, the mobile line is
        // hidden and the default portrait is shown.
        tvName.setText(R.string.Login_Register);
        tvMobile.setVisibility(View.GONE);
        ivAvatar.setImageResource(R.mipmap.ic_default_portrait);
    }

    private void setView(){
        // If storage is empty, the views are left exactly as they were.
        userInfo=new UserInfo(MyApp.getInstance().getApplicationContext());
        if(userInfo.hasData()) {
            user = userInfo.getUser();
            tvMobile.setText(user.getMobile());
            tvName.setText(user.getName());
            tvMobile.setVisibility(View.VISIBLE);
			// The portrait is kept on User as a Bitmap, set by saveBitmap after Glide decodes it.
			ivAvatar.setImageBitmap(user.getPortrait());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivMy_Setting: //设置
                intent=new Intent(getActivity(),SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.rlMy_Data: // 头像昵称用户信息
                // isLogin reflects the last onResume, so a login that happened after that is not
                // seen until the fragment resumes again.
                if(isLogin){
                    intent=new Intent(getActivity(), DataActivity.class);
                    startActivity(intent);
                }else{
                    intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.tvMy_signIn://签到--领取积分
                startAnimator();
                break;

            case R.id.lyMy_CardActivation://卡片激活
                intent=new Intent(getActivity(),QueryBankActivity.class);
                intent.putExtra("flag","BankActivation");
                m=new HashMap<>();
                m.put("value","卡片激活");
                // The analytics event is logged before the activity starts, with the same "My" id
                // used by every menu item.
                MobclickAgent.onEvent(getActivity(),"My",m);
                startActivity(intent);
                break;

            case R.id.lyMy_gjj: //公积金
                 intent=new Intent(getActivity(), WebActivity.class);
                 intent.putExtra("url","http://act.host.example/fund/m/Index.aspx?src=77");
                 m=new HashMap<>();
                 m.put("value","公积金");
                 MobclickAgent.onEvent(getActivity(),"My",m);
                 startActivity(intent);
                break;

            case R.id.lyMy_ykts: //羊卡帖士
                intent=new Intent(getActivity(), StrategyActivity.class);
                m=new HashMap<>();
                m.put("value","用卡贴上");
                MobclickAgent.onEvent(getActivity(),"My",m);
                startActivity(intent);
                break;

            case R.id.lyMy_wybh: //网银保护
                intent=new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url","http://hd.host.example/ebank/m/Index.aspx?src=88");
                m=new HashMap<>();
                m.put("value","网银保护");
                MobclickAgent.onEvent(getActivity(),"My",m);
                startActivity(intent);
                break;

            case R.id.lyMy_hdyh: //活动优惠
                // Logged-in users open CardActivity; guests are sent to LoginActivity instead.
                if(isLogin){
                    intent=new Intent(getActivity(),CardActivity.class);
                    m=new HashMap<>();
                    m.put("value","我的卡片");
                    MobclickAgent.onEvent(getActivity(),"My",m);
                    startActivity(intent);
                }else{
                    intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.lyMy_help: //使用帮助
                intent=new Intent(getActivity(),HelpActivity.class);
                m=new HashMap<>();
                m.put("value","使用帮助");
                MobclickAgent.onEvent(getActivity(),"My",m);
                startActivity(intent);
                break;
        }
    }

    private void startAnimator() {
        // The button is disabled before the request so repeated taps do not send duplicate
        // check-ins while one is pending. openApp enables it again on a network error or a non-"1"
        // ret.
        if(MyApp.getInstance().isLogin()){
            tvSignIn.setEnabled(false);
            openApp(user.getId());//领取每日积分
        }
    }

    private void getData() {
		// Fallback for when setView did not set user; it reads the same local record.
		if (user == null) {
			user = userInfo.getUser(); //获取本地用户数据
		}
        String mobile= user.getMobile();
        // The signature is the MD5 of the mobile with the shared key appended. For mobile
        // 13800000000, the hashed text is "13800000000" followed by the key.
        String sign = MD5.stringToMD5(mobile+"<sign-key>");// MD5--手机号+Key
        // LinkedHashMap keeps the body in insertion order: mobile, sign, action.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("sign", sign);
        params.put("action", "UserInfo");
        OkHttpUtils.post()
                .url("http://card.host.example/api/GetInfo.aspx?")
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(),"网络出错");
                    }
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // ret "1" means success; any other value shows the server's msg as a
                            // toast. A missing ret or msg key throws JSONException, which is only
                            // printed, so no toast appears.
                            if (response.getString("ret").equals("1")) {
                                LogUtil.d("Login", response.toString());
                                userInfo =new UserInfo(MyApp.getInstance().getApplicationContext());
                                // getObjFromJson returns null when the userInfo text cannot be
                                // parsed into User.
                                user = getObjFromJson(response.optString("userInfo"), User.class); //匹配相应User 字段
                                // The server copy carries only a picture address, so the bitmap is
                                // fetched before the user is stored and shown.
                                saveBitmap(user);
                            } else {
                                ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void saveBitmap(final User user) {
        // Glide.with(this) ties the load to the fragment's lifecycle. asBitmap makes the
        // SimpleTarget receive a decoded Bitmap.
        Glide.with(this)
                .load(user.getPic())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        user.setPortrait(resource);
                        // An existing record is updated; otherwise a new one is saved. Either way,
                        // setView then re-reads storage, so the screen shows the stored copy.
                        if (userInfo.hasData()) {
                            userInfo.updateData(user);
                        } else {
                            userInfo.saveData(user);
                        }
                        setView();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Calls the success path directly with the portrait still held in storage,
                        // read before it is overwritten. A null animation is fine because
                        // onResourceReady ignores it.
                        onResourceReady(userInfo.getUser().getPortrait(), null); //取不到图片时仍保存用户信息, 沿用本地头像
                    }
                });
    }

    /**
     * Any exception from Gson is swallowed and yields null, so callers must handle a null result.
     */
    public <T> T getObjFromJson(String jsonString, Class<T> cls) {
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(jsonString, cls);

        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return t;
    }
    //修改信息
    private void updateData(){
        String name= tvName.getText().toString();
        // The bundled default portrait is decoded and Base64-encoded. If decoding returns null,
        // pic stays an empty string.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_default_portrait);
        String pic="";
        if (bitmap != null) {
            pic = BitmapUtil.imgToBase64(null,bitmap);//图片转成base64 string---
        }
        String mobile="13800000000";
        String gender="男";
        String province="上海市";
        String city="上海市";
        String birth="2016-08-01";
        // The signature order (birth, province, gender, mobile, name, city, then key) differs from
        // the parameter order below, and the server must rebuild it in this order. For example, a
        // name "Li" gives birth+province+gender+mobile+"Li"+city+key.
        String signValue =birth+province+gender+mobile+name+city+"<sign-key>";
        String sign = MD5.stringToMD5(signValue);
        Map<String, String> param = new LinkedHashMap<>();
        param.put("mobile",mobile);
        param.put("gender",gender);
        param.put("name",name);
        param.put("province",province);
        param.put("city",city);
        param.put("pic",pic);
        param.put("birth",birth);
        param.put("sign",sign);
        param.put("action","ModifyInfo");
        OkHttpUtils.post()
                .url("http://card.host.example/api/GetInfo.aspx?")
                .params(param)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }
                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(),"网络出错");
                    }
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Both outcomes show the server's msg; only a JSONException is silent.
                            if (response.getString("ret").equals("1")) {
                                ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(), response.getString("msg"));
                            } else {
                                ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    //领取每日积分
    private void openApp(final String uId){
        String type = "4";
        // Signed over type, then uId, then the key. For uId "123", the hashed text is "4123"
        // followed by the key.
        String sign = MD5.stringToMD5(type + uId + "<sign-key>");
        // Parameters are added one by one with addParams instead of a map, in the order type, uId,
        // sign, action.
        OkHttpUtils.post()
                .url("http://card.host.example/api/GetIntegral.aspx?")
                .addParams("type", type)
                .addParams("uId", uId)
                .addParams("sign", sign)
                .addParams("action", "GetDayIntegral")
                .tag(this)
                .build()
                .execute(new JSONCallBack(){
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(), R.string.NetWork_Error);
                        tvSignIn.setEnabled(true);
                    }
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e( response.toString());
                        try {
                            if(response.getString("ret").equals("1")){
                                // The 300 ms delay leaves the button disabled and shows "已签" a
                                // moment after the response arrives.
                                mHandler.sendEmptyMessageDelayed(0,300);
                                int integral = Integer.parseInt(user.getIntegral());
                                integral += 2;
                            } else {
                                // Enabling the button again lets the user retry after the server
                                // rejects the check-in.
                                tvSignIn.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private  void getIntegralStatus(){
        // Called from onResume after setView, so user already holds the stored record's id.
        String uId = user.getId();
        // The signature covers only uId plus the key, unlike openApp, which also prefixes the
        // type.
        String sign = MD5.stringToMD5(uId + "<sign-key>"); //MD5--uId+Key
        OkHttpUtils.post()
                .tag(this)
                .url("http://card.host.example/api/GetIntegral.aspx?")
                .addParams("sign", sign)
                .addParams("uId", uId)
                .addParams("action", "GetIntegralStatus")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(), R.string.NetWork_Error);
                    }
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(response.toString());

                        try {
                            if(response.getString("ret").equals("1")){
                                JSONObject jbj = response.getJSONObject("integralStatusInfo");
                                // "0" means not yet signed today: the check-in text is shown and
                                // the button enabled. Any other value shows "已签" and disables it.
                                // A non-"1" ret leaves the button as it was.
                                if(jbj.getString("daySignIn").equals("0")){
                                    tvSignIn.setText(R.string.CheckIn);
                                    tvSignIn.setEnabled(true);
                                }else {
                                    tvSignIn.setText("已签");
                                    tvSignIn.setEnabled(false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this fragment, which covers getData, updateData,
        // openApp and getIntegralStatus.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
