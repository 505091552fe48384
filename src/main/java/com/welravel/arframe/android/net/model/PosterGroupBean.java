/*
 * Describes a group of poster entries using public fields only, with no accessors. Each poster
 * carries names, URLs, int codes, a supportRatio string, one AdjustmentDTO holding six int image
 * settings, and a list of position details whose four corners are given as int x and y
 * coordinates.
 */
package com.welravel.arframe.android.net.model;

import java.util.ArrayList;

public class PosterGroupBean {
    public int groupId;
    public String groupName;
    /**
     * Declared as ArrayList rather than List, so assigning any other List implementation does not
     * compile.
     */
    public ArrayList<PosterBean> sourceList;

    public static class PosterBean {
        public int sourceId;
        public String sourceName;
        public int posterType;
        public int businessType;
        public String sourceUrl;
        public String thumbnailUrl;
        public String uniqueCode;
        public int deviceType;
        public int priority;
        public String supportRatio;
        public int suitUserType;
        public int newFlag;
        public AdjustmentDTO adjustmentDTO;
        public int groupId;
        public ArrayList<ArPosterSourcePositionDetailDTO> positionDetailDTOList;
    }

    public static class AdjustmentDTO {
        public int colorTemperature;
        public int brightness;
        public int saturation;
        public int contrastHue;
        public int contrastRatio;
        public int sharpening;
    }

    public static class ArPosterSourcePositionDetailDTO {
        public int id;
        public int sourceId;
        public float userPicZipRate;
        public String sourceType;
        public int userPicZipStyle;
        public int userPicRotateAngle;
        /**
         * The corners are listed left-up, left-down, right-down, right-up, going around the shape,
         * and nothing checks that they form a valid quadrilateral.
         */
        public int leftUpXCoordinate;
        public int leftUpYCoordinate;
        public int leftDownXCoordinate;
        public int leftDownYCoordinate;
        public int rightDownXCoordinate;
        public int rightDownYCoordinate;
        public int rightUpXCoordinate;
        public int rightUpYCoordinate;
    }
}
