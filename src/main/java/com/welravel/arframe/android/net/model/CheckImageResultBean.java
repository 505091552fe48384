/*
 * Wraps a single check result string that stays null until set; nothing here interprets its value.
 */
package com.welravel.arframe.android.net.model;

public class CheckImageResultBean {
    public String checkResult;

    public String getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }
}
