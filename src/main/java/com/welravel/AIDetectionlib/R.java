package com.welravel.AIDetectionlib;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int civAutoScanEnable = 2130903166;
        public static final int civGuideLineColor = 2130903167;
        public static final int civGuideLineWidth = 2130903168;
        public static final int civLineColor = 2130903169;
        public static final int civLineWidth = 2130903170;
        public static final int civMagnifierCrossColor = 2130903171;
        public static final int civMaskAlpha = 2130903172;
        public static final int civPointColor = 2130903173;
        public static final int civPointFillAlpha = 2130903174;
        public static final int civPointFillColor = 2130903175;
        public static final int civPointWidth = 2130903176;
        public static final int civShowEdgeMidPoint = 2130903177;
        public static final int civShowGuideLine = 2130903178;
        public static final int civShowMagnifier = 2130903179;


        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689501;

        private string() {
        }
    }

    public static final class styleable {
        public static final int DetectionImageView_civAutoScanEnable = 0;
        public static final int DetectionImageView_civGuideLineColor = 1;
        public static final int DetectionImageView_civGuideLineWidth = 2;
        public static final int DetectionImageView_civLineColor = 3;
        public static final int DetectionImageView_civLineWidth = 4;
        public static final int DetectionImageView_civMagnifierCrossColor = 5;
        public static final int DetectionImageView_civMaskAlpha = 6;
        public static final int DetectionImageView_civPointColor = 7;
        public static final int DetectionImageView_civPointFillAlpha = 8;
        public static final int DetectionImageView_civPointFillColor = 9;
        public static final int DetectionImageView_civPointWidth = 10;
        public static final int DetectionImageView_civShowEdgeMidPoint = 11;
        public static final int DetectionImageView_civShowGuideLine = 12;
        public static final int DetectionImageView_civShowMagnifier = 13;
        public static final int[] DetectionImageView = new int[]{
                R.attr.civAutoScanEnable,
                R.attr.civGuideLineColor,
                R.attr.civGuideLineWidth,
                R.attr.civLineColor,
                R.attr.civLineWidth,
                R.attr.civMagnifierCrossColor,
                R.attr.civMaskAlpha,
                R.attr.civPointColor,
                R.attr.civPointFillAlpha,
                R.attr.civPointFillColor,
                R.attr.civPointWidth,
                R.attr.civShowEdgeMidPoint,
                R.attr.civShowGuideLine,
                R.attr.civShowMagnifier
        };

        private styleable() {
        }
    }
}
