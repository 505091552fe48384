/*
 * Gathers the state of one crop session: several bitmaps plus a thumbnail array, the output width,
 * height and scale, and the chosen frame, colors, card paper and signet placement. It also holds
 * the mode and color index, area and scale data, and zoom limits. Every field is public and
 * mutable, with no logic binding them together.
 */
package app.poster.model;

import android.graphics.Bitmap;

import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.model.CropCardPaper;
import com.welravel.arframe.android.model.CropColor;
import com.welravel.arframe.android.model.CropFrame;
import com.welravel.arframe.android.model.CropScale;

public class CropSettings {

    public Bitmap previewBitmap;
    public Bitmap originalBitmap;
    public Bitmap cropBitmap;
    public Bitmap resultBitmap;

    public Bitmap[] thumbnails;

    public int width;
    public int height;
    public float scale;

    public CropFrame frame;
    public CropColor color;
    public CropColor shadowColor;
    public CropCardPaper cardPaper;

    public SignetPlacement signet;

    public int mode;
    public int colorIndex;

    public CropAreaData areaData;
    public CropScale cropScale;

    public float minZoom = 25.0f;
    public float maxZoom = 25.0f;
}
