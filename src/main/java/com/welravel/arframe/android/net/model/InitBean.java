/*
 * Holds five string settings: a CDN URL and URLs for the privacy agreement, QR image sharing,
 * short-link prefix and user service. Each is a public field with a matching pass-through getter
 * and setter.
 */
package com.welravel.arframe.android.net.model;

public class InitBean {
    /**
     * This cdnurl is separate from the one in AliKeyTokenBean, and nothing here keeps the two in
     * sync, so the calling code must pick which source it reads.
     */
    public String cdnurl;
    public String privacyAgreementUrl;
    public String qrImgShareUrl;
    public String shortUrlPrefix;
    public String userServiceUrl;

    public String getCdnurl() {
        return this.cdnurl;
    }

    public String getPrivacyAgreementUrl() {
        return this.privacyAgreementUrl;
    }

    public String getQrImgShareUrl() {
        return this.qrImgShareUrl;
    }

    public String getShortUrlPrefix() {
        return this.shortUrlPrefix;
    }

    public String getUserServiceUrl() {
        return this.userServiceUrl;
    }

    public void setCdnurl(String cdnurl) {
        this.cdnurl = cdnurl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    public void setQrImgShareUrl(String qrImgShareUrl) {
        this.qrImgShareUrl = qrImgShareUrl;
    }

    public void setShortUrlPrefix(String shortUrlPrefix) {
        this.shortUrlPrefix = shortUrlPrefix;
    }

    public void setUserServiceUrl(String userServiceUrl) {
        this.userServiceUrl = userServiceUrl;
    }
}
