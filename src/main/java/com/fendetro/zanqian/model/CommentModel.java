package com.fendetro.zanqian.model;

/**
 * A comment on a wish. to_wish_user is 0 for a comment on the wish itself; money is numeric text
 * (a reward's amount) or empty.
 */
public class CommentModel {
    private String from_headimgurl;
    private int from_wish_user;
    private String from_nickname;
    private String create_time;
    private String money;
    private String msg;
    private int to_wish_user;
    private String to_nickname;

    public String getFrom_headimgurl() {
        return from_headimgurl;
    }

    public int getFrom_wish_user() {
        return from_wish_user;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getMoney() {
        return money;
    }

    public String getMsg() {
        return msg;
    }

    public int getTo_wish_user() {
        return to_wish_user;
    }

    public String getTo_nickname() {
        return to_nickname;
    }
}
