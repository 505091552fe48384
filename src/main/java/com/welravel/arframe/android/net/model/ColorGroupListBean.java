/*
 * Models a group of color entries. The outer class adds a group id and a list of entries to
 * whatever state it inherits from CheckableGroup. Each nested entry carries a color string, a
 * proportion, start and end coordinates and several int codes. All fields are public and mirrored
 * by getters and setters that pass values straight through, so the class adds no checks or
 * defaults of its own. The nested entry has the same field names as the ColorListBean types inside
 * FrameGroupListBean and PaperGroupListBean, but the three are separate classes, so moving data
 * between them means copying field by field.
 */
package com.welravel.arframe.android.net.model;

import app.poster.model.CheckableGroup;

import java.util.List;

public class ColorGroupListBean extends CheckableGroup {
    public int groupId;
    /**
     * The getter returns, and the setter stores, this very list reference, so a list changed
     * through either one is changed inside the bean; the field is null until assigned.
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
     * Each entry also holds its own groupId, and nothing here keeps it equal to the enclosing
     * group's groupId.
     */
    public static class SourceListBean {
        public int businessType;
        /**
         * The proportion and the four coordinates are strings, not numbers, so callers must parse
         * them before any arithmetic; a null or non-numeric value only fails at that point, not
         * when stored here.
         */
        public String colorProportion;
        public String colour;
        public int drawType;
        public String endXCoordinate;
        public String endYCoordinate;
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

        public void setUniqueCode(String uniqueCode) {
            this.uniqueCode = uniqueCode;
        }
    }
}
