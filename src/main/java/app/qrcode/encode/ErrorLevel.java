package app.qrcode.encode;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * QR error correction levels, L (about 7% recovery) to H (about 30%), the same names as ZXing's.
 */
public enum ErrorLevel {
    L(ErrorCorrectionLevel.L),
    M(ErrorCorrectionLevel.M),
    Q(ErrorCorrectionLevel.Q),
    H(ErrorCorrectionLevel.H);

    private final ErrorCorrectionLevel zxingLevel;

    ErrorLevel(ErrorCorrectionLevel zxingLevel) {
        this.zxingLevel = zxingLevel;
    }

    public ErrorCorrectionLevel toZxing() {
        return zxingLevel;
    }
}
