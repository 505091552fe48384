/*
 * Finds a document's four corners in a bitmap and crops or rotates it, using native code and two
 * detectors held in static fields. scan first asks the heatmap detector for corners. If the
 * corners are missing or too close together, hedScan instead runs the HED detector, scales its
 * edge map back to the source size and hands it to nativeScan. updatePoint then checks that result
 * and falls back to the whole-bitmap rectangle. Corner arrays use the order left-top, right-top,
 * right-bottom, left-bottom, which crop and checkPointSafe rely on.
 */
package com.welravel.AIDetectionlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import app.crop.overlay.GeometryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AIDetection {
    /**
     * Called on the executor thread that ran the asynchronous scan, not on the caller's thread.
     */
    public interface ScanCallback {
        public void scanComlete(final Point[] result);
    }

    /**
     * The native rotate call receives the constant itself; value gives each angle an int from -1
     * to 1.
     */
    public static enum AIDetectionRatote {
        ARDetectionAngle_90(-1), ARDetectionAngle_180(0), ARDetectionAngle_270(1);
        public int value;

        AIDetectionRatote(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    static {
        // Loading in the static initializer binds every native method before any of them can be
        // called; a missing library fails class initialization with UnsatisfiedLinkError.
        System.loadLibrary("AIDetection");
    }

    /**
     * A single worker runs asynchronous scans one at a time in submission order, so they never
     * touch the shared detectors or model bitmaps at the same time as each other.
     */
    public static ScheduledExecutorService mExcutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Set by buildImageDetector; while null, the matching detection step is skipped.
     */
    public static AIHedDetector sAIHedDetector = null;
    public static AIHeadMapDetector sAIHeadMapDetector = null;

    public static double detection_tag = 2.0;

    /**
     * Used by hedScan to find the external files directory; it is assigned only after the HED
     * detector is built without throwing.
     */
    public static Context detectionContext;

    public static native void nativeInferImage(Point[] results, ByteBuffer imageData,
                                               int width, int height, Bitmap hedBitmap, Bitmap bitmap, Bitmap outBuffer);

    public static native void nativeDsnt(int uri, int length, ByteBuffer imageData, Point[] results);

    public static native void nativeCrop(Bitmap srcBitmap, Point[] cropPoints, Bitmap outBitmap);

    public static native void nativeRotate(Bitmap srcBitmap, AIDetectionRatote ratote, Bitmap outBitmap);

    public static native void nativeScan(Bitmap srcBitmap, Point[] outPoints, boolean distance);

    /**
     * Insertion-sorts the points by x, takes the two smallest x as the left side and the two
     * largest as the right, and writes them back in place ordered by y. Example:
     * (10,90),(100,5),(5,10),(95,95) sort to x 5,10,95,100, giving points[0]=(5,10),
     * points[3]=(10,90), points[1]=(100,5), points[2]=(95,95).
     */
    public static void adjustPoints(Point[] points) {
        LinkedList<Point> right = new LinkedList<>();
        for (Point point : points) {
            if (right.size() == 0) {
                right.add(point);
            } else if (right.size() > 0) {
                Point temp = right.get(0);
                // With two or more entries, the point goes to the front, to the back, or before
                // the first entry whose x is not smaller; the loop cannot pass the last entry,
                // because that case was handled above.
                if (right.size() - 2 >= 0) {
                    if (point.x <= temp.x) {
                        right.addFirst(point);
                    } else if (point.x >= right.getLast().x) {
                        right.addLast(point);
                    } else {
                        int index = 1;
                        while (point.x > right.get(index).x) {
                            index++;
                        }
                        right.add(index, point);
                    }
                } else if (point.x > temp.x) {
                    right.addLast(point);
                } else {
                    right.add(0, point);
                }
            }
        }

        Point left_first = right.get(0);
        Point left_last = right.get(1);
        // Within each side, the smaller y becomes the top corner.
        if (left_first.y > left_last.y) {
            points[0] = left_last;
            points[3] = left_first;
        } else {
            points[0] = left_first;
            points[3] = left_last;
        }

        Point right_first = right.get(2);
        Point right_last = right.get(3);
        if (right_first.y > right_last.y) {
            points[1] = right_last;
            points[2] = right_first;
        } else {
            points[1] = right_first;
            points[2] = right_last;
        }

        for (Point point : right) {
            Log.d("AIDetection", "adjustPoints point.x = " + point.x + " point.y = " + point.y);
        }
        for (Point point : points) {
            Log.e("AIDetection", "adjustPoints point.x " + point.x + " point.y = " + point.y);
        }
    }

    /**
     * Passes when each side's top is not below its bottom and each right corner is not left of its
     * left partner; crossing diagonals and repeated points are not tested.
     */
    public static boolean checkPointSafe(final Point[] points) {
        Point rightTop = points[1];
        Point rightBottom = points[2];
        Point leftTop = points[0];
        Point leftBottom = points[3];
        if (leftTop.y > leftBottom.y || rightTop.y > rightBottom.y ||
                rightTop.x < leftTop.x || rightBottom.x < leftBottom.x) {
            return false;
        } else {
            return true;
        }

    }

    //构建检测器
    public static void buildImageDetector(Context context) {
        // Both detectors receive a null name.
        buildImageDetector(context, null, null);
    }

    /**
     * detectionContext is set once the HED detector is built. On IOException the error is
     * logged and swallowed, and any detector built before the throw stays assigned.
     */
    public static void buildImageDetector(Context context, String hedName, String heatmapName) {
        try {
            sAIHedDetector = new AIHedDetector(context, hedName);
            detectionContext = context;
            // If this throws, sAIHeadMapDetector keeps its earlier value while the HED detector
            // and context have already been replaced.
            sAIHeadMapDetector = new AIHeadMapDetector(context, heatmapName);
        } catch (IOException e) {
            Log.e("AIDetection", "buildImageDetector: " + e.getMessage());
            e.printStackTrace();
        }

    }

    //创建四个点
    public static Point[] creatpoints(Bitmap bitmap) {
        // The whole-bitmap rectangle that updatePoint returns as its fallback; the right and
        // bottom corners sit at width and height, one past the last pixel index.
        Point[] results = new Point[4];

        Point point1 = new Point();
        point1.x = 0;
        point1.y = 0;

        Point point2 = new Point();
        point2.x = bitmap.getWidth();
        point2.y = 0;

        Point point3 = new Point();
        point3.x = bitmap.getWidth();
        point3.y = bitmap.getHeight();

        Point point4 = new Point();
        point4.x = 0;
        point4.y = bitmap.getHeight();

        results[0] = point1; //左上
        results[1] = point2; //右上
        results[2] = point3; //右下
        results[3] = point4; //左下

        return results;
    }

    //裁剪
    public static Bitmap crop(Bitmap srcBmp, Point[] cropPoints) {
        if (srcBmp == null || cropPoints == null) {
            throw new IllegalArgumentException("srcBmp and cropPoints cannot be null");
        }
        if (cropPoints.length != 4) {
            throw new IllegalArgumentException("The length of cropPoints must be 4 , and sort by leftTop, rightTop, rightBottom, leftBottom");
        } else {
            Point leftTop = cropPoints[0];
            Point rightTop = cropPoints[1];
            Point rightBottom = cropPoints[2];
            Point bottomLeft = cropPoints[3];
            // Each output side is the average of two opposite edges, truncated; top and bottom
            // lengths of 100 and 111 give a width of 105.
            int tartgetWidth = (int) ((GeometryUtils.distance(leftTop, rightTop) + GeometryUtils.distance(bottomLeft, rightBottom)) / 2.0D);
            int targetHeight = (int) ((GeometryUtils.distance(leftTop, bottomLeft) + GeometryUtils.distance(rightTop, rightBottom)) / 2.0D);
            // Bitmap.createBitmap throws when either size is zero, so corners that collapse to one
            // line or point fail here before the native crop runs.
            Bitmap dstBmp = Bitmap.createBitmap(tartgetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            nativeCrop(srcBmp, cropPoints, dstBmp);
            return dstBmp;
        }
    }

    //判断四个点
    public static boolean detectionpoints(Point[] mPointMats, Bitmap bitmap) {
        // The thresholds are 20% of the width and of the height, and either one triggers, so the
        // larger one rules; for 1000x500 any two corners closer than 200 return true, meaning the
        // corners are rejected.
        double index = bitmap.getWidth() * 0.2;
        double index_height = bitmap.getHeight() * 0.2;

        for (int i = 0; i < mPointMats.length; i++) {
            Point pointF = mPointMats[i];
            if (pointF == null) {
                // No heatmap detector: the points are missing, so scan falls back to hedScan.
                return true;
            }
            for (int y = 0; y < mPointMats.length; y++) {
                Point pointFies = mPointMats[y];
                double distance = GeometryUtils.distance(pointF, pointFies);
                // i != y skips a point compared with itself; equal points (a flat heatmap) fail.
                if (i != y && ((distance < index) || (distance < index_height))) {
                    Log.d("ARDetection", "detectionpoints distance:" + (distance) + " i:" + i + " y:" + y);
                    return true;
                }
            }
        }
        return false;
    }

    public static Point[] dsnt(int width, int height, ByteBuffer imageData) {
        // The native call fills results in place; any entry it does not set stays null.
        Point[] results = new Point[4];
        nativeDsnt(width, height, imageData, results);
        return results;
    }

    public static void inferImage(Point[] results, ByteBuffer imageData,
                                  int width, int height, Bitmap hedBitmap, Bitmap bitmap, Bitmap outBuffer) {
        nativeInferImage(results, imageData, width, height, hedBitmap, bitmap, outBuffer);
    }

    //旋转
    public static Bitmap ratate(Bitmap srcBmp, AIDetectionRatote ratote) {
        if (srcBmp == null) {
            throw new IllegalArgumentException("srcBmp cannot be null");
        } else {
            // A mutable bitmap of the source's size; nativeRotate swaps its sides for 90 and 270.
            Bitmap dstBmp = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
            nativeRotate(srcBmp, ratote, dstBmp);
            return dstBmp;
        }
    }

    /**
     * Writes a JPEG at quality 100, replacing any existing file; I/O errors are printed, not
     * thrown.
     */
    public static void saveImage(Bitmap bitmap, File file) {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With a HED detector, its edge map is stored in AIDetectionModel.hedBitmap, written to
     * img/bitmap.jpg and scaled to the source size, so nativeScan's points come out in source
     * coordinates. The boolean tells nativeScan that it received the raw image because no detector
     * exists.
     */
    public static Point[] hedScan(Bitmap srcBmp) {
        if (srcBmp == null) {
            throw new IllegalArgumentException("srcBmp cannot be null");
        }
        if (sAIHedDetector != null) {
            Log.d("ARDetection", "hedScan 1 srcBmp.width:" + srcBmp.getWidth() + " srcBmp.height:" + srcBmp.getHeight());
            AIDetectionModel.hedBitmap = sAIHedDetector.detectImage(srcBmp);
            File file = new File(detectionContext.getExternalFilesDir("img"), "bitmap" + ".jpg");
            saveImage(AIDetectionModel.hedBitmap, file);
            Log.d("ARDetection", "hedScan 2 bitmap.width:" + AIDetectionModel.hedBitmap.getWidth() + " bitmap.height:" + AIDetectionModel.hedBitmap.getHeight());
            if (AIDetectionModel.hedBitmap != null) {
                // filter false scales by nearest neighbour, keeping edge pixels sharp instead of
                // blending them.
                srcBmp = Bitmap.createScaledBitmap(AIDetectionModel.hedBitmap, srcBmp.getWidth(), srcBmp.getHeight(), false);
                Log.d("ARDetection", "hedScan 3 srcBmp.width:" + srcBmp.getWidth() + " srcBmp.height:" + srcBmp.getHeight());
            }

        }
        Point[] outPoints = new Point[4];
        nativeScan(srcBmp, outPoints, sAIHedDetector == null);
        for (int i = 0; i < 4; i++) {
            Point temp = outPoints[i];
            Log.d("ARDetection", "hedScan outPoints.x:" + temp.x + " outPoints.y" + temp.y);
        }
        return updatePoint(outPoints, srcBmp);
    }


    /**
     * Without a heatmap detector this returns four nulls, which detectionpoints treats as a
     * failure.
     */
    public static Point[] heatmapScan(Bitmap srcBmp) {
        if (srcBmp == null) {
            throw new IllegalArgumentException("srcBmp cannot be null");
        }
        Point[] outPoints = new Point[4];
        if (sAIHeadMapDetector != null) {
            outPoints = sAIHeadMapDetector.headMapDetectImage(srcBmp);
            for (int i = 0; i < outPoints.length; i++) {
                Log.d("ARDetection", "headmap outPoints.x:" + outPoints[i].x + " outPoints.y:" + outPoints[i].y);
            }

        }
        return outPoints;
    }

    //识别
    public static Point[] scan(Bitmap srcBmp) {
        // Heatmap corners are returned without going through updatePoint, so the fallback
        // rectangle and the reordering only apply on the HED path.
        if (srcBmp == null) {
            throw new IllegalArgumentException("srcBmp cannot be null");
        }
        Point[] outPoints = heatmapScan(srcBmp);
        if (detectionpoints(outPoints, srcBmp)) {
            outPoints = hedScan(srcBmp);
        }
        return outPoints;
    }

    /**
     * Returns the whole-bitmap rectangle for a null array, a length other than 4, a null entry, or
     * corners too close together. Otherwise it reorders outPoints in place when checkPointSafe
     * fails and returns the same array.
     */
    public static Point[] updatePoint(Point[] outPoints, Bitmap srcBmp) {
        if (outPoints == null) {
            Log.d("ARDetection", "points is null");
            return creatpoints(srcBmp);
        }

        if (outPoints.length != 4) {
            Log.d("ARDetection", "points count is not 4");
            return creatpoints(srcBmp);
        }


        boolean isExit = true;
        for (int i = 0; i < outPoints.length; i++) {
            if (outPoints[i] == null) {
                isExit = false;
                break;
            } else {
                Log.d("ARDetection updatePoint", "points.x:" + outPoints[i].x + " points.y:" + outPoints[i].y + " srcbmp.width:" + srcBmp.getWidth() + " srcbmp.height:" + srcBmp.getHeight());
            }
        }

        if (!isExit) {
            Log.d("ARDetection", "isExit is false");
            return creatpoints(srcBmp);
        }


        for (int i = 0; i < outPoints.length; i++) {
            Point pointF = outPoints[i];
            for (int y = 0; y < outPoints.length; y++) {
                Point pointFies = outPoints[y];
                double distance = GeometryUtils.distance(pointF, pointFies);
                if (pointF == null || pointFies == null) {
                    return creatpoints(srcBmp);
                } else if (pointF.x != pointFies.x && distance < 250) {
                    Log.d("ARDetection", "detectionpoints distance:" + (distance) + " i:" + i + " y:" + y);
                    return creatpoints(srcBmp);
                }
            }
        }

        if (!checkPointSafe(outPoints)) {
            adjustPoints(outPoints);
        }

        return outPoints;

    }

    //异步
    public static void scan(Bitmap bitmap, final ScanCallback callback) {
        // Runs the synchronous scan on mExcutor; if scan throws, for example on a null bitmap, the
        // callback is never called.
        mExcutor.execute(new Runnable() {
            @Override
            public void run() {
                Point[] results = scan(bitmap);
                callback.scanComlete(results);
            }
        });
    }
}
