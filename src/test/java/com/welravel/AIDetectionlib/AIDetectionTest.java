/*
 * Checks the native detection and image calls under Robolectric's native graphics. Each test draws
 * known shapes onto solid bitmaps and compares output pixels or found corners with the drawn
 * geometry. The detectors and context are static fields of AIDetection, so the teardown clears
 * them after every test. Only the last test builds detectors; the others call AIDetection's static
 * methods without building them.
 */
package com.welravel.AIDetectionlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.crop.overlay.GeometryUtils;

/**
 * The native AIDetection library (target/native/libAIDetection.so, built by build/native.sh) on
 * Robolectric's bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AIDetectionTest {

    @After
    public void dropDetectors() {
        // These statics outlive a test within one run. Clearing them keeps one test's built
        // detectors and context from reaching the next.
        AIDetection.sAIHedDetector = null;
        AIDetection.sAIHeadMapDetector = null;
        AIDetection.detectionContext = null;
    }

    private static Bitmap filled(int width, int height, int color) {
        // ARGB_8888 makes pixels compare as full 32-bit colors against the Color constants.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void fill(Canvas canvas, int color, Point... corners) {
        Path path = new Path();
        // Corners are joined in the given order and the path is closed, so the caller's order
        // decides the outline's shape.
        path.moveTo(corners[0].x, corners[0].y);
        for (int i = 1; i < corners.length; i++) {
            path.lineTo(corners[i].x, corners[i].y);
        }
        path.close();
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    /** A parallelogram, green on its left half and blue on its right, comes out as an upright rectangle. */
    @Test
    public void cropWarpsQuadrilateralToRectangle() {
        Bitmap src = filled(300, 240, Color.WHITE);
        Canvas canvas = new Canvas(src);
        // A slanted quadrilateral: the top edge runs (180, 30) and the left edge (-20, 130), and
        // opposite edges match. The crop therefore has to warp the shape rather than just cut it
        // out.
        Point lt = new Point(60, 40), rt = new Point(240, 70), rb = new Point(220, 200), lb = new Point(40, 170);
        // The midpoints of the top and bottom edges split the shape into two colored halves. These
        // show whether left and right keep their places after the warp.
        Point topMid = new Point(150, 55), bottomMid = new Point(130, 185);
        fill(canvas, Color.GREEN, lt, topMid, bottomMid, lb);
        fill(canvas, Color.BLUE, topMid, rt, rb, bottomMid);

        Bitmap out = AIDetection.crop(src, new Point[]{lt, rt, rb, lb});

        // The expected size averages the lengths of opposite sides and truncates the result to
        // int. Here each pair has equal deltas, so the average is just one side.
        int width = (int) ((GeometryUtils.distance(lt, rt) + GeometryUtils.distance(lb, rb)) / 2);
        int height = (int) ((GeometryUtils.distance(lt, lb) + GeometryUtils.distance(rt, rb)) / 2);
        assertEquals(width, out.getWidth());
        assertEquals(height, out.getHeight());
        // Samples every fifth pixel and keeps 3 pixels away from the border. It also skips a band
        // 3 pixels either side of the centre column, where the two colors meet.
        for (int y = 3; y < height - 3; y += 5) {
            for (int x = 3; x < width - 3; x += 5) {
                if (Math.abs(x - width / 2) <= 3) {
                    continue;
                }
                int expected = x < width / 2 ? Color.GREEN : Color.BLUE;
                assertEquals("pixel " + x + "," + y, Integer.toHexString(expected), Integer.toHexString(out.getPixel(x, y)));
            }
        }
    }

    /** Corners dragged across each other still crop the picture's own pixels. */
    @Test
    public void cropOfCrossedCornersStaysInsideThePicture() {
        // The four points trace a self-crossing outline. The centre pixel of the output must still
        // be the red of the source.
        Bitmap out = AIDetection.crop(filled(200, 200, Color.RED),
                new Point[]{new Point(153, 95), new Point(110, 83), new Point(7, 95), new Point(104, 83)});
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }

    /** Turning by 90 degrees (clockwise) swaps the sides and moves (x, y) to (height - 1 - y, x). */
    @Test
    public void ratate90SwapsSidesAndMovesPixel() {
        Bitmap src = filled(40, 20, Color.WHITE);
        src.setPixel(5, 2, Color.RED);

        Bitmap out = AIDetection.ratate(src, AIDetection.AIDetectionRatote.ARDetectionAngle_90);

        assertEquals(20, out.getWidth());
        assertEquals(40, out.getHeight());
        // Source pixel (5, 2) lands at (20 - 1 - 2, 5) = (17, 5). Position (5, 2) must now be
        // white, which shows the pixel moved.
        assertEquals(Color.RED, out.getPixel(20 - 1 - 2, 5));
        assertEquals(Color.WHITE, out.getPixel(5, 2));
    }

    /** One bright rectangle on a dark picture: its corners, leftTop, rightTop, rightBottom, leftBottom. */
    @Test
    public void nativeScanFindsBrightRectangle() {
        // A near-black ground with a white 200 by 140 rectangle gives edges of strong contrast.
        Bitmap src = filled(400, 300, 0xFF202020);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(src).drawRect(100, 80, 300, 220, white);

        Point[] points = new Point[4];
        // nativeScan fills the caller's array in place, so every slot is checked for null first.
        AIDetection.nativeScan(src, points, true);

        Point[] expected = {new Point(100, 80), new Point(300, 80), new Point(300, 220), new Point(100, 220)};
        for (int i = 0; i < 4; i++) {
            assertNotNull("corner " + i, points[i]);
            // Each corner may miss the drawn one by at most 2.5 pixels, and the slot order must
            // match leftTop, rightTop, rightBottom, leftBottom.
            assertTrue("corner " + i + " " + points[i], GeometryUtils.distance(points[i], expected[i]) <= 2.5);
        }
    }

    /** Corners found in another order are put back as leftTop, rightTop, rightBottom, leftBottom. */
    @Test
    public void updatePointReordersCorners() {
        Point lt = new Point(150, 100), rt = new Point(650, 140), rb = new Point(610, 500), lb = new Point(190, 470);

        // The input order is lt, lb, rt, rb. Android's Point.equals compares x and y, so the array
        // check tests coordinates in the expected order.
        Point[] points = AIDetection.updatePoint(new Point[]{lt, lb, rt, rb}, filled(800, 600, Color.GRAY));

        assertArrayEquals(new Point[]{lt, rt, rb, lb}, points);
    }

    /**
     * Detectors built as the app builds them (no model ships here): scan finds a drawn
     * quadrilateral's corners; a picture with nothing to find gets its own corners.
     */
    @Test
    public void scanFindsDrawnQuadrilateralOrFallsBackToPictureCorners() {
        // Builds the static detectors from the application context; dropDetectors clears them
        // afterwards.
        AIDetection.buildImageDetector(ApplicationProvider.getApplicationContext());
        // A dark blue ground carrying a yellow quadrilateral, with the same corners the reorder
        // test uses.
        Bitmap src = filled(800, 600, 0xFF102050);
        Point[] drawn = {new Point(150, 100), new Point(650, 140), new Point(610, 500), new Point(190, 470)};
        fill(new Canvas(src), Color.YELLOW, drawn);

        Point[] points = AIDetection.scan(src);

        for (int i = 0; i < 4; i++) {
            // Each found corner must lie within 4 pixels of the drawn one, in drawing order.
            assertTrue("corner " + i + " " + points[i], GeometryUtils.distance(points[i], drawn[i]) <= 4);
        }
        Point[] flat = AIDetection.scan(filled(800, 600, Color.GRAY));
        // creatpoints is called on the drawn bitmap, not on the gray one that was scanned. The two
        // share only their 800 by 600 size.
        Point[] corners = AIDetection.creatpoints(src);
        for (int i = 0; i < 4; i++) {
            assertEquals(corners[i], flat[i]);
        }
    }
}
