package com.fendetro.zanqian.model;

/**
 * An activity card of the square; act_url is the page it opens.
 */
public class SquareActModel {
    private String banner_img;
    private int id;
    private String title;
    private String act_url;

    public String getBanner_img() {
        return banner_img;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAct_url() {
        return act_url;
    }
}
