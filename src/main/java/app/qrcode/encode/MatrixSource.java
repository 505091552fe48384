package app.qrcode.encode;

import com.google.zxing.qrcode.encoder.QRCode;

/**
 * An encoded QR code, as returned by QrEncoder. getMatrix gives its module grid, or null when the
 * code holds none.
 */
public final class MatrixSource {
    private final QRCode code;

    public MatrixSource(QRCode code) {
        this.code = code;
    }

    public ByteMatrix getMatrix() {
        com.google.zxing.qrcode.encoder.ByteMatrix matrix = code.getMatrix();
        return matrix == null ? null : new ByteMatrix(matrix);
    }
}
