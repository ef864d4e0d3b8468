/*
 * Runs four phone-account screens from one activity, chosen by the "type" extra: SMS-code login,
 * password login, phone verification and setting a new password. loadView hides the layouts the
 * chosen type doesn't use, and the login button dispatches to codeLogin, pwdLogin or resetPwd by
 * the same type. Moving between screens starts a fresh LoginActivity with a new type (login_code
 * to login_pwd, forgot password to verify_phone, verified phone to set_pwd), so several instances
 * can be stacked. A successful login stores the sk token via loadSuccess and broadcasts
 * "login_state_change"; every registered instance receives it and finishes.
 */
package com.belnelia.xbzsa.ui.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.xbzsa.R;
import com.belnelia.xbzsa.application.AppApplication;
import com.sydarex.trusteeshiplib.BaseActivity;
import com.belnelia.xbzsa.ui.activity.CommonWebActivity;
import com.belnelia.xbzsa.util.CountDownTimerUtil;
import com.belnelia.xbzsa.util.SpUtils;
import com.belnelia.xbzsa.util.UIUtils;
import com.belnelia.xbzsa.util.http.HttpUtil;
import com.belnelia.xbzsa.util.manager.LoginManager;
import com.belnelia.xbzsa.util.manager.UserManager;

import java.io.IOException;

import okhttp3.Response;

public class LoginActivity extends BaseActivity {
    //初始化布局数据
    @BindView(R.id.login_close)//关闭
    ImageView loginClose;
    @BindView(R.id.tvLoginTitle)
    TextView tvLoginTitle;
    @BindView(R.id.login_info)//info
    TextView loginInfo;
    @BindView(R.id.login_phone_layout)//手机号输入框
    LinearLayout loginPhoneLayout;
    @BindView(R.id.login_phone)
    EditText loginPhone;
    @BindView(R.id.getCodeBtn)//获取验证码按钮
    Button getCodeBtn;
    @BindView(R.id.login_code_layout)//验证码布局
    LinearLayout loginCodeLayout;
    @BindView(R.id.login_code)//验证码输入框
    EditText loginCode;
    @BindView(R.id.login_pwd_layout)//密码输入布局
    LinearLayout loginPwdLayout;
    @BindView(R.id.login_pwd)//密码输入框
    EditText loginPwd;
    @BindView(R.id.login_login)//登录按钮
    Button loginLogin;
    @BindView(R.id.set_pwd_layout)//设置密码布局
    LinearLayout setPwdLayout;
    @BindView(R.id.set_pwd_pwd1)//设置密码输入框1
    EditText setPwdPwd1;
    @BindView(R.id.set_pwd_pwd2)//设置密码输入框2
    EditText setPwdPwd2;
    @BindView(R.id.login_info_layout)
    LinearLayout loginInfoLayout;
    @BindView(R.id.agreement_link)//用户协议
    TextView agreement_link;
    @BindView(R.id.agreement_layout)//用户协议
    LinearLayout agreementLayout;
    @BindView(R.id.pwd_eye)//密码输入框小眼睛
    ImageView pwdEye;
    @BindView(R.id.forgetPwdBtn)//忘记密码
    Button forgetPwdBtn;
    @BindView(R.id.login_pwd_btn)//密码登录按钮
    Button loginPwdBtn;
    @BindView(R.id.share_link)//合作协议
            TextView share_link;

    /**
     * Read once in onCreate and never changed. Any value other than the first three, including
     * set_pwd, is handled as the set-password screen by both loadView and the login click.
     */
    private String type;//login_code 短信验证码登录；login_pwd 密码登录；verify_phone 验证手机号；set_pwd 设置新密码
    /**
     * Created only for login_code and verify_phone; for the other types it stays null. getCode
     * calls start on it once the server accepts the SMS request.
     */
    private CountDownTimerUtil countDownTimerUtil;
    //是否是切换用户进入的登录界面
    private boolean isChangeUser;

