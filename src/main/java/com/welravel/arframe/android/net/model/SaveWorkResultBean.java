/*
 * Holds two sets of URL, width and height, one for the picture and one for the works, plus int
 * userId and id fields. Each value is exposed both as a public field and through a pass-through
 * getter and setter.
 */
package com.welravel.arframe.android.net.model;

public class SaveWorkResultBean {
    public int id;
    /**
     * Widths and heights are ints that stay 0 when never set, so a 0 dimension may mean the value
     * is missing; computing an aspect ratio needs a guard, since 1080 / 0 throws
     * ArithmeticException in int math.
     */
    public int pictureHeight;
    public String pictureUrl;
    public int pictureWidth;
    public int userId;
    public int worksHeight;
    public String worksUrl;
    public int worksWidth;

    public int getId() {
        return this.id;
    }

    public int getPictureHeight() {
        return this.pictureHeight;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public int getPictureWidth() {
        return this.pictureWidth;
    }

    public int getUserId() {
        return this.userId;
    }

    public int getWorksHeight() {
        return this.worksHeight;
    }

    public String getWorksUrl() {
        return this.worksUrl;
    }

    public int getWorksWidth() {
        return this.worksWidth;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPictureHeight(int pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setPictureWidth(int pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWorksHeight(int worksHeight) {
        this.worksHeight = worksHeight;
    }

    public void setWorksUrl(String worksUrl) {
        this.worksUrl = worksUrl;
    }

    public void setWorksWidth(int worksWidth) {
        this.worksWidth = worksWidth;
    }
}
