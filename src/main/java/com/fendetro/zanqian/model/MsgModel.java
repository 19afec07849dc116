package com.fendetro.zanqian.model;

/**
 * A message or a notice. type: 0 follow, 1 cheer, 2 reward, 3 comment; hidemsg is the wish id the
 * message is about; userid the user who caused it.
 */
public class MsgModel {
    private String msg;
    private int type;
    private String hidemsg;
    private String headimgurl;
    private int userid;
    private String nickname;
    private String cdate;
    private String title;

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    public String getHidemsg() {
        return hidemsg;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCdate() {
        return cdate;
    }

    public String getTitle() {
        return title;
    }
}
