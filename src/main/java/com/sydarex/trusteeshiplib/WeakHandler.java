package com.sydarex.trusteeshiplib;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, so posted work runs on the UI thread whichever thread posts it.
 */
public class WeakHandler extends Handler {

    public WeakHandler() {
        super(Looper.getMainLooper());
    }
}
