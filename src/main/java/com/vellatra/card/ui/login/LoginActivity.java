/*
 * Inflates the login form under the header and sends the trimmed mobile number on button press.
 * The POST carries action "UserInfo" and an MD5 sign, tagged with this activity. When ret is "1",
 * the userInfo object is stored through UserInfo and the screen closes, so MyApp.isLogin becomes
 * true. Any other ret shows the server's msg. A network failure or non-JSON reply shows the
 * generic network error text.
 */
package com.vellatra.card.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.vellatra.card.R;
import com.vellatra.card.db.UserInfo;
import com.vellatra.card.model.User;
import com.vellatra.card.okhttp.OkHttpUtils;
import com.vellatra.card.okhttp.callback.JSONCallBack;
import com.vellatra.card.ui.HeaderActivity;
import com.vellatra.card.utils.MD5;
import com.vellatra.card.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 登录: 按手机号取用户信息并保存到本地
 */
public class LoginActivity extends HeaderActivity {

    private EditText etMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.view_login, (ViewGroup) findViewById(R.id.flContent));
        etMobile = (EditText) findViewById(R.id.etLogin_mobile);
        // Shares HeaderActivity's listener, so onClick below tells the login button apart from the
        // back arrow by id.
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view, meaning the back arrow, goes to HeaderActivity, which finishes the
        // screen.
        if (v.getId() != R.id.btnLogin) {
            super.onClick(v);
            return;
        }
        String mobile = etMobile.getText().toString().trim();
        // An empty or blank input stops here with a toast, and no request is sent.
        if (mobile.isEmpty()) {
            ToastUtil.showInfo(this, "请输入手机号");
            return;
        }
        // The sign field is the lowercase hex MD5 of the mobile number followed by a fixed suffix,
        // so it changes with every number.
        OkHttpUtils.post()
                .url("http://card.host.example/api/GetInfo.aspx?")
                .addParams("mobile", mobile)
                .addParams("sign", MD5.stringToMD5(mobile + "<sign-key>"))
                .addParams("action", "UserInfo")
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Runs on the main thread, for both connection failures and unparsable
                        // responses.
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "ret" key throws JSONException, which is only logged
                            // below, so the user sees nothing.
                            if (response.getString("ret").equals("1")) {
                                // The response carries no bitmap, so the parsed user has no
                                // portrait and saveData also deletes any stored portrait file.
                                User user = new Gson().fromJson(response.optString("userInfo"), User.class);
                                new UserInfo(getApplicationContext()).saveData(user);
                                finish();
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
