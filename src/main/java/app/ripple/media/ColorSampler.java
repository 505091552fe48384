package app.ripple.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.imaging.ColorHelper;

/**
 * Holds the colours sampled from the latest cropped picture as "#rrggbb" strings. The crop
 * screens load the picture here before opening the compose screen, whose colour menus read
 * getColors().
 */
public class ColorSampler {

    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * Used when a picture cannot be read or yields no swatch, so the list is never empty after a
     * load.
     */
    public static final String FALLBACK_COLOR = "#000000";

    private static final int SAMPLE_SIZE = 200;

    private static final ColorSampler INSTANCE = new ColorSampler();

    private final List<String> colors = new ArrayList<>();

    public static ColorSampler getInstance() {
        return INSTANCE;
    }

    /**
     * Empty until the first load has finished.
     */
    public List<String> getColors() {
        return colors;
    }

    /**
     * Decodes a small copy of the picture, replaces the colour list and then calls back on the
     * main thread.
     */
    public void loadImage(String path, LoadCallback callback) {
        Bitmap bitmap = decodeSmall(path);
        if (bitmap == null) {
            setColors(new ArrayList<Integer>());
            deliver(callback);
            return;
        }
        ColorHelper.extractColors(bitmap, new ColorHelper.ColorListener() {
            @Override
            public void onColors(List<Integer> colorList) {
                setColors(colorList);
                deliver(callback);
            }
        });
    }

    private void setColors(List<Integer> colorList) {
        synchronized (colors) {
            colors.clear();
            for (Integer color : colorList) {
                colors.add(ColorHelper.colorToHex(color));
            }
            if (colors.isEmpty()) {
                colors.add(FALLBACK_COLOR);
            }
        }
    }

    private static void deliver(LoadCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(callback::onLoaded);
    }

    private static Bitmap decodeSmall(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= SAMPLE_SIZE && opts.outHeight / (sample * 2) >= SAMPLE_SIZE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
