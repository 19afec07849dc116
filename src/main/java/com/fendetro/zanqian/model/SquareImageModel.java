/*
 * Serializable holder for one image URL plus a wish id, used as the element type of SquareModel's
 * image list.
 */
package com.fendetro.zanqian.model;

import java.io.Serializable;

public class SquareImageModel implements Serializable {
    private String url;
    private int wish_id;

    /**
     * Only the URL is set here; wish_id stays 0 until setWish_id is called.
     */
    public SquareImageModel(String banner_img) {
        this.url = banner_img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWish_id() {
        return wish_id;
    }

    public void setWish_id(int wish_id) {
        this.wish_id = wish_id;
    }
}
