/*
 * Connects InviteCodeActivity to its views. It assigns the invite_code EditText to the activity's
 * field and sets click listeners on the close and confirm views. Both listeners pass the clicked
 * view to onViewClicked, which switches on its id.
 */
package com.belnelia.xbzsa.ui.activity.login;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnelia.xbzsa.R;

public class InviteCodeActivity_ViewBinding implements Unbinder {
    private InviteCodeActivity target;

    private View inviteCloseView;
    private View loginLoginView;

    public InviteCodeActivity_ViewBinding(InviteCodeActivity target) {
        // Searches from the window's decor view, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    public InviteCodeActivity_ViewBinding(final InviteCodeActivity target, View source) {
        this.target = target;

        target.inviteCode = Utils.findRequiredViewAsType(source, R.id.invite_code, "field 'inviteCode'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.invite_close, "method 'onViewClicked'");
        inviteCloseView = view;
        // Ignores a click that arrives before the main thread has handled the previous one.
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
    }

    @Override
    public void unbind() {
        InviteCodeActivity target = this.target;
        // A second unbind throws because target is nulled here. The views are kept in fields only
        // so that their listeners can be cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inviteCode = null;

        inviteCloseView.setOnClickListener(null);
        inviteCloseView = null;
        loginLoginView.setOnClickListener(null);
        loginLoginView = null;
    }
}
