/*
 * Holds one user's profile and login data. Because it is Serializable, CacheUtil can write the
 * logged-in user to the "appUser" file and read it back.
 */
package com.fendetro.zanqian.model;

import java.io.Serializable;

/**
 * The user: the logged-in one (cached as "appUser") or one of a list. The JSON keys are the field
 * names; user_from is 0 phone, 1 QQ, 2 WeChat, 3 Sina; sex is 0 unknown, 1 male, else female.
 */
public class UserModel implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding or
     * changing fields makes an earlier cached "appUser" unreadable, and CacheUtil.readObject then
     * gives null.
     */
    private int id;
    private String nickname;
    private String headimgurl;
    private String headimgurlHD;
    private int sex;
    private String country;
    private String province;
    private String city;
    /**
     * follow and fans are kept as text as they arrive, not as numbers.
     */
    private String follow;
    private String fans;
    private String tel;
    /**
     * pwd can be set but has no getter and is left out of toString.
     */
    private String pwd;
    private String token;
    private int user_from;
    /**
     * Set locally through setFollwed to flip the follow state on screen; nothing in this class
     * sends it anywhere.
     */
    private boolean isFollwed;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getHeadimgurlHD() {
        return headimgurlHD;
    }

    public int getSex() {
        return sex;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getFollow() {
        return follow;
    }

    public String getFans() {
        return fans;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_from() {
        return user_from;
    }

    public boolean isFollwed() {
        return isFollwed;
    }

    public void setFollwed(boolean follwed) {
        isFollwed = follwed;
    }

    @Override
    public String toString() {
        // Lists every field except pwd, with text fields in single quotes, e.g. "UserModel{id=5,
        // nickname='a', ...}".
        return "UserModel{id=" + id + ", nickname='" + nickname + "', headimgurl='" + headimgurl
                + "', headimgurlHD='" + headimgurlHD + "', sex=" + sex + ", country='" + country
                + "', province='" + province + "', city='" + city + "', follow='" + follow
                + "', fans='" + fans + "', tel='" + tel + "', token='" + token
                + "', user_from=" + user_from + ", isFollwed=" + isFollwed + "}";
    }
}
