package app.qrcode.encode;

/**
 * Read-only view of the module grid ZXing's encoder produced: get(x, y) is 1 for a dark module and
 * 0 for a light one.
 */
public final class ByteMatrix {
    private final com.google.zxing.qrcode.encoder.ByteMatrix matrix;

    public ByteMatrix(com.google.zxing.qrcode.encoder.ByteMatrix matrix) {
        this.matrix = matrix;
    }

    public int getWidth() {
        return matrix.getWidth();
    }

    public int getHeight() {
        return matrix.getHeight();
    }

    public byte get(int x, int y) {
        return matrix.get(x, y);
    }
}
