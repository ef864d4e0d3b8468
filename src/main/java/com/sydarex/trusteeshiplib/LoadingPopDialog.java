/*
 * Loading dialog that uses the NobackDialog theme and inflates the loading layout in onCreate.
 */
package com.sydarex.trusteeshiplib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

public class LoadingPopDialog extends Dialog {
    private final Context mContext;

    public LoadingPopDialog(Context context) {
        this(context, R.style.NobackDialog);
    }

    public LoadingPopDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog are ignored, but the back key still cancels it, so the dialog
        // can close without the caller hiding it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);

        this.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_loading_layout, null));
    }
}
