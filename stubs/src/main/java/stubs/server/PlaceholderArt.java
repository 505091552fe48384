/*
 * Stand-in for the app's backend, storage and CDN (not part of the app): plain placeholder art
 * for the material catalogue (solid-colour PNGs, a poster's with its photo slot see-through,
 * frame-slice zips), the upgrade APK, and the CRC-64 that Aliyun OSS reports for a stored object.
 */
package stubs.server;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class PlaceholderArt {

    /** Slice names CropFrame.selectEdgePaths looks for, cutType 1 (eight slices). */
    static final String[] EIGHT_SLICES = {
            "left_up", "left_edge", "left_down", "down_edge", "right_down", "right_edge", "right_up", "up_edge"};
    /** Slice names for cutType 2 (four edges). */
    static final String[] FOUR_SLICES = {"up_edge", "left_edge", "down_edge", "right_edge"};

    private PlaceholderArt() {
    }

    /** A w x h PNG of one colour (0xRRGGBB). */
    static byte[] png(int w, int h, int rgb) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, w, h);
        } finally {
            g.dispose();
        }
        return write(img);
    }

    /**
     * A w x h PNG of one colour (0xRRGGBB) with a see-through window: the polygon of the x,y pairs
     * in window.
     */
    static byte[] pngWithWindow(int w, int h, int rgb, int[] window) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, w, h);
            Polygon hole = new Polygon();
            for (int i = 0; i + 1 < window.length; i += 2) {
                hole.addPoint(window[i], window[i + 1]);
            }
            g.setComposite(AlphaComposite.Clear);
            g.fillPolygon(hole);
        } finally {
            g.dispose();
        }
        return write(img);
    }

    private static byte[] write(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(img, "png", out)) {
                throw new IOException("no PNG writer");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * A frame zip: the slices sit in a folder named after the zip (ZipUtils unzips next to the zip,
     * and DownloadItem.prepareLocal looks for that folder), one PNG per slice name.
     */
    static byte[] frameZip(String folder, int cutType, int rgb) {
        String[] slices = cutType == 2 ? FOUR_SLICES : EIGHT_SLICES;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder + "/"));
            zip.closeEntry();
            for (String slice : slices) {
                int w;
                int h;
                if (slice.endsWith("_edge")) {
                    boolean horizontal = slice.startsWith("up") || slice.startsWith("down");
                    w = horizontal ? 96 : 48;
                    h = horizontal ? 48 : 96;
                } else {
                    w = 48;
                    h = 48;
                }
                zip.putNextEntry(new ZipEntry(folder + "/" + folder + "_" + slice + ".png"));
                zip.write(png(w, h, rgb));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** An APK-shaped zip, signed by no one: the app deletes it after the download. */
    static byte[] apk(String versionName, int versionCode) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/placeholder.txt"));
            zip.write(("placeholder package " + versionName + " (" + versionCode + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * The image scaled as OSS's "x-oss-process=image/resize,m_..,w_..,h_.." does (m_fixed: exactly
     * w x h; otherwise fit inside, keeping the aspect ratio). Null when the bytes are no image.
     */
    static byte[] resize(byte[] data, String process) {
        System.setProperty("java.awt.headless", "true");
        int w = -1;
        int h = -1;
        boolean fixed = false;
        for (String part : process.split(",")) {
            if (part.startsWith("w_")) {
                w = parsePositive(part.substring(2));
            } else if (part.startsWith("h_")) {
                h = parsePositive(part.substring(2));
            } else if (part.equals("m_fixed")) {
                fixed = true;
            }
        }
        try {
            BufferedImage src = ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (src == null || (w <= 0 && h <= 0)) {
                return null;
            }
            double sx = w > 0 ? (double) w / src.getWidth() : Double.MAX_VALUE;
            double sy = h > 0 ? (double) h / src.getHeight() : Double.MAX_VALUE;
            int tw;
            int th;
            if (fixed && w > 0 && h > 0) {
                tw = w;
                th = h;
            } else {
                double s = Math.min(sx, sy);
                tw = Math.max(1, (int) Math.round(src.getWidth() * s));
                th = Math.max(1, (int) Math.round(src.getHeight() * s));
            }
            boolean png = data.length > 3 && (data[1] & 0xff) == 'P' && (data[2] & 0xff) == 'N';
            BufferedImage dst = new BufferedImage(tw, th, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            try {
                g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(src, 0, 0, tw, th, null);
            } finally {
                g.dispose();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, png ? "png" : "jpg", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static int parsePositive(String s) {
        try {
            return Math.min(4096, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A stable, well saturated colour for a name. */
    static int colorFor(String seed) {
        float hue = ((seed.hashCode() & 0x7fffffff) % 360) / 360f;
        return Color.HSBtoRGB(hue, 0.55f, 0.85f) & 0xffffff;
    }

    /** Parses "#RRGGBB" (first entry of a comma list); falls back to colorFor(fallbackSeed). */
    static int parseColor(String colour, String fallbackSeed) {
        if (colour != null) {
            String c = colour.split(",")[0].trim();
            if (c.startsWith("#") && c.length() == 7) {
                try {
                    return Integer.parseInt(c.substring(1), 16);
                } catch (NumberFormatException ignored) {
                    // fall through
                }
            }
        }
        return colorFor(fallbackSeed);
    }

    private static final long[] CRC64_TABLE = new long[256];

    static {
        // CRC-64/XZ (ECMA-182 polynomial, reflected), the x-oss-hash-crc64ecma of Aliyun OSS.
        final long poly = 0xC96C5795D7870F42L;
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ poly : crc >>> 1;
            }
            CRC64_TABLE[i] = crc;
        }
    }

    static long crc64(byte[] data) {
        long crc = ~0L;
        for (byte b : data) {
            crc = CRC64_TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
