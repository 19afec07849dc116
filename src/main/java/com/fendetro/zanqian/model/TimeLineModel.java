package com.fendetro.zanqian.model;

import java.math.BigDecimal;

/**
 * One entry of a wish account's timeline. type is one of wish_start, deposit, red, reward,
 * withdraw, redeem, wish_stop; state (redeem only) 0 waiting, 2 in progress, 3 success, 4 failed.
 */
public class TimeLineModel {
    private String create_time;
    private String type;
    private BigDecimal money;
    private String note;
    private String nickname;
    private int state;

    public String getCreate_time() {
        return create_time;
    }

    public String getType() {
        return type;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public String getNote() {
        return note;
    }

    public String getNickname() {
        return nickname;
    }

    public int getState() {
        return state;
    }
}
