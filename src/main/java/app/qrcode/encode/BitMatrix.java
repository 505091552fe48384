package app.qrcode.encode;

/**
 * Two-dimensional grid of on/off pixels, all off when created; backed by ZXing's BitMatrix.
 */
public final class BitMatrix {
    private final com.google.zxing.common.BitMatrix matrix;

    public BitMatrix(int width, int height) {
        matrix = new com.google.zxing.common.BitMatrix(width, height);
    }

    /** Turns on the width x height block whose top-left pixel is (left, top). */
    public void setRegion(int left, int top, int width, int height) {
        matrix.setRegion(left, top, width, height);
    }

    /** True when pixel (x, y) is on. */
    public boolean get(int x, int y) {
        return matrix.get(x, y);
    }

    public int getWidth() {
        return matrix.getWidth();
    }

    public int getHeight() {
        return matrix.getHeight();
    }
}
