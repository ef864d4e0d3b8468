package com.sydarex.trusteeshiplib;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Progress ring with its percentage, shown over a dimmed screen (e.g. while a download runs).
 */
public class ProgressResultPopupWindow extends CommonPopupWindow {
    private CircleProgressBarView mProgressView;

    private TextView mTvProgress;

    /**
     * @param cancelable whether a touch outside or Back closes the window
     */
    public ProgressResultPopupWindow(Activity activity, boolean cancelable) {
        super(activity, R.layout.pop_progress_result_layout);
        mInstance.setOutsideTouchable(cancelable);
        mInstance.setFocusable(cancelable);
    }

    @Override
    protected void initView() {
        mProgressView = getContentView().findViewById(R.id.progressView);
        mTvProgress = getContentView().findViewById(R.id.tvProgress);
    }

    public void showAtLocation(View view, int gravity, int x, int y) {
        super.showAtLocation(view, gravity, x, y, 0.4f);
    }

    /**
     * @param progress percent, 0..100
     */
    public void updateProgress(int progress) {
        mProgressView.setPercentage(progress);
        mTvProgress.setText(progress + "%");
    }

    public void dismiss() {
        mInstance.dismiss();
    }
}
