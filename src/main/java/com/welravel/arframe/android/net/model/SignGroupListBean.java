/*
 * Carries a sign group as plain mutable data: a group id and a list of source entries, each
 * holding ids, flags, text fields and an optional list of integer position rectangles. Its shape
 * matches the scene group bean field for field, yet every nested type is a separate class, so
 * objects of one cannot stand in for the other. Getters and setters only read or assign the public
 * fields, with no checks, copies or defaults.
 */
package com.welravel.arframe.android.net.model;

import app.poster.model.CheckableGroup;

import java.util.List;

public class SignGroupListBean extends CheckableGroup {
    public int groupId;
    /**
     * Stays null until assigned. setSourceList stores the list object itself, so changes the
     * caller later makes to it are visible through getSourceList.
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
     * Static, so entries can exist without an outer group object.
     */
    public static class SourceListBean {
        public int businessType;
        public int deviceType;
        /**
         * Independent of the outer groupId. Nothing keeps the two in step, and an unset value
         * reads as 0.
         */
        public int groupId;
        public int newFlag;
        public int priority;
        /**
         * Held exactly as given; this class never parses or checks its format.
         */
        public String publishStartTime;
        public int sourceId;
        public String sourceName;
        public String sourceUrl;
        public String thumbnailUrl;
        public String uniqueCode;
        /**
         * Null until set. Each element is one rectangle given by its top-left x and y plus its
         * width and height, with no check that the sizes are positive.
         */
        public List<SourceWorksPositionDTOListBean> sourceWorksPositionDTOList;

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

        public List<SourceWorksPositionDTOListBean> getSourceWorksPositionDTOList() {
            return sourceWorksPositionDTOList;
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

        public void setSourceWorksPositionDTOList(List<SourceWorksPositionDTOListBean> sourceWorksPositionDTOList) {
            this.sourceWorksPositionDTOList = sourceWorksPositionDTOList;
        }

        /**
         * Four plain ints that default to 0, so an unassigned rectangle reads as an empty one at
         * the origin.
         */
        public static class SourceWorksPositionDTOListBean {
            public int height;
            public int width;
            public int xcoordinate;
            public int ycoordinate;

            public int getHeight() {
                return height;
            }

            public int getWidth() {
                return width;
            }

            public int getXcoordinate() {
                return xcoordinate;
            }

            public int getYcoordinate() {
                return ycoordinate;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public void setXcoordinate(int xcoordinate) {
                this.xcoordinate = xcoordinate;
            }

            public void setYcoordinate(int ycoordinate) {
                this.ycoordinate = ycoordinate;
            }
        }
    }
}
