package app.qrcode.encode;

import com.welravel.base.qrcode.writes.WriterException;

import app.qrcode.EncodeHintType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text into a QR code with ZXing's encoder, which picks the mode and smallest version that
 * fit. Hints are handed on under ZXing's hint names.
 */
public final class QrEncoder {

    private QrEncoder() {
    }

    public static MatrixSource encode(String contents, ErrorLevel errorLevel, Map<EncodeHintType, ?> hints)
            throws WriterException {
        Map<com.google.zxing.EncodeHintType, Object> zxingHints = null;
        if (hints != null) {
            zxingHints = new EnumMap<>(com.google.zxing.EncodeHintType.class);
            for (Map.Entry<EncodeHintType, ?> hint : hints.entrySet()) {
                Object value = hint.getValue();
                if (value instanceof ErrorLevel) {
                    value = ((ErrorLevel) value).toZxing();
                }
                zxingHints.put(hint.getKey().toZxing(), value);
            }
        }
        try {
            return new MatrixSource(com.google.zxing.qrcode.encoder.Encoder.encode(contents, errorLevel.toZxing(), zxingHints));
        } catch (com.google.zxing.WriterException e) {
            throw new WriterException(e);
        }
    }
}
