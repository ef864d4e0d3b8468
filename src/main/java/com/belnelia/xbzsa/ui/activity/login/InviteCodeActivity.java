/*
 * Shows one text field for an invite code and closes itself when the user taps close, confirms
 * with the field empty, or the server accepts the code. A non-empty code goes through
 * HttpUtil.inviteCode. The success callback parses the JSON body with fastjson, then uses
 * runOnUiThread to either finish or show the server's desc message.
 */
package com.belnelia.xbzsa.ui.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.xbzsa.R;
import com.sydarex.trusteeshiplib.BaseActivity;
import com.belnelia.xbzsa.util.UIUtils;
import com.belnelia.xbzsa.util.http.HttpUtil;

import java.io.IOException;

import okhttp3.Response;

public class InviteCodeActivity extends BaseActivity {
    @BindView(R.id.invite_code)
    EditText inviteCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.invite_close, R.id.login_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.invite_close:
                finish();
                break;
            case R.id.login_login:
                String code = inviteCode.getText().toString();
                // An empty field skips the request and closes the screen, just like the close
                // button. Whitespace-only input is not empty, so it is sent as typed.
                if (code.isEmpty()) {
                    finish();
                } else {
                    //调接口
                    HttpUtil.inviteCode(code, new HttpUtil.HttpCallback() {
                        @Override
                        public void success(Response response) throws IOException {
                            if (response.isSuccessful()) {
                                // The body string is read once here. The object is final so that
                                // the Runnable below can still read desc from it after this method
                                // returns.
                                final JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                                // getIntValue gives 0 when "code" is missing, so such a body also
                                // closes the screen. Non-2xx replies leave the screen open with
                                // no message; a failed request toasts.
                                if (jsonObject.getIntValue("code") == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                } else {
                                    // A rejection without a desc string is dropped silently: the
                                    // user sees nothing and the screen stays open.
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
                break;
        }
    }
}
