/*
 * Converts colour ints to "#rrggbb" strings, builds a default crop colour from the first colour in
 * a shared sampler, and replaces the alpha byte of a colour. It also pulls up to five swatch
 * colours from a bitmap and hands them to a listener later. The methods share no state.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.Nullable;

import com.welravel.arframe.android.model.CropColor;

import app.ripple.media.ColorSampler;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.List;

public class ColorHelper {

    /**
     * Each channel becomes lowercase hex padded to two digits, and alpha is dropped: 0xFF0A10FF
     * gives "0a", "10" and "ff", so the result is "#0a10ff".
     */
    public static String colorToHex(int color) {
        StringBuffer normIntToColor = new StringBuffer();
        String R = Integer.toHexString(Color.red(color));
        String G = Integer.toHexString(Color.green(color));
        String B = Integer.toHexString(Color.blue(color));
        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;
        normIntToColor.append("#").append(R).append(G).append(B);
        return normIntToColor.toString();
    }


    /**
     * 默认剪裁颜色
     */
    public static CropColor createDefaultCropColor() {
        ColorSampler colorSampler = ColorSampler.getInstance();
        CropColor blackCropColor = new CropColor();
        // The sampler's list needs at least one entry, and that entry must be a string
        // Color.parseColor accepts, or this throws.
        blackCropColor.colour = (String) colorSampler.getColors().get(0);
        blackCropColor.thumbnailResId = 0;
        blackCropColor.colors = new int[]{Color.parseColor(blackCropColor.colour)};
        blackCropColor.drawType = 3;
        blackCropColor.startXCoordinate = "0.00";
        blackCropColor.startYCoordinate = "0.00";
        blackCropColor.endXCoordinate = "1.00";
        blackCropColor.endYCoordinate = "1.00";
        return blackCropColor;
    }

    public static int applyAlpha(float alpha, int color) {
        // Alpha is scaled to 0..255, truncated and clamped, then placed over the low 24 bits: 0.5
        // gives 127, so 0x123456 becomes 0x7F123456, and 1.2 gives 306, clamped to 255.
        return (Math.min(255, Math.max(0, (int) (alpha * 255))) << 24) + (color & 0x00FFFFFF);
    }

    public static void extractColors(Bitmap bitmap, ColorListener colorListener) {
        // Generating with a listener runs in the background, so this returns before any colour is
        // known and results arrive only in onGenerated.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@Nullable Palette palette) {
                List<Integer> colorList = new ArrayList<>();
                if (null == palette) {
                    if (null != colorListener) {
                        colorListener.onColors(colorList);
                    }
                    return;
                }
                // Swatches are added in a fixed order and absent ones are skipped, so the list
                // holds zero to five colours and an index does not identify a swatch kind; a null
                // palette yields an empty list.
                if (null != palette.getVibrantSwatch()) {
                    colorList.add(palette.getVibrantSwatch().getRgb());
                }
                if (null != palette.getLightVibrantSwatch()) {
                    colorList.add(palette.getLightVibrantSwatch().getRgb());
                }
                if (null != palette.getDarkVibrantSwatch()) {
                    colorList.add(palette.getDarkVibrantSwatch().getRgb());
                }
                if (null != palette.getLightMutedSwatch()) {
                    colorList.add(palette.getLightMutedSwatch().getRgb());
                }
                if (null != palette.getMutedSwatch()) {
                    colorList.add(palette.getMutedSwatch().getRgb());
                }
                if (null != colorListener) {
                    colorListener.onColors(colorList);
                }

            }
        });
    }

    public interface ColorListener {
        void onColors(List<Integer> colorList);
    }


}
