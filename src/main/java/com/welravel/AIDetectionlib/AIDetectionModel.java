/*
 * Shared static bitmap slots; hedScan stores its latest HED edge map in hedBitmap.
 */
package com.welravel.AIDetectionlib;

import android.graphics.Bitmap;

public class AIDetectionModel {

    public static Bitmap heatmapBitmap    = null;
    public static Bitmap heatmapResultBitmap = null;
    public static Bitmap hedBitmap                = null;

}