    /**
     * Registered in onCreate for "login_state_change" and unregistered in onDestroy. Any broadcast
     * of that action closes the screen, including the one this class sends after a login. Each
     * stacked instance registers its own receiver, so one successful login closes the whole chain,
     * e.g. login_code, verify_phone and set_pwd together.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // type must be present, because loadView and onViewClicked call equals on it directly; a
        // missing extra throws.
        type = getIntent().getStringExtra("type");
        isChangeUser = getIntent().getBooleanExtra("isChange", false);
        if (isChangeUser) {
            tvLoginTitle.setText("切换账号");
        }

        loadView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_state_change");
        registerReceiver(receiver, intentFilter);
    }

    //隐藏不需要显示的布局
    private void loadView() {
        //用户协议
        SpannableString ss = new SpannableString("《试客用户协议》");
        // The span runs from index 0 to the string's length, so the whole link text is underlined.
        // The cooperation agreement link below gets the same treatment.
        UnderlineSpan span = new UnderlineSpan();
        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement_link.setText(ss);

        SpannableString ss1 = new SpannableString("《合作协议（自由职业者签署）》");
        UnderlineSpan span1 = new UnderlineSpan();
        ss1.setSpan(span1, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        share_link.setText(ss1);

        // Each branch only hides or shows views. Views not named in a branch keep the visibility
        // given in the layout file.
        if (type.equals("login_code")) {
            //短信验证码登录
            loginPwdLayout.setVisibility(View.GONE);
            loginClose.setImageDrawable(getResources().getDrawable(R.drawable.login_close));
            loginInfo.setVisibility(View.GONE);
            setPwdLayout.setVisibility(View.GONE);
            loginPwdBtn.setVisibility(View.VISIBLE);
            agreementLayout.setVisibility(View.VISIBLE);
            countDownTimerUtil = new CountDownTimerUtil(getCodeBtn, 60000, 1000);
        } else if (type.equals("login_pwd")) {
            //密码登录
            agreementLayout.setVisibility(View.VISIBLE);
            loginCodeLayout.setVisibility(View.GONE);
            loginPwdBtn.setVisibility(View.GONE);
            loginClose.setImageResource(R.mipmap.login_back);
            loginInfo.setVisibility(View.GONE);
            setPwdLayout.setVisibility(View.GONE);
        } else if (type.equals("verify_phone")) {
            //验证手机号码
            setPwdLayout.setVisibility(View.GONE);
            loginPwdLayout.setVisibility(View.GONE);
            loginInfoLayout.setVisibility(View.GONE);
            loginClose.setImageResource(R.mipmap.login_back);
            countDownTimerUtil = new CountDownTimerUtil(getCodeBtn, 60000, 1000);
        } else {
            //设置新密码
            loginPhoneLayout.setVisibility(View.GONE);
            loginInfoLayout.setVisibility(View.GONE);
            loginInfo.setText("请设置你的密码");
            loginClose.setImageResource(R.mipmap.login_back);
        }
    }

    @OnClick({R.id.login_close, R.id.getCodeBtn, R.id.login_login, R.id.forgetPwdBtn, R.id.login_pwd_btn, R.id.pwd_eye, R.id.share_link ,R.id.agreement_link})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_close:
                //关闭
                finish();
                break;
            case R.id.getCodeBtn:
                //获取验证码
                if (type.equals("login_code")) {
                    getCode(true);
                } else {
                    getCode(false);
                }
                break;
            case R.id.login_login:
                //登录
                if (type.equals("login_code")) {
                    codeLogin(true);
                } else if (type.equals("login_pwd")) {
                    pwdLogin();
                } else if (type.equals("verify_phone")) {
                    codeLogin(false);
                } else {
                    resetPwd();
                }
                break;
            case R.id.forgetPwdBtn://忘记密码
                // Opens a new instance rather than switching this one. The current screen stays
                // underneath until the login broadcast or its own close button finishes it.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("type", "verify_phone");
                startActivity(intent);
                break;
            case R.id.agreement_link://用户协议
                Intent intent1 = new Intent(this, CommonWebActivity.class);
                intent1.putExtra("title", "用户协议");
                intent1.putExtra("url", "http://static.vendor.example/sk/agreement.html");
                startActivity(intent1);
                break;
            case R.id.share_link://合作协议
                Intent intent2 = new Intent(this, CommonWebActivity.class);
                intent2.putExtra("title", "合作协议");
                intent2.putExtra("url", "https://static.vendor.example/xp/agreement.html");
                startActivity(intent2);
                break;
            case R.id.login_pwd_btn:
                //密码登录跳转
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("type", "login_pwd");
                startActivity(loginIntent);
                break;
            case R.id.pwd_eye:
                //切换密码显示
                if (setPwdPwd1.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    setPwdPwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEye.setImageResource(R.mipmap.eye_black);
                } else {
                    setPwdPwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEye.setImageResource(R.mipmap.eye_gray);
                }
            default:
                break;
        }
    }

    //获取验证码
    private void getCode(boolean isLogin) {
        // An empty phone is rejected locally. There is no format check, so any non-empty text is
        // sent.
        String phone = loginPhone.getText().toString();
        if (phone.isEmpty()) {
            UIUtils.showToast("手机号不能为空");
            return;
        }
        // All four requests in this class share this callback shape. Only a 2xx body is parsed,
        // and code 0 means success. A non-zero code shows desc if present, and non-2xx replies are
        // ignored.
        HttpUtil.getCode(isLogin, phone, new HttpUtil.HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.isSuccessful()) {
                    final JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (jsonObject.getIntValue("code") == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIUtils.showToast("验证码发送成功");
                                //启动计时器
                                countDownTimerUtil.start();
                            }
                        });
                    } else {
                        if (jsonObject.getString("desc") != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.showToast(jsonObject.getString("desc"));
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void error(Exception exception) {
                UIUtils.showToast("网络异常，请稍后重试");
            }
        });

    }

    //短信验证码登录
    private void codeLogin(final boolean isLogin) {
        // With isLogin true this logs in with the SMS code; with false it only verifies the phone
        // and then opens the set_pwd screen. Both paths store the returned sk through loadSuccess,
        // which also sets is_login. The verify path sends no broadcast, though, so this screen
        // stays open under set_pwd.
        String phone = loginPhone.getText().toString();
        String code = loginCode.getText().toString();
        if (phone.isEmpty()) {
            UIUtils.showToast("手机号不能为空");
            return;
        }
        if (code.isEmpty()) {
            UIUtils.showToast("验证码不能为空");
            return;
        }
        HttpUtil.codeLogin(isLogin, phone, code, new HttpUtil.HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.isSuccessful()) {
                    final JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (jsonObject.getIntValue("code") == 0) {
                        // A code-0 reply is expected to carry a data object holding sk; data is
                        // read without a null check.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String sk = data.getString("sk");
                        loadSuccess(sk);
                        if (isLogin) {
                            //登录成功
                            Intent intent = new Intent("login_state_change");
                            sendBroadcast(intent);
                            // The broadcast goes out before the invite screen starts.
                            // InviteCodeActivity registers no receiver, so it stays open after the
                            // login screens close. needInviteCode must be exactly 1, and a missing
                            // value reads as 0.
                            if (data.getIntValue("needInviteCode") == 1) {
                                //调填写邀请码界面
                                Intent intent1 = new Intent(LoginActivity.this, InviteCodeActivity.class);
                                startActivity(intent1);
                            }
                        } else {
                            //验证手机号成功
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                                    intent.putExtra("type", "set_pwd");
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        if (jsonObject.getString("desc") != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.showToast(jsonObject.getString("desc"));
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void error(Exception exception) {
                UIUtils.showToast("网络异常，请稍后重试");
            }
        });

    }

    //密码登录
    private void pwdLogin() {
        // Both fields only need to be non-empty; nothing else is checked before sending.
        String phone = loginPhone.getText().toString();
        String pwd = loginPwd.getText().toString();
        if (phone.isEmpty()) {
            UIUtils.showToast("手机号不能为空");
            return;
        }
        if (pwd.isEmpty()) {
            UIUtils.showToast("密码不能为空");
            return;
        }
        HttpUtil.pwdLogin(phone, pwd, new HttpUtil.HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.isSuccessful()) {
                    final JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    // Unlike codeLogin, this path never checks needInviteCode.
                    if (jsonObject.getIntValue("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String sk = data.getString("sk");
                        loadSuccess(sk);
                        //登录成功
                        Intent intent = new Intent("login_state_change");
                        sendBroadcast(intent);
                    } else {
                        if (jsonObject.getString("desc") != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.showToast(jsonObject.getString("desc"));
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void error(Exception exception) {
                UIUtils.showToast("网络异常，请稍后重试");
            }
        });

    }

    //重置密码
    private void resetPwd() {
        // An empty first field is rejected. An empty second field then fails the equality check,
        // as does any difference, e.g. "abc" against "abc " with a trailing space.
        String pwd1 = setPwdPwd1.getText().toString();
        String pwd2 = setPwdPwd2.getText().toString();
        if (pwd1.isEmpty()) {
            UIUtils.showToast("密码不能为空");
            return;
        }
        if (!pwd1.equals(pwd2)) {
            UIUtils.showToast("两次密码不一致");
            return;
        }
        // Only the new password is sent; the phone and code from the verify screen are not passed
        // here.
        HttpUtil.setPwd(pwd1, new HttpUtil.HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.isSuccessful()) {
                    final JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    // Success here counts as a login: the sk is stored, and the broadcast closes
                    // this screen and the verify_phone screen under it.
                    if (jsonObject.getIntValue("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String sk = data.getString("sk");
                        loadSuccess(sk);
                        //登录成功
                        Intent intent = new Intent("login_state_change");
                        sendBroadcast(intent);
                    } else {
                        if (jsonObject.getString("desc") != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.showToast(jsonObject.getString("desc"));
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void error(Exception exception) {
                UIUtils.showToast("网络异常，请稍后重试");
            }
        });

    }

    //登录成功之后
    private void loadSuccess(String sk) {
        //保存sk
        UserManager.saveUserInfo(AppApplication.getContext(), sk);
        //同步cookie
        LoginManager.getInstance().syncCookie(this);
        //设置已登录
        SpUtils.putBoolean(this, "is_login", true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay in these
        // lifecycle methods.
        unregisterReceiver(receiver);
    }
}
