package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welravel.base.qrcode.writes.WriterException;

import app.qrcode.encode.BitMatrix;
import app.qrcode.encode.ErrorLevel;
import app.qrcode.encode.QrCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Turns text into a QR code bitmap through QrCodeWriter.
 */
public final class BarcodeEncoder {

    private BarcodeEncoder() {
    }

    /**
     * Returns a square bitmap, black modules on white, at least size x size pixels (larger only
     * when the code has more modules than size). The text is encoded as UTF-8 with error level M.
     * noMargin drops the 4-module quiet zone, for codes drawn on a white area of their own.
     * Empty contents throw IllegalArgumentException; contents too long for any QR version throw
     * WriterException.
     */
    public static Bitmap createQrCode(String contents, int size, boolean noMargin) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorLevel.M);
        if (noMargin) {
            hints.put(EncodeHintType.MARGIN, 0);
        }
        BitMatrix matrix = new QrCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
