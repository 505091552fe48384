package com.welravel.arframe.android.net.model;

/**
 * Answer of a login: whether the account was just created, its global id, and the server's message.
 */
public class LoginResultBean {
    public String newRegister;
    public String globalUserId;
    public String message;

    public String getNewRegister() {
        return this.newRegister;
    }

    public String getGlobalUserId() {
        return this.globalUserId;
    }

    public String getMessage() {
        return this.message;
    }

    public void setNewRegister(String newRegister) {
        this.newRegister = newRegister;
    }

    public void setGlobalUserId(String globalUserId) {
        this.globalUserId = globalUserId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
