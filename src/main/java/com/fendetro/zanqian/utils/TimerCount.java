package com.fendetro.zanqian.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Get-code countdown: the button is disabled and shows the seconds left, then offers a resend.
 */
public class TimerCount extends CountDownTimer {
    private TextView button;

    public TimerCount(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("重新获取");
    }
}
