package app.qrcode;

/**
 * Barcode formats this app writes. Only QR codes are made (QrCodeWriter accepts nothing else).
 */
public enum BarcodeFormat {
    QR_CODE
}
