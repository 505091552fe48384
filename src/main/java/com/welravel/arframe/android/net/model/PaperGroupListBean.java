/*
 * Models a group of paper entries in three levels. The group extends CheckableGroup and adds a
 * group id and a list of paper entries, and each paper entry carries its own list of color
 * entries. A paper entry has a paper type, device and business type codes, a priority, a new flag,
 * a name, source and thumbnail URLs and a publish time string. The layout matches
 * FrameGroupListBean except that paper entries have paperType where frame entries have angleType,
 * cutType and frameClass. All accessors simply read or write the public fields.
 */
package com.welravel.arframe.android.net.model;

import app.poster.model.CheckableGroup;

import java.util.List;

public class PaperGroupListBean extends CheckableGroup {
    public int groupId;
    /**
     * The getter and setter share this list reference with the caller rather than copying it, and
     * it is null until set, so callers should check it before iterating.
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
     * Paper entries and frame entries are different nested classes even though most of their
     * fields match, so code written for one cannot accept the other without a conversion or copy.
     */
    public static class SourceListBean {
        public int businessType;
        /**
         * A null color list and an empty one are different states that the class does not
         * reconcile, so a loop over getColorList needs a null check.
         */
        public List<ColorListBean> colorList;
        public int deviceType;
        /**
         * This groupId is stored per entry and is neither derived from nor checked against the
         * containing group.
         */
        public int groupId;
        public int newFlag;
        /**
         * paperType and the other int codes have no named values in this class, and an unset one
         * reads as 0.
         */
        public int paperType;
        public int priority;
        /**
         * The publish start time is a raw string, so any date comparison must parse it first.
         */
        public String publishStartTime;
        public int sourceId;
        public String sourceName;
        /**
         * The source and thumbnail URLs are independent strings, and either may be null without
         * affecting the other.
         */
        public String sourceUrl;
        public String thumbnailUrl;
        public String uniqueCode;

        public int getBusinessType() {
            return businessType;
        }

        public List<ColorListBean> getColorList() {
            return colorList;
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

        public int getPaperType() {
            return paperType;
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

        public void setColorList(List<ColorListBean> colorList) {
            this.colorList = colorList;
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

        public void setPaperType(int paperType) {
            this.paperType = paperType;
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

        /**
         * Has the same fields as the color entry types in ColorGroupListBean and
         * FrameGroupListBean but is a separate class, so code that handles all of them needs a
         * common conversion.
         */
        public static class ColorListBean {
            public int businessType;
            /**
             * The proportion and coordinates arrive as strings. For example, a startXCoordinate of
             * "12.5" must go through Float.parseFloat before use, and a null or blank value throws
             * at that call, not when it is stored here.
             */
            public String colorProportion;
            public String colour;
            public int drawType;
            public String endXCoordinate;
            public String endYCoordinate;
            /**
             * Another per-entry groupId, kept apart from the ones on the paper entry and the
             * group.
             */
            public int groupId;
            public int newFlag;
            public int priority;
            public String publishStartTime;
            public int sourceId;
            public String sourceName;
            public String startXCoordinate;
            public String startYCoordinate;
            public String uniqueCode;

            public int getBusinessType() {
                return businessType;
            }

            public String getColorProportion() {
                return colorProportion;
            }

            public String getColour() {
                return colour;
            }

            public int getDrawType() {
                return drawType;
            }

            public String getEndXCoordinate() {
                return endXCoordinate;
            }

            public String getEndYCoordinate() {
                return endYCoordinate;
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

            public String getStartXCoordinate() {
                return startXCoordinate;
            }

            public String getStartYCoordinate() {
                return startYCoordinate;
            }

            public String getUniqueCode() {
                return uniqueCode;
            }

            public void setBusinessType(int businessType) {
                this.businessType = businessType;
            }

            public void setColorProportion(String colorProportion) {
                this.colorProportion = colorProportion;
            }

            public void setColour(String colour) {
                this.colour = colour;
            }

            public void setDrawType(int drawType) {
                this.drawType = drawType;
            }

            public void setEndXCoordinate(String endXCoordinate) {
                this.endXCoordinate = endXCoordinate;
            }

            public void setEndYCoordinate(String endYCoordinate) {
                this.endYCoordinate = endYCoordinate;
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

            public void setStartXCoordinate(String startXCoordinate) {
                this.startXCoordinate = startXCoordinate;
            }

            public void setStartYCoordinate(String startYCoordinate) {
                this.startYCoordinate = startYCoordinate;
            }

            /**
             * Stores its argument unchanged, like every setter in this file, so duplicate unique
             * codes across entries are not detected here.
             */
            public void setUniqueCode(String uniqueCode) {
                this.uniqueCode = uniqueCode;
            }
        }
    }
}
