/*
 * Models a group of frame entries as a three-level tree. The group extends CheckableGroup, adds a
 * group id and holds a list of frame entries, and each frame entry holds a list of color entries.
 * Frame entries carry names, source and thumbnail URLs, a publish time string and int codes for
 * angle, cut, device, class, business type, priority and a new flag. Getting from a group to its
 * colors means calling getSourceList, then getColorList on each entry, with a null check on each
 * list along the way.
 */
package com.welravel.arframe.android.net.model;

import app.poster.model.CheckableGroup;

import java.util.List;

public class FrameGroupListBean extends CheckableGroup {
    public int groupId;
    /**
     * Both accessors pass the same list object in and out without copying, so a caller holding the
     * returned list sees later changes and can alter the group's contents.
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
     * A frame entry repeats groupId as its own int, so a caller that regroups entries has to
     * update both values, since nothing here ties them together.
     */
    public static class SourceListBean {
        /**
         * The int code fields, such as angleType, cutType, deviceType and frameClass, have no
         * named values in this class; an unassigned one reads as 0, which cannot be told apart
         * from a real 0 code.
         */
        public int angleType;
        public int businessType;
        /**
         * This list is null until set, and iterating the result of getColorList directly throws
         * NullPointerException when no colors were given, so a missing list and an empty one must
         * be handled separately.
         */
        public List<ColorListBean> colorList;
        public int cutType;
        public int deviceType;
        public int frameClass;
        public int groupId;
        public int newFlag;
        public int priority;
        /**
         * The publish start time stays as raw text, so ordering entries by it needs parsing;
         * comparing the strings as text orders them correctly only if every value uses one
         * fixed-width format.
         */
        public String publishStartTime;
        public int sourceId;
        public String sourceName;
        /**
         * The source and thumbnail URLs are separate fields with no fallback between them, so a
         * null thumbnail is not replaced by the source URL here.
         */
        public String sourceUrl;
        public String thumbnailUrl;
        public String uniqueCode;

        public int getAngleType() {
            return angleType;
        }

        public int getBusinessType() {
            return businessType;
        }

        public List<ColorListBean> getColorList() {
            return colorList;
        }

        public int getCutType() {
            return cutType;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public int getFrameClass() {
            return frameClass;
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

        public void setAngleType(int angleType) {
            this.angleType = angleType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public void setColorList(List<ColorListBean> colorList) {
            this.colorList = colorList;
        }

        public void setCutType(int cutType) {
            this.cutType = cutType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setFrameClass(int frameClass) {
            this.frameClass = frameClass;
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


        /**
         * Color entries under a frame have the same fields as ColorGroupListBean.SourceListBean
         * and PaperGroupListBean.SourceListBean.ColorListBean but are a distinct type, so one
         * cannot be assigned to another without copying each field.
         */
        public static class ColorListBean {
            public int businessType;
            public String colorProportion;
            public String colour;
            public int drawType;
            /**
             * The start and end coordinates and the color proportion are strings, so turning them
             * into numbers, with whatever handling a bad value needs, is left to the caller.
             */
            public String endXCoordinate;
            public String endYCoordinate;
            /**
             * This groupId is a third independent copy, alongside the ones on the frame entry and
             * on the group.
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
             * Like every setter in this file, this one stores its argument unchecked, so a null
             * unique code is accepted.
             */
            public void setUniqueCode(String uniqueCode) {
                this.uniqueCode = uniqueCode;
            }
        }
    }
}
