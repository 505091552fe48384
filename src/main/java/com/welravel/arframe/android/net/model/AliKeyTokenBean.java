/*
 * Holds one response's worth of storage access settings as plain mutable state. It keeps a key id,
 * key secret, security token and expiration, plus bucket, endpoint, folder and URL strings, and an
 * int status code. Every field is public and also has a getter and setter that read or write that
 * same field with no checks, so both paths always see the same value. Nothing in the class
 * validates, parses or links one field to another.
 */
package com.welravel.arframe.android.net.model;

public class AliKeyTokenBean {
    public String accessKeyId;
    public String accessKeySecret;
    public String bucketAllUrl;
    public String bucketName;
    public String cdnurl;
    public String clientfolder;
    public String endPoint;
    /**
     * The expiration is kept as raw text that the class never parses or compares, so any check of
     * whether these credentials are still usable has to parse this string itself.
     */
    public String expiration;
    public String headUrlFolder;
    public String securityToken;
    /**
     * An int that is never assigned stays 0, so this field alone cannot tell a missing status from
     * an explicit 0.
     */
    public int statusCode;

    public String getAccessKeyId() {
        return this.accessKeyId;
    }

    public String getAccessKeySecret() {
        return this.accessKeySecret;
    }

    public String getBucketAllUrl() {
        return this.bucketAllUrl;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public String getCdnurl() {
        return this.cdnurl;
    }

    public String getClientfolder() {
        return this.clientfolder;
    }

    public String getEndPoint() {
        return this.endPoint;
    }

    public String getExpiration() {
        return this.expiration;
    }

    public String getHeadUrlFolder() {
        return this.headUrlFolder;
    }

    public String getSecurityToken() {
        return this.securityToken;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setBucketAllUrl(String bucketAllUrl) {
        this.bucketAllUrl = bucketAllUrl;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCdnurl(String cdnurl) {
        this.cdnurl = cdnurl;
    }

    public void setClientfolder(String clientfolder) {
        this.clientfolder = clientfolder;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setHeadUrlFolder(String headUrlFolder) {
        this.headUrlFolder = headUrlFolder;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
