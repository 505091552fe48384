/*
 * Holds version-update data as plain mutable fields, each reached either directly or through a
 * getter and setter that read or assign it with no checks.
 */
package com.welravel.arframe.android.net.model;

public class VersionUpdateBean {
    public String updateUrl;
    public int lastVersionCode;
    public String lastVersionDesc;
    /**
     * An int rather than a boolean. This class gives its values no meaning and stores whatever it
     * is given.
     */
    public int needUpgrade;
    public int updateLevel;
    /**
     * Kept as a String, so the size text is stored unparsed.
     */
    public String bundleSize;
    public String updateDesc;
    public int pushType;

    public String getBundleSize() {
        return bundleSize;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public String getLastVersionDesc() {
        return lastVersionDesc;
    }

    public int getNeedUpgrade() {
        return needUpgrade;
    }

    public int getPushType() {
        return pushType;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public int getUpdateLevel() {
        return updateLevel;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setBundleSize(String bundleSize) {
        this.bundleSize = bundleSize;
    }

    public void setLastVersionCode(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
    }

    public void setLastVersionDesc(String lastVersionDesc) {
        this.lastVersionDesc = lastVersionDesc;
    }

    public void setNeedUpgrade(int needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public void setUpdateLevel(int updateLevel) {
        this.updateLevel = updateLevel;
    }

    /**
     * The parameter is named downloadUrl, but its value is stored in updateUrl, which is what
     * getUpdateUrl returns.
     */
    public void setUpdateUrl(String downloadUrl) {
        this.updateUrl = downloadUrl;
    }
}
