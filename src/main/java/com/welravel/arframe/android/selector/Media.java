package com.welravel.arframe.android.selector;

/**
 * Media entries of the local picker.
 */
public class Media {

    /**
     * One entry of the device's MediaStore: its row id, its MEDIA_TYPE (1 image, 3 video), its
     * content uri as text and its file path (may be null when the store gives none).
     */
    public static class MediaInfo {
        public int id;
        public int mediaType;
        public String uri;
        public String path;
    }
}
