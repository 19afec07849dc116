package com.fendetro.zanqian.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Money input "xx.xx": digits with at most one dot and two decimals. A dot typed first becomes
 * "0.", and no edit may leave a lone ".", which Float.parseFloat rejects.
 */
public class CashierInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (".".equals(result)) {
            return end > start ? "0." : dest.subSequence(dstart, dend);
        }
        return result.matches("\\d*(\\.\\d{0,2})?") ? null : dest.subSequence(dstart, dend);
    }
}
