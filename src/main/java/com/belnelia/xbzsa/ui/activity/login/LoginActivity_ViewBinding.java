/*
 * Binds the login screen's views to LoginActivity's fields, in the form ButterKnife uses, and
 * routes clicks on eight of them to its onViewClicked. The one-argument constructor binds against
 * the activity's decor view. The two-argument one looks up each id in the given root and fails if
 * a view is missing or has the wrong type. The view references kept here exist so that unbind can
 * detach their listeners; unbind clears both sides and may run only once.
 */
package com.belnelia.xbzsa.ui.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnelia.xbzsa.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields get filled. It is null after unbind, which is how a second unbind
     * is detected.
     */
    private LoginActivity target;

    /**
     * Each clickable view is kept so that unbind can remove the listener, which holds a reference
     * to the target.
     */
    private View loginCloseView;
    private View getCodeBtnView;
    private View loginLoginView;
    private View forgetPwdBtnView;
    private View loginPwdBtnView;
    private View pwdEyeView;
    private View shareLinkView;
    private View agreementLinkView;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // The decor view is the window's root, so any id in the activity's layout can be found
        // from it. setContentView must already have run, or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every id bound for clicks below is also bound as a field first. If a view is missing, the
     * field lookups throw before any listener is attached to a half-bound activity.
     */
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not of the named class.
        // The quoted text names the field in that error message.
        target.loginClose = Utils.findRequiredViewAsType(source, R.id.login_close, "field 'loginClose'", ImageView.class);
        target.tvLoginTitle = Utils.findRequiredViewAsType(source, R.id.tvLoginTitle, "field 'tvLoginTitle'", TextView.class);
        target.loginInfo = Utils.findRequiredViewAsType(source, R.id.login_info, "field 'loginInfo'", TextView.class);
        target.loginPhoneLayout = Utils.findRequiredViewAsType(source, R.id.login_phone_layout, "field 'loginPhoneLayout'", LinearLayout.class);
        target.loginPhone = Utils.findRequiredViewAsType(source, R.id.login_phone, "field 'loginPhone'", EditText.class);
        target.getCodeBtn = Utils.findRequiredViewAsType(source, R.id.getCodeBtn, "field 'getCodeBtn'", Button.class);
        target.loginCodeLayout = Utils.findRequiredViewAsType(source, R.id.login_code_layout, "field 'loginCodeLayout'", LinearLayout.class);
        target.loginCode = Utils.findRequiredViewAsType(source, R.id.login_code, "field 'loginCode'", EditText.class);
        target.loginPwdLayout = Utils.findRequiredViewAsType(source, R.id.login_pwd_layout, "field 'loginPwdLayout'", LinearLayout.class);
        target.loginPwd = Utils.findRequiredViewAsType(source, R.id.login_pwd, "field 'loginPwd'", EditText.class);
        target.loginLogin = Utils.findRequiredViewAsType(source, R.id.login_login, "field 'loginLogin'", Button.class);
        target.setPwdLayout = Utils.findRequiredViewAsType(source, R.id.set_pwd_layout, "field 'setPwdLayout'", LinearLayout.class);
        target.setPwdPwd1 = Utils.findRequiredViewAsType(source, R.id.set_pwd_pwd1, "field 'setPwdPwd1'", EditText.class);
        target.setPwdPwd2 = Utils.findRequiredViewAsType(source, R.id.set_pwd_pwd2, "field 'setPwdPwd2'", EditText.class);
        target.loginInfoLayout = Utils.findRequiredViewAsType(source, R.id.login_info_layout, "field 'loginInfoLayout'", LinearLayout.class);
        target.agreement_link = Utils.findRequiredViewAsType(source, R.id.agreement_link, "field 'agreement_link'", TextView.class);
        target.agreementLayout = Utils.findRequiredViewAsType(source, R.id.agreement_layout, "field 'agreementLayout'", LinearLayout.class);
        target.pwdEye = Utils.findRequiredViewAsType(source, R.id.pwd_eye, "field 'pwdEye'", ImageView.class);
        target.forgetPwdBtn = Utils.findRequiredViewAsType(source, R.id.forgetPwdBtn, "field 'forgetPwdBtn'", Button.class);
        target.loginPwdBtn = Utils.findRequiredViewAsType(source, R.id.login_pwd_btn, "field 'loginPwdBtn'", Button.class);
        target.share_link = Utils.findRequiredViewAsType(source, R.id.share_link, "field 'share_link'", TextView.class);
        // The click lookups find the same view instances already stored in the fields above, and
        // keep them in the *View fields.
        View view;
        view = Utils.findRequiredView(source, R.id.login_close, "method 'onViewClicked'");
        loginCloseView = view;
        // DebouncingOnClickListener ignores further clicks, on this listener or any other such
        // listener, until a message it posts re-enables them. As a result, a quick double tap
        // reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All eight bindings share one handler, which receives the clicked view so it can
                // tell them apart.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.getCodeBtn, "method 'onViewClicked'");
        getCodeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_login, "method 'onViewClicked'");
        loginLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.forgetPwdBtn, "method 'onViewClicked'");
        forgetPwdBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_pwd_btn, "method 'onViewClicked'");
        loginPwdBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.pwd_eye, "method 'onViewClicked'");
        pwdEyeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_link, "method 'onViewClicked'");
        shareLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.agreement_link, "method 'onViewClicked'");
        agreementLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying the target into a local lets the field be cleared first, so any later call sees
        // null and fails at the check below.
        LoginActivity target = this.target;
        // A second unbind throws here instead of dereferencing views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's view fields lets the views be collected even if the activity
        // object stays alive.
        target.loginClose = null;
        target.tvLoginTitle = null;
        target.loginInfo = null;
        target.loginPhoneLayout = null;
        target.loginPhone = null;
        target.getCodeBtn = null;
        target.loginCodeLayout = null;
        target.loginCode = null;
        target.loginPwdLayout = null;
        target.loginPwd = null;
        target.loginLogin = null;
        target.setPwdLayout = null;
        target.setPwdPwd1 = null;
        target.setPwdPwd2 = null;
        target.loginInfoLayout = null;
        target.agreement_link = null;
        target.agreementLayout = null;
        target.pwdEye = null;
        target.forgetPwdBtn = null;
        target.loginPwdBtn = null;
        target.share_link = null;

        // Removing each listener drops the captured target from the view tree, which would
        // otherwise keep the activity reachable.
        loginCloseView.setOnClickListener(null);
        loginCloseView = null;
        getCodeBtnView.setOnClickListener(null);
        getCodeBtnView = null;
        loginLoginView.setOnClickListener(null);
        loginLoginView = null;
        forgetPwdBtnView.setOnClickListener(null);
        forgetPwdBtnView = null;
        loginPwdBtnView.setOnClickListener(null);
        loginPwdBtnView = null;
        pwdEyeView.setOnClickListener(null);
        pwdEyeView = null;
        shareLinkView.setOnClickListener(null);
        shareLinkView = null;
        agreementLinkView.setOnClickListener(null);
        agreementLinkView = null;
    }
}
