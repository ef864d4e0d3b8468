/*
 * Base class for popups. It inflates a layout, lets the subclass bind its views in initView, then
 * wraps the content in a focusable PopupWindow. The show methods set the host activity's window
 * alpha to the value they are given, and the dismiss listener sets it back to 1; both changes go
 * through a runnable posted on WeakHandler. initView runs inside this constructor, before any
 * subclass field is assigned.
 */
package com.sydarex.trusteeshiplib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class CommonPopupWindow {
    protected Activity mActivity;
    protected View contentView;
    protected PopupWindow mInstance;

    protected WeakHandler mHandler = new WeakHandler();

    public CommonPopupWindow(Activity activity, int layoutId, int width, int height) {
        this.mActivity=activity;
        contentView = LayoutInflater.from(mActivity).inflate(layoutId, null, false);

        // initView runs before mInstance exists, so it may use contentView but must not use
        // getPopupWindow().
        initView();

        // The last argument makes the popup focusable, so it receives key events such as back and
        // can be dismissed by them.
        mInstance = new PopupWindow(contentView, width, height, true);
        initWindow();
    }

    public CommonPopupWindow(Activity activity, int layoutId){
        this.mActivity=activity;
        contentView = LayoutInflater.from(mActivity).inflate(layoutId, null, false);

        initView();

        mInstance = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        initWindow();
    }

    public View getContentView(){
        return contentView;
    }

    protected abstract void initView();

    protected void initWindow(){
        mInstance.setOutsideTouchable(true);
        mInstance.setTouchable(true);
        mInstance.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(mActivity, 1f);
            }
        });
    }

    public PopupWindow getPopupWindow(){
        return mInstance;
    }

    public void showAsDropDown(View anchor,int xoff,int yoff, float alpha){
        mInstance.showAsDropDown(anchor,xoff,yoff);
        darkenBackgroud(mActivity,alpha);
    }

    public void showAtLocation(View view,int gravity, int x, int y, float alpha) {
        mInstance.showAtLocation(view,gravity,x,y);
        darkenBackgroud(mActivity,alpha);
    }

    /**
     * 设置屏幕背景的透明度
     * @param alpha 0.0~1.0
     */
    private void darkenBackgroud(final Activity activity,final Float alpha){
        // Posting defers the window change until the handler runs it. The alpha is written into
        // the window attributes with FLAG_DIM_BEHIND added. For example, 0.4 from ConfirmPopWindow
        // fades the activity, and 1 on dismiss restores full opacity.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = alpha;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);
            }
        });
    }
}
