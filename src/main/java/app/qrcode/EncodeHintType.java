package app.qrcode;

/**
 * Encoding hints understood by QrCodeWriter and QrEncoder. Each one names the ZXing hint of the
 * same name, which QrEncoder hands the value on to.
 */
public enum EncodeHintType {
    /** ErrorLevel (or its name) for the QR error correction. */
    ERROR_CORRECTION,
    /** Character set of the contents, e.g. "UTF-8". */
    CHARACTER_SET,
    /** Quiet zone in modules, an Integer or numeric string. */
    MARGIN;

    public com.google.zxing.EncodeHintType toZxing() {
        return com.google.zxing.EncodeHintType.valueOf(name());
    }
}
