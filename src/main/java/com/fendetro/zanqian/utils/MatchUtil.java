package com.fendetro.zanqian.utils;

public class MatchUtil {

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean MatchTel(String tel) {
        return tel.matches("1[3-9]\\d{9}");
    }
}
