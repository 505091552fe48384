/*
 * Holds two bitmaps and a two-element integer location array.
 */
package app.guide;

import android.graphics.Bitmap;

public class GuideImages {
    public Bitmap background;
    public Bitmap overlay;

    public int[] location=new int[2];
}
