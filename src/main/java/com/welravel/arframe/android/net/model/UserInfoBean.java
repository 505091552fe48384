/*
 * Holds four public String fields, and each getter and setter only reads or writes its field
 * without checks, so any field may be null.
 */
package com.welravel.arframe.android.net.model;

/**
 * The signed-in user's profile as the server sends it and editUserInfo sends it back.
 */
public class UserInfoBean {
    public String userId;
    /**
     * Stored exactly as received, with no masking or formatting applied.
     */
    public String mobile;
    public String headUrl;
    public String nickName;

    public String getUserId() {
        return this.userId;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getHeadUrl() {
        return this.headUrl;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
