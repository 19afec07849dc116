package com.fendetro.zanqian.views.tagviews;

/**
 * A tag on a wish picture: type 0 text, 1 place (StaticConstant.POST_TYPE_TAG / POST_TYPE_POI).
 * rawX/rawY is the label's position in the picture's drawing area; left tells on which side of its
 * dot the text sits.
 */
public class TagItem {
    private int type;
    private String name;
    private double x;
    private double y;
    private int rawX;
    private int rawY;
    private boolean left;
    private boolean slide;

    public TagItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public int getRawX() {
        return rawX;
    }

    public void setRawX(int rawX) {
        this.rawX = rawX;
    }

    public int getRawY() {
        return rawY;
    }

    public void setRawY(int rawY) {
        this.rawY = rawY;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isSlide() {
        return slide;
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }
}
