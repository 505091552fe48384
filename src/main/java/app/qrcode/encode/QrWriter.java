package app.qrcode.encode;

import com.welravel.base.qrcode.writes.WriterException;

import app.qrcode.BarcodeFormat;
import app.qrcode.EncodeHintType;

import java.util.Map;

/**
 * This interface should be implemented by classes that encode n-dimensional barcodes.
 */
public interface QrWriter {

    /**
     * Encode a barcode.
     *
     * @param contents The contents to encode in the barcode
     * @param format The barcode format to generate
     * @param width The preferred width in pixels
     * @param height The preferred height in pixels
     * @param hints Additional parameters to supply to the encoder
     */
    BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints)
            throws WriterException;

}
