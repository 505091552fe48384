/*
 * Crops photos into shaped PNG files and supplies bitmap and path helpers. cropAndSave decodes the
 * source and copies the crop rectangle. It clips that copy at double size with the outline from
 * createCropPath, which picks the arc, heart, circle or rectangle builder, then scales back and
 * saves. getMaxBitmapSize combines the screen diagonal, the canvas limits and queryMaxTextureSize.
 * No state is kept between calls.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.widget.crop.CropAreaView;

import app.crop.overlay.GeometryUtils;
import app.ripple.media.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class PathBuilder {

    /**
     * @param originPhotoPath 原图路径
     * @param cropBounds      剪裁大小
     * @param path            剪裁轮廓路径
     * @param outputPath      剪裁文件保存路径
     * @param cropAreaData    剪裁形状和参数
     */
    public static void cropAndSave(String originPhotoPath,
                                   RectF cropBounds,
                                   Path path,
                                   String outputPath,
                                   CropAreaData cropAreaData) {
        Bitmap originPhoto = BitmapFactory.decodeFile(originPhotoPath);
        Bitmap cropBitmap = Bitmap.createBitmap((int) cropBounds.width(),
                (int) cropBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();
        // Drawing at the negated offset moves the crop corner to the origin: with left 100 and top
        // 50, source pixel (100, 50) lands at (0, 0), and pixels outside the bitmap are dropped.
        canvas.drawBitmap(originPhoto, -cropBounds.left, -cropBounds.top, null);
        canvas.restore();
        originPhoto.recycle();

        //在两倍尺寸的画布上按剪裁形状裁剪
        Bitmap clipBitmap = Bitmap.createBitmap((int) cropBounds.width() * 2, (int) cropBounds.height() * 2, Bitmap.Config.ARGB_8888);
        // The shape path is built in this doubled rectangle, so its coordinates match the
        // stretched copy drawn below.
        RectF rectF = new RectF(0, 0, cropBitmap.getWidth() * 2, cropBitmap.getHeight() * 2);
        canvas = new Canvas(clipBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        Path cPath = createCropPath(rectF, cropAreaData);
        canvas.save();
        // Clipping before drawing keeps only pixels inside the outline; the rest stay transparent.
        canvas.clipPath(cPath);
        canvas.drawBitmap(cropBitmap, null, rectF, null);
        canvas.restore();
        cropBitmap.recycle();

        // Drawing the doubled image into a rectangle of the crop size with bitmap filtering
        // averages pixels, which smooths the clipped edge.
        rectF = new RectF(0, 0, cropBounds.width(), cropBounds.height());
        Bitmap bm = Bitmap.createBitmap((int) cropBounds.width(), (int) cropBounds.height(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(clipBitmap, null, rectF, paint);
        clipBitmap.recycle();

        File saveFile = new File(outputPath);
        // Written as PNG so the transparency outside the shape is kept; the bitmap is not recycled
        // here.
        FileUtil.savePng(bm, saveFile);
    }


    /**
     * PNG is lossless, so the quality 100 has no effect; with needRecycle true the bitmap is
     * recycled after compressing and the caller must not use it again.
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Doubles the sample size until both decoded dimensions fit, giving a power of two: 4000x3000
     * with a 1000x1000 target goes 1, 2, 4 and stops at 4, where 1000x750 fits.
     */
    public static int calculateInSampleSize(@NonNull BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 获取当前设备支持的最大bitmap边长
     */
    public static int getMaxBitmapSize(@NonNull Context context) {
        // The starting size is the screen diagonal: 1080x1920 gives sqrt(4852800), about 2202.9,
        // truncated to 2202. With no window manager the size stays 0x0 and the method returns 0.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (null != windowManager) {
            windowManager.getDefaultDisplay().getSize(size);
        }
        int phoneWidth = size.x;
        int phoneHeight = size.y;
        int defaultSize = (int) Math.sqrt(Math.pow(phoneWidth, 2) + Math.pow(phoneHeight, 2));

        int maxBitmapSize = defaultSize;
        Canvas canvas = new Canvas();
        int maxEdgeSize = Math.min(canvas.getMaximumBitmapWidth(), canvas.getMaximumBitmapHeight());
        if (maxEdgeSize > 0) {
            maxBitmapSize = Math.min(defaultSize, maxEdgeSize);
        }
        // Each later limit lowers the result only when positive. This call builds and destroys a
        // full EGL context every time.
        int maxEGLSize = queryMaxTextureSize();
        if (maxEGLSize > 0) {
            maxBitmapSize = Math.min(maxBitmapSize, maxEGLSize);
        }
        Log.d("lhq", "maxBitmapSize: " + maxBitmapSize);

        return maxBitmapSize;
    }

    public static String shrinkImageIfLarge(Context context, String originFile) {
        String bigImagePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels; for an unreadable file
        // the sizes are -1, so the original path is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originFile, options);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        int maxEdge = bitmapWidth > bitmapHeight ? bitmapWidth : bitmapHeight;
        if (maxEdge > 3000) {
            bigImagePath = FileUtil.getArResDir(context) + File.separator + "_big_com.jpg";
            // Integer division picks the sample size, and BitmapFactory rounds it down to a power
            // of two: 7000 gives 2, and 9500 gives 3, which decodes as 2.
            options.inSampleSize = maxEdge / 3000;
            options.inJustDecodeBounds = false;
            Bitmap bigBitmap = BitmapFactory.decodeFile(originFile, options);
            // Every shrunk image goes to the same file name in the FileUtil.getArResDir directory,
            // so a later call overwrites an earlier result.
            FileUtil.saveJpeg(bigBitmap, new File(bigImagePath));
        } else {
            bigImagePath = originFile;
        }
        return bigImagePath;
    }

    /**
     * 拱形剪裁
     *
     * @param cropBounds   待剪裁图片大小
     * @param cropAreaData 弧度等剪裁参数
     */
    public static Path createArcPath(RectF cropBounds, CropAreaData cropAreaData) {
        Path arcPath = new Path();

        // Border width and corner radius are given in the space of cropAreaData.bounds, so both
        // are scaled by the width ratio: bounds 200 wide and a crop 400 wide double them. The
        // opacity field serves as the arc angle in degrees.
        RectF bounds = new RectF(cropAreaData.bounds);
        float targetBorderWidth = cropAreaData.borderWidth * cropBounds.width() / bounds.width();
        float targetCornerRadius = cropAreaData.cornerRadius * cropBounds.width() / bounds.width();
        float angle = cropAreaData.opacity;

        // The centre sits borderWidth below the top edge at the horizontal middle, so the outer
        // arc of radius borderWidth touches the top.
        PointF circleCenter = new PointF(cropBounds.centerX(), cropBounds.top + targetBorderWidth);
        float radians = (float) Math.toRadians(angle);
        float borderCircleDeltaX = (float) (Math.sin(radians / 2) * targetBorderWidth);
        float borderCircleDeltaY = (float) (Math.cos(radians / 2) * targetBorderWidth);

        PointF borderCircleLeftPoint = new PointF();
        borderCircleLeftPoint.x = circleCenter.x - borderCircleDeltaX;
        borderCircleLeftPoint.y = circleCenter.y - borderCircleDeltaY;
        PointF borderCircleRightPoint = new PointF();
        borderCircleRightPoint.x = circleCenter.x + borderCircleDeltaX;
        borderCircleRightPoint.y = circleCenter.y - borderCircleDeltaY;

        RectF borderCircleFrame = new RectF(circleCenter.x - targetBorderWidth, circleCenter.y - targetBorderWidth,
                circleCenter.x + targetBorderWidth, circleCenter.y + targetBorderWidth);
        // Canvas angles run clockwise from the positive x axis, so 270 points up and the arc spans
        // angle/2 on each side of vertical; an angle of 90 sweeps from 225 to 315.
        arcPath.addArc(borderCircleFrame, 270 - angle / 2, angle);

        float cornerCircleDeltaY = (float) (targetCornerRadius * (Math.cos(radians / 2)));
        // deltaY times tan(angle/2) equals cornerRadius times sin(angle/2), so the corner points
        // lie on the cornerRadius circle along the same rays as the outer arc's ends.
        float cornerCircleDeltaX = (float) (cornerCircleDeltaY * Math.tan(radians / 2));

        PointF cornerCircleLeftPoint = new PointF();
        cornerCircleLeftPoint.x = circleCenter.x - cornerCircleDeltaX;
        cornerCircleLeftPoint.y = circleCenter.y - cornerCircleDeltaY;
        PointF cornerCircleRightPoint = new PointF();
        cornerCircleRightPoint.x = circleCenter.x + cornerCircleDeltaX;
        cornerCircleRightPoint.y = circleCenter.y - cornerCircleDeltaY;
        arcPath.lineTo(cornerCircleRightPoint.x, cornerCircleRightPoint.y);

        RectF cornerCircleFrame = new RectF(circleCenter.x - targetCornerRadius, circleCenter.y - targetCornerRadius,
                circleCenter.x + targetCornerRadius, circleCenter.y + targetCornerRadius);
        // addArc starts a new contour, so the outline has two contours, each closed implicitly
        // when clipped; the negative sweep runs this arc from the right ray back to the left one.
        arcPath.addArc(cornerCircleFrame, angle / 2 - 90, -angle);

        arcPath.lineTo(borderCircleLeftPoint.x, borderCircleLeftPoint.y);

        return arcPath;
    }

    public static int getExifRotation(String imageFilePath) {
        int rotationDegrees = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imageFilePath);
            // Only the three plain rotations map to degrees; flipped, transposed or missing
            // orientations, and an unreadable file, give 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegrees = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationDegrees;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The result is always 300x300, whatever the drawable's own size, and the drawable's
        // bounds stay changed afterwards.
        Bitmap finalBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvasA = new Canvas(finalBitmap);
        drawable.setBounds(0, 0, 300, 300);
        drawable.draw(canvasA);
        return finalBitmap;
    }

    public static Path createCirclePath(RectF cropBounds) {
        Path circlePath = new Path();
        // The oval fills the bounds, so it is a circle only when the bounds are square.
        circlePath.addOval(cropBounds, Path.Direction.CCW);
        return circlePath;
    }

    /**
     * 创建剪裁模板
     *
     * @param cropBounds   剪裁大小
     * @param cropAreaData 剪裁形状和参数
     */
    public static Path createCropPath(RectF cropBounds, CropAreaData cropAreaData) {
        Path cropPath = new Path();
        // Null data gives an empty path, and clipping to it in cropAndSave leaves the whole output
        // transparent; unmatched modes fall back to the full rectangle.
        if (null == cropAreaData) {
            return cropPath;
        }
        if (cropAreaData.areaType == CropAreaView.CropMode.Arc) {
            cropPath = PathBuilder.createArcPath(cropBounds, cropAreaData);
        } else if (cropAreaData.areaType == CropAreaView.CropMode.Heart) {
            cropPath = PathBuilder.createHeartPath(cropBounds);
        } else if (cropAreaData.areaType == CropAreaView.CropMode.Circle) {
            cropPath = PathBuilder.createCirclePath(cropBounds);
        } else {
            cropPath.addRect(cropBounds, Path.Direction.CCW);
        }
        return cropPath;
    }

    public static Path createHeartPath(RectF cropBounds) {
        Path heartPath = new Path();

        float left = cropBounds.left;
        float top = cropBounds.top;
        float right = cropBounds.right;
        float bottom = cropBounds.bottom;
        float width = cropBounds.width();
        float height = cropBounds.height();
        // Two top circles of radius width/4 meet at the centre line; with width and height 400 at
        // the origin, the radius is 100, the left centre (100, 100) and the tip (200, 400).
        float radius = width / 4;
        float centerX = width / 2 + left;

        //心形底部尖点
        Point origin = new Point((int) centerX, (int) bottom);

        //左上小圆圆心
        float leftCircleX = left + radius;
        float leftCircleY = top + radius;
        Point circleCenterLeft = new Point((int) leftCircleX, (int) leftCircleY);
        // bigR is the tangent length from the tip to the left circle plus 0.5: for a centre-to-tip
        // distance of about 316.2 it is sqrt(100000 - 10000) = 300, so 300.5.
        float bigR = (float) Math.sqrt(Math.pow((float) GeometryUtils.distance(circleCenterLeft, origin), 2) - Math.pow(radius, 2)) + 0.5F;

        float alpha1 = (float) Math.toDegrees(Math.atan((height - radius) / radius));
        float alpha2 = (float) Math.toDegrees(Math.atan(radius / bigR));
        // alpha1 is the angle of the line from the tip to the centre (atan 3, about 71.6°), and
        // alpha2 the gap to the tangent (about 18.4°), leaving about 53.2°; the tangent point
        // comes to about (19.8, 159.5).
        float alpha = alpha1 - alpha2;

        //左侧边与左小圆的切点
        float bigCircleLeftX = centerX - (float) (bigR * Math.cos(Math.toRadians(alpha)));
        float bigCircleLeftY = bottom - (float) (bigR * Math.sin(Math.toRadians(alpha)));

        //切点在小圆上对应的角度
        float symmetricAngle = 45 - (float) Math.toDegrees(Math.asin((float) GeometryUtils.distance(
                new Point((int) left, circleCenterLeft.y),
                new Point((int) bigCircleLeftX, (int) bigCircleLeftY)) / radius / 2)) * 2;
        // The chord from the circle's leftmost point to the tangent point gives their central
        // angle, 2·asin(chord/2r), about 36°, so symmetricAngle is about 9° and each lobe sweeps
        // about 171°.
        float sweepAngle = 180 - symmetricAngle;
        float circleRectRight = centerX + radius;
        float circleRectBottom = 2 * radius + top;
        // The right lobe runs clockwise from 225°, toward the notch, to about 36°, mirroring the
        // left tangent point; then straight lines go to the tip and up to that tangent point.
        heartPath.addArc(new RectF(circleRectRight - radius, top, circleRectRight + radius, circleRectBottom),
                225, sweepAngle);
        heartPath.lineTo(centerX, bottom);
        heartPath.lineTo(bigCircleLeftX, bigCircleLeftY);
        heartPath.arcTo(new RectF(leftCircleX - radius, top, leftCircleX + radius, circleRectBottom),
                symmetricAngle + 135, sweepAngle);
        //顶部中间的凹口
        float h = (float) (radius / Math.sqrt(2));
        float t = radius - h;
        // For radius 100, h is 70.7 and t is 29.3, so the notch bottom is (200, 58.6). The last
        // line ends at (229.3, 29.3), the right arc's start, closing the outline.
        float notchY = leftCircleY - (h - t);
        heartPath.lineTo(centerX, notchY);
        heartPath.lineTo(centerX + t, notchY - t);
        return heartPath;
    }

    public static int queryMaxTextureSize() {
        // A GL context must be current to read GL_MAX_TEXTURE_SIZE, so a 64x64 pbuffer and an ES2
        // context exist only for this query; eglInitialize writes the major and minor version into
        // eglVersion.
        EGLDisplay egDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] eglVersion = new int[2];
        EGL14.eglInitialize(egDisplay, eglVersion, 0, eglVersion, 1);
        int[] configAttr = new int[]{
                EGL14.EGL_COLOR_BUFFER_TYPE,
                EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_LEVEL,
                0,
                EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE,
                EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        EGL14.eglChooseConfig(egDisplay, configAttr, 0, configs, 0, 1,
                numConfig, 0);
        // A return of 0 here is ignored by getMaxBitmapSize, which only applies positive limits.
        if (numConfig[0] == 0) {
            // TROUBLE! No config found.
            return 0;
        }
        EGLConfig eglConfig = configs[0];
        int[] surfaceAttr = new int[]{
                EGL14.EGL_WIDTH, 64,
                EGL14.EGL_HEIGHT, 64,
                EGL14.EGL_NONE
        };
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(egDisplay, eglConfig, surfaceAttr, 0);
        int[] ctxAttv = new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        EGLContext eglCtx = EGL14.eglCreateContext(egDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, ctxAttv, 0);
        EGL14.eglMakeCurrent(egDisplay, eglSurface, eglSurface, eglCtx);
        int[] maxSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        // Unbinding first leaves nothing current when the surface and context are destroyed,
        // before eglTerminate releases the display.
        EGL14.eglMakeCurrent(egDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(egDisplay, eglSurface);
        EGL14.eglDestroyContext(egDisplay, eglCtx);
        EGL14.eglTerminate(egDisplay);
        return maxSize[0];
    }

    public static Bitmap rotateBitmap(Bitmap av, int rotationDegrees) {
        Matrix m = new Matrix();
        m.postRotate(rotationDegrees);
        Bitmap pm = null;
        try {
            pm = Bitmap.createBitmap(av, 0, 0, av.getWidth(), av.getHeight(), m, true);
        } catch (OutOfMemoryError ignored) {
        }
        if (null == pm) {
            pm = av;
        }
        // Filtering is used for the rotated copy, and on OutOfMemoryError the input comes back
        // unrotated. createBitmap can return the source itself, for example with rotation 0 on an
        // immutable bitmap, so only a distinct input is recycled; callers must not use the input
        // once a new bitmap is returned.
        if (av != pm) {
            av.recycle();
        }
        return pm;
    }

}
