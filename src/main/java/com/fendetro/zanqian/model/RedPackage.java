package com.fendetro.zanqian.model;

/**
 * A red packet or coupon. type 1 新手红包, 2 加息券, else 随即红包; time_cycle 1 day, 2 week, else
 * month; use_state 0 unused; desc is Base64. expanded is only the list row's state.
 */
public class RedPackage {
    private double money;
    private double lower_limit;
    private int type;
    private String desc;
    private int time_num;
    private int time_cycle;
    private int use_state;
    private String name;
    private int user_red_id;
    private boolean expanded;

    public double getMoney() {
        return money;
    }

    public double getLower_limit() {
        return lower_limit;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public int getTime_num() {
        return time_num;
    }

    public int getTime_cycle() {
        return time_cycle;
    }

    public int getUse_state() {
        return use_state;
    }

    public String getName() {
        return name;
    }

    public int getUser_red_id() {
        return user_red_id;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
