/*
 * Holds a wall group as plain mutable data: a group id and a list of source entries, each with
 * ids, flags and text fields. Unlike the scene and sign group beans, its entries carry no list of
 * position rectangles. The fields are public, and the getters and setters read or assign them
 * directly with no validation.
 */
package com.welravel.arframe.android.net.model;

import app.poster.model.CheckableGroup;

import java.util.List;

public class WallGroupListBean extends CheckableGroup {
    public int groupId;
    /**
     * Null until assigned. The setter keeps the given list reference rather than a copy.
     */
    public List<SourceListBean> sourceList;

    public int getGroupId() {
        return groupId;
    }

    public List<SourceListBean> getSourceList() {
        return sourceList;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setSourceList(List<SourceListBean> sourceList) {
        this.sourceList = sourceList;
    }

    /**
     * A static nested class distinct from the same-named classes in the other group beans, so an
     * entry from one cannot be added to another's list without building a new object.
     */
    public static class SourceListBean {
        public int businessType;
        public int deviceType;
        /**
         * Separate from the outer groupId; nothing here keeps them in step.
         */
        public int groupId;
        public int newFlag;
        /**
         * Ints default to 0 when not assigned, so an unset priority reads as 0 rather than as
         * missing.
         */
        public int priority;
        /**
         * Stored as an unparsed String.
         */
        public String publishStartTime;
        public int sourceId;
        public String sourceName;
        public String sourceUrl;
        public String thumbnailUrl;
        public String uniqueCode;

        public int getBusinessType() {
            return businessType;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getNewFlag() {
            return newFlag;
        }

        public int getPriority() {
            return priority;
        }

        public String getPublishStartTime() {
            return publishStartTime;
        }

        public int getSourceId() {
            return sourceId;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getSourceUrl() {
            return sourceUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getUniqueCode() {
            return uniqueCode;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setNewFlag(int newFlag) {
            this.newFlag = newFlag;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setPublishStartTime(String publishStartTime) {
            this.publishStartTime = publishStartTime;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public void setSourceName(String sourceName) {
            this.sourceName = sourceName;
        }

        public void setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public void setUniqueCode(String uniqueCode) {
            this.uniqueCode = uniqueCode;
        }
    }
}
