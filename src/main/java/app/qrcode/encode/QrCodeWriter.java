package app.qrcode.encode;

import com.welravel.base.qrcode.writes.WriterException;

import app.qrcode.BarcodeFormat;
import app.qrcode.EncodeHintType;

import java.util.Map;

/**
 * 二维码构造
 * This object renders a QR Code as a BitMatrix 2D array of greyscale values.
 *
 */
public final class QrCodeWriter implements QrWriter {

    /**
     * Scales the encoded matrix into the requested size and centres it. The output is never
     * smaller than the matrix plus the quiet zone on both sides, so the scale factor is at least
     * 1. For example, a 21x21 matrix with quiet zone 4 and a requested size of 0x0 gives a 29x29
     * output at scale 1.
     */
    public static BitMatrix toBitMatrix(MatrixSource code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        if (null == input) {
            throw new IllegalStateException();
        }

        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        int qrWidth = inputWidth + (quietZone * 2);
        int qrHeight = inputHeight + (quietZone * 2);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // The same factor is used on both axes so modules stay square. The smaller axis decides
        // it, and any leftover space becomes padding.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
        // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
        // handle all the padding from 100x100 (the actual QR) up to 200x160.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        // Integer division puts an odd leftover pixel on the right or bottom edge.
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the bytematrix
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                // Only cells equal to 1 are drawn. Every other value is left white.
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

    @Override
    public BitMatrix encode(
            String contents,
            BarcodeFormat format,
            int width,
            int height,
            Map<EncodeHintType, ?> hints)
        throws WriterException {

        // A null contents throws NullPointerException here rather than IllegalArgumentException.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is allowed and means "natural size", because toBitMatrix takes the larger of this
        // and the QR size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
                    height);
        }

        // Defaults used when no hints are given: error level L and a 4-module quiet zone.
        ErrorLevel errorLevel = ErrorLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // Hint values are read through toString(), so either the enum constant or its name
                // as a string works. An unknown name throws IllegalArgumentException.
                errorLevel = ErrorLevel.valueOf(hints.get(
                        EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // The margin may be an Integer or a numeric string. Anything else throws
                // NumberFormatException.
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        MatrixSource code = QrEncoder.encode(contents, errorLevel, hints);
        return toBitMatrix(code, width, height, quietZone);
    }
}
