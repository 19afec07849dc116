/*
 * TextView that rolls each digit toward its final value over one second. Each frame rebuilds the
 * text from realValue and turns each digit back by a step count that shrinks to zero. The last
 * frame shows realValue exactly.
 */
package com.fendetro.zanqian.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字滚动到实际金额的 TextView
 */
public class AnimTextView extends TextView {

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param animDigits 每一位要滚动的步数, 如 "654.21"
     * @param realValue  最后显示的金额, 如 "123.45"
     */
    public void setText(final String animDigits, final String realValue) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float left = (float) animation.getAnimatedValue();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < realValue.length(); i++) {
                    char c = realValue.charAt(i);
                    if (Character.isDigit(c) && i < animDigits.length() && Character.isDigit(animDigits.charAt(i))) {
                        // Example: animDigits digit 6 and real digit 1. At left 0.5, steps is 3
                        // and the digit shown is (1-3+10)%10 = 8. At left 0 it shows 1. Non-digits
                        // such as the dot, and positions past the end of animDigits, are copied
                        // unchanged.
                        int steps = Math.round((animDigits.charAt(i) - '0') * left);
                        c = (char) ('0' + (c - '0' - steps + 10) % 10);
                    }
                    sb.append(c);
                }
                setText(sb);
            }
        });
        animator.start();
    }
}
