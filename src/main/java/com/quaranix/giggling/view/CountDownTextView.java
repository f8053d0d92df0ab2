/*
 * Turns the view into a timed lock. start disables it and shows the remaining whole seconds from a
 * CountDownTimer that ticks every second. On finish it restores the text it had before the first
 * start and enables itself again, and leaving the window cancels the timer.
 */
package com.quaranix.giggling.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "send code" button: after start() it counts the seconds down and can't be tapped until the
 * time is over, then shows its own text again.
 */
public class CountDownTextView extends AppCompatTextView {
    private long countDownMillis = 60000;
    private CharSequence idleText;
    private CountDownTimer timer;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getCountDownMillis() {
        return countDownMillis;
    }

    public void setCountDownMillis(long countDownMillis) {
        this.countDownMillis = countDownMillis;
    }

    public void start() {
        if (timer != null) timer.cancel();
        // Saved only once, so a restart in the middle of a countdown keeps the original text
        // instead of a seconds label.
        if (idleText == null) idleText = getText();
        setEnabled(false);
        timer = new CountDownTimer(countDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59400 ms left shows "60s", and 1 ms left shows "1s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText(idleText);
                setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After this cancel, onFinish never runs, so the view stays disabled with the last seconds
        // text.
        if (timer != null) timer.cancel();
        super.onDetachedFromWindow();
    }
}
