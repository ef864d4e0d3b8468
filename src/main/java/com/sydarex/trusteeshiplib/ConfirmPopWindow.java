/*
 * Confirmation popup with a title, a message, cancel and commit buttons, and an optional "show
 * again" toggle. Button clicks go to the listener passed at construction, with this popup as the
 * argument, so one listener can serve several popups and tell them apart with getTag. Clicking a
 * button does not dismiss the popup; the listener decides what happens. The popup is shown centred
 * with the window alpha set to 0.4.
 */
package com.sydarex.trusteeshiplib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmPopWindow extends CommonPopupWindow {
    private TextView mTvTitle;

    private TextView mTvContent;

    private TextView mTvCancel;

    private TextView mTvCommit;

    private LinearLayout llShowAgain;

    private ImageView ivShowAgain;

    /**
     * Starts true. Each tap on the toggle row flips it, and the checked icon shows while it is
     * false, so a ticked box means "don't show again".
     */
    private boolean showAgain = true;

    /**
     * Assigned after super() returns, but the click handlers from initView read it only at click
     * time, when it is already set.
     */
    private final OnBottomButtonClickListener mOnBottomButtonClickListener;

    private Object tag;

    public interface OnBottomButtonClickListener{
        void onClickCancel(ConfirmPopWindow confirmPopWindow);
        void onClickCommit(ConfirmPopWindow confirmPopWindow);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public ConfirmPopWindow(Activity activity, OnBottomButtonClickListener onBottomButtonClickListener) {
        super(activity, R.layout.pop_comfirm_layout);
        mOnBottomButtonClickListener=onBottomButtonClickListener;
    }

    /**
     * Runs inside the superclass constructor, so it only looks up views and attaches listeners.
     */
    @Override
    protected void initView() {
        mTvTitle= getContentView().findViewById(R.id.tv_title);

        mTvContent=getContentView().findViewById(R.id.tv_content);
        mTvCancel=getContentView().findViewById(R.id.tv_cancel);
        mTvCommit=getContentView().findViewById(R.id.tv_commit);

        llShowAgain = getContentView().findViewById(R.id.llShowAgain);
        ivShowAgain = getContentView().findViewById(R.id.ivShowAgain);

        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnBottomButtonClickListener.onClickCommit(ConfirmPopWindow.this);
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnBottomButtonClickListener.onClickCancel(ConfirmPopWindow.this);
            }
        });

        llShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgain = !showAgain;
                if (showAgain) {
                    ivShowAgain.setImageResource(R.drawable.icon_unchecked);
                } else {
                    ivShowAgain.setImageResource(R.drawable.icon_checked);
                }
            }
        });
    }

    /**
     * Leaves the title as the layout sets it and does not change the cancel button's visibility.
     */
    public void setUiData(String cancel, String commit, String content){
        mTvCancel.setText(cancel);
        mTvCommit.setText(commit);
        mTvContent.setText(content);
    }

    public void setUiData(String title, String cancel, String commit, String content){
        mTvTitle.setText(title);
        // A null cancel label hides the cancel button, which leaves a single commit button, for
        // example for a plain notice.
        if (cancel == null) {
            mTvCancel.setVisibility(View.GONE);
        } else {
            mTvCancel.setVisibility(View.VISIBLE);
            mTvCancel.setText(cancel);
        }
        mTvCommit.setText(commit);
        mTvContent.setText(content);
    }

    /**
     * The toggle row appears only after this call; until then its visibility is whatever the
     * layout sets.
     */
    public void setShowShowAgain() {
        llShowAgain.setVisibility(View.VISIBLE);
    }

    public void showAtLocation(View view) {
        // Centres the popup in the anchor's window with no offset and sets the window alpha to
        // 0.4.
        super.showAtLocation(view, Gravity.CENTER, 0, 0, 0.4f);
    }

    /**
     * Returns false once the user has ticked the box.
     */
    public boolean isShowAgain() {
        return showAgain;
    }
}
