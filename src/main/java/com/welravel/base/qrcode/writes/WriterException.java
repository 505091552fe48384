package com.welravel.base.qrcode.writes;

/**
 * Thrown when a QR code can't be encoded, e.g. when the contents don't fit any QR version. It
 * carries ZXing's WriterException as its cause when ZXing raised it.
 */
public final class WriterException extends Exception {

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
