package com.belnelia.xbzsa.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a "get code" button: while it runs the button is disabled and shows the seconds
 * left; at the end it is enabled again with its own word back. It must be made on the main thread,
 * whose looper delivers the ticks.
 */
public class CountDownTimerUtil extends CountDownTimer {
    private Button button;
    private CharSequence word;

    public CountDownTimerUtil(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.word = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounded up, so the first tick of a 60 s timer shows 60s.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(word);
    }
}
