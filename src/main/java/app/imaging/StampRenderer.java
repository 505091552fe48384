/*
 * Builds framed photo composites on an Android Canvas. renderFrame picks composeFrameExtended or
 * composeFrame from the frame's cutType. Each one sizes an output bitmap and then paints layers in
 * a fixed order: outer shadow, inset image, adjusted source photo, inner shadow or crop outline,
 * frame shadow drawables, faded overlay and frame pieces. The same class colour-corrects bitmaps
 * through ColorMatrix chains built from AdjustmentBean values, draws seal stamps with tinted
 * images and laid-out characters, and lays out label cards with wrapped text, a round stamp and a
 * QR code or logo. Static fields hold settings shared by every call; textToBitmap writes
 * lineCount, and drawLabel reads it right after.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;

import com.welravel.arframe.android.model.CropAreaData;
import com.welravel.arframe.android.model.CropFrame;
import com.welravel.arframe.android.model.CropSignet;
import com.welravel.arframe.android.widget.crop.CropAreaView;

import app.poster.model.AdjustmentBean;
import app.poster.model.CropSettings;
import app.poster.model.PosterData;
import app.poster.model.SignetPlacement;
import app.qrcode.BarcodeEncoder;

public class StampRenderer{
    /**
     * Multiplier applied to the corner and strip bitmap sizes in composeFrameExtended, and to the
     * 30 px outer-shadow height in both compose methods. Several draw helpers declare a local
     * named scale that shadows this field.
     */
    public static float scale = 1.0f;
    /**
     * Pixel config of the output bitmaps created by composeFrameExtended and composeFrame.
     */
    public static Bitmap.Config defaultConfig = Bitmap.Config.ARGB_8888;
    /*内框阴影 */
    public static Paint basePaint;
    /**
     * Pixel config used by overlayCentered and adjustBitmap for their output bitmaps.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * When true, drawSourceBitmap passes a null adjustment to applyAdjust, so the photo is drawn
     * with the createDefaultAdjust values.
     */
    public static boolean useColorFilter;
    /**
     * Line count of the most recent textToBitmap layout; drawLabel branches on it, so the value
     * only holds for the text just rendered.
     */
    public static int lineCount;

    static {
        // A 3 px gray stroke with a 5 px black shadow; drawClippedSource strokes the crop path
        // with it inside a clip, so only the inner half of the line and its shadow show.
        basePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        useColorFilter = true;
        basePaint.setAntiAlias(true);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(Color.GRAY);
        basePaint.setStrokeWidth(3);
        basePaint.setShadowLayer(5, 0, 0, Color.parseColor("#000000"));

        lineCount = 0;
    }

    /**
     * Paints a fading shadow along all four inner edges of the photo area. Each edge is a stroke
     * 30*ratio px wide whose gradient runs from dark at the edge to transparent toward the centre.
     * The callers pass the strip width, the frame margins, the photo's inset offset and its
     * width/height ratio, so the shadow hugs the same rectangle that drawSourceBitmap fills.
     */
    public static void drawInnerShadow(Canvas canvas, float width, float height, float ltStripW, float ltCorW, float ltCorH,
                                       float offsetRatio, float offsetFromShadow, float width_height, float ratio){
        float h;
        RectF rectf = new RectF();
        // Every length is scaled, but width_height is not, because it is a ratio and does not
        // change with ratio.
        if (ratio != 1.0f) {
            width *= ratio;
            height *= ratio;
            ltStripW *= ratio;
            ltCorW *= ratio;
            ltCorH *= ratio;
            offsetFromShadow *= ratio;
            offsetRatio *= ratio;
        }
        // The vertical inset is the horizontal inset divided by the aspect ratio, so the rectangle
        // keeps the photo's shape. For example, offsetFromShadow 40 with width_height 2 gives a
        // vertical inset of 20.
        h = offsetFromShadow / width_height;
        rectf.left = ltStripW - offsetRatio + ltCorW + offsetFromShadow;
        rectf.top = ltStripW - offsetRatio + ltCorH + h;
        rectf.right = width - ltStripW + offsetRatio - ltCorW - offsetFromShadow;
        rectf.bottom = height - ltStripW + offsetRatio - ltCorH - h;
        // Band thickness. Each line is stroked at half this value from its edge, so the stroke
        // covers exactly the band from the edge to bw px inward.
        float bw = (float)(30.0f * ratio);
        Paint paint = new Paint();
        paint.setStrokeWidth(bw);
        paint.setStyle(Paint.Style.STROKE);
        // With null positions, the four colours are spread evenly at 0, 1/3, 2/3 and 1. The band
        // therefore darkens its outer third, fades over the next third and leaves the inner third
        // clear; CLAMP keeps it transparent beyond bw.
        Shader mShader = new LinearGradient(rectf.left, rectf.top, rectf.left, rectf.top + bw, new int[] {
                Color.parseColor("#aa000000"), Color.parseColor("#33000000"),
                Color.TRANSPARENT, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP);
        paint.setShader(mShader);
        // The top band's gradient runs downward; each later band uses the same stops but runs from
        // its own edge toward the centre (left to right, right to left, bottom to top).
        canvas.drawLine(rectf.left, rectf.top + bw/2, rectf.right, rectf.top + bw/2, paint);

        mShader = new LinearGradient(rectf.left, rectf.top, rectf.left+bw, rectf.top, new int[] {
                Color.parseColor("#aa000000"), Color.parseColor("#33000000"),
                Color.TRANSPARENT, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP);
        paint.setShader(mShader);
        canvas.drawLine(rectf.left + bw/2, rectf.top, rectf.left + bw/2, rectf.bottom, paint);

        mShader = new LinearGradient(rectf.right, rectf.top, rectf.right-bw, rectf.top, new int[] {
                Color.parseColor("#aa000000"), Color.parseColor("#33000000"),
                Color.TRANSPARENT, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP);
        paint.setShader(mShader);
        canvas.drawLine(rectf.right-bw/2, rectf.top, rectf.right-bw/2, rectf.bottom, paint);

        mShader = new LinearGradient(rectf.left, rectf.bottom, rectf.left, rectf.bottom-bw, new int[] {
                Color.parseColor("#aa000000"), Color.parseColor("#33000000"),
                Color.TRANSPARENT, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP);
        paint.setShader(mShader);
        canvas.drawLine(rectf.left, rectf.bottom - bw/2, rectf.right, rectf.bottom - bw/2, paint);
    }

    /**
     * Places a seal on the 2000 px result canvas using fractional coordinates from
     * SignetPlacement, then draws its image and its text under one canvas rotation. save and
     * restore keep that rotation from leaking into later drawing on the canvas.
     */
    public static void drawSignetLayer(Context context, Canvas canvas, SignetPlacement signetProperty) {
        // The x field times 2000 is used as the stamp width in pixels. For example, 0.1 gives 200
        // px.
        int sizeType = (int)(signetProperty.x * 2000);
        canvas.save();
        Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), signetProperty.signet.sizeType);
        int originalWidth = srcBitmap.getWidth();//获取图片宽度
        int originalHeight = srcBitmap.getHeight();
        int targetWidth = sizeType;
        // Height keeps the resource image's aspect ratio. For example, a 400x300 image at width
        // 200 gets height 150.
        int targetHeight = (int)(targetWidth * 1.0f * originalHeight / originalWidth);
        // The y and rotation fields, times 2000, give the stamp's centre, so half the size is
        // subtracted. For example, y 0.5 with width 200 gives left 1000 - 100 = 900.
        int left = (int)(signetProperty.y * 1.0f * 2000 - targetWidth / 2.0f);
        int top = (int)(signetProperty.rotation * 1.0f * 2000 - targetHeight / 2.0f);
        Rect rect = new Rect(left, top, left + targetWidth, top + targetHeight);

        // The alpha field is used as the rotation in degrees, pivoting on the stamp's own centre.
        canvas.rotate(signetProperty.alpha, rect.centerX(), rect.centerY());
        drawSignetImage(context, canvas, signetProperty.signet, rect);

        Rect newRect = new Rect();
        // The text box is offset and sized in 1/500 units of the stamp box. Example: width 400 and
        // angle 50 give a left offset of 40.
        newRect.left = rect.left + (int)(rect.width() * signetProperty.signet.angle * 1.0f / 500);
        newRect.top = rect.top + (int)(rect.height() * signetProperty.signet.rows * 1.0f / 500);
        newRect.right = newRect.left + (int)(rect.width() * signetProperty.signet.cols * 1.0f / 500);
        newRect.bottom = newRect.top + (int)(rect.height() * signetProperty.signet.weight * 1.0f / 500);
        // Text is drawn after the image so it sits on top, and inside the same save/restore so it
        // turns with the stamp.
        drawSignetText(context, canvas, signetProperty.signet, newRect);
        canvas.restore();
    }

    /**
     * Returns short side over long side, so the result is at most 1 whatever the orientation. For
     * example, 4000x3000 and 3000x4000 both give 0.75.
     */
    public static float computeAspectRatio(String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        int width = op.outWidth;
        int height = op.outHeight;
        float ratio;
        if (width > height) {
            ratio = (float) height / (float) width;
        } else {
            ratio = (float) width / (float) height;
        }
        return ratio;
    }

    /**
     * Chooses the composition for the frame: cutType 1 uses composeFrameExtended with _type 0 and
     * the frame's angleType, and cutType 2 uses composeFrame. Arguments map by position, so
     * minZoom becomes the shadow opacity percent, height the inset percent, width the tint colour
     * and maxZoom the overlay alpha percent.
     */
    public static Bitmap renderFrame(Context context, CropSettings cpSettings){
        Bitmap bitmap = null;
        CropFrame _bcFrame = cpSettings.frame;
        if(_bcFrame.cutType == 1) {
            bitmap = composeFrameExtended(context, cpSettings.originalBitmap, cpSettings.cropBitmap, cpSettings.resultBitmap, cpSettings.thumbnails,
                    cpSettings.previewBitmap, 0, cpSettings.minZoom, cpSettings.scale, cpSettings.height, cpSettings.width, cpSettings.maxZoom, _bcFrame.angleType, cpSettings.areaData);
        }else if(_bcFrame.cutType == 2){
            bitmap = composeFrame(context, cpSettings.originalBitmap, cpSettings.cropBitmap, cpSettings.resultBitmap, cpSettings.thumbnails,
                    cpSettings.previewBitmap, cpSettings.minZoom, cpSettings.scale, cpSettings.height, cpSettings.width, cpSettings.maxZoom, cpSettings.areaData);
        }
        // Any cutType other than 1 or 2 returns null.
        return bitmap;
    }

    /**
     * Makes a 2000x2000 white image with the content drawn at its own size around center and the
     * frame stretched over it. Transparent parts of the frame show the content, and opaque parts
     * cover it. For example, an 800x600 content at (1000,1000) starts at (600,700).
     */
    public static Bitmap overlayCentered(Bitmap frame, Bitmap content, int[] center) {
        Bitmap retBitmap = Bitmap.createBitmap(2000, 2000, bitmapConfig);
        Canvas canvas = new Canvas(retBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        // The frame is stretched to the full 2000x2000 canvas whatever its own size or aspect.
        Bitmap scaledFrame = Bitmap.createScaledBitmap(frame, 2000, 2000, true);
        int centerX = center[0];
        int centerY = center[1];
        int contentWidth = content.getWidth();
        int contentHeight = content.getHeight();
        /* 内容居中于给定点，外框盖在上面 */
        canvas.drawBitmap(content, centerX - contentWidth / 2, centerY - contentHeight / 2, paint);
        canvas.drawBitmap(scaledFrame, 0, 0, paint);
        return retBitmap;
    }

    /**
     * Extends the picture with a white footer 33.9% of its height tall. The footer holds a round
     * stamp at the left, a number line and wrapped text in the middle, and an icon near the right.
     * Text is cut to 34 characters first. The stamp and text bitmaps are recycled after drawing;
     * the passed-in bitmaps are not.
     */
    public static Bitmap drawLabel(Context context, Bitmap resBitmap, Bitmap stamp, String no, String text) {
        if (text.length() > 34) {
            text = text.substring(0, 34);
        }

        int bitmapWidth = resBitmap.getWidth();
        // For example, 1000x1000 gives a 1339 px canvas, a 339 px footer (popHeight) and topHeight
        // 1000.
        int bitmapHeight = (int) (resBitmap.getHeight() * 1.339);
        int popHeight = bitmapHeight - resBitmap.getHeight();
        int topHeight = resBitmap.getHeight();
        Bitmap newSrc = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSrc);
        canvas.drawColor(Color.WHITE);

        /* 画出内容 */
        canvas.drawBitmap(resBitmap, 0, 0, null);

        /* 图标 */
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), 2131558454);
        Rect iconRect = new Rect();
        // Icon box runs from 79.3% to 96.6% of the width. Its bottom takes the same value as the
        // right edge, and its height follows the icon's aspect. For example, width 1000 gives
        // 793..966; a 100x50 icon then spans 86 px, top 880.
        int iconRight = (int) (bitmapWidth * 0.9661017f);
        iconRect.right = iconRight;
        iconRect.left = (int) (bitmapWidth * 0.79322034f);
        iconRect.bottom = iconRight;
        iconRect.top = iconRight - (int) (icon.getHeight() * 1.0f / icon.getWidth() * (iconRight - iconRect.left));
        canvas.drawBitmap(icon, null, iconRect, null);
        icon.recycle();

        float popTextSize = popHeight;
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Number text is 9% of the footer height and body text 12%. For example, a 339 px footer
        // gives 30 and 40 (truncated to int).
        float textSize = (int) (popTextSize * 0.09f);
        mPaint.setTextSize(textSize);
        mPaint.setColor(Color.parseColor("#999999"));
        mPaint.setStrokeWidth(3);
        int startX = (int) (bitmapWidth * 0.25084746f);
        // Body text wraps at 68.5% of the width. This call also sets lineCount, which the branch
        // below reads, so it must come before that test.
        Bitmap bmpTxt = textToBitmap((int) (popTextSize * 0.12f), text, (int) (bitmapWidth * 0.6847458f));

        // The stamp column runs from 5.08% to 5.08% + 14.9% of the width. h is half that span and
        // becomes the circle radius. For example, width 1000 gives 50..199 and h 74.
        int rightX = (int)(bitmapWidth * 0.050847456f);
        int leftX = (int)(rightX + bitmapWidth * 0.14915255f);
        int h = (leftX - rightX)/2;
        Bitmap stampBmp = cropToCircle(stamp, h);
        // A single line is centred on the footer's middle. The number sits 1.2 text sizes above it
        // and the body 0.3 below. The stamp box is (leftX - rightX) px square and is centred
        // vertically, e.g. top 169 - 99 + 25 + 1000 = 1095.
        if (lineCount == 1) {
            int half = popHeight / 2;
            int stampTop = half - leftX / 2 + rightX / 2 + topHeight;
            canvas.drawText(no, startX, (int) (half - 1.2f * textSize) + topHeight, mPaint);
            /* 封号 */
            canvas.drawBitmap(bmpTxt, startX, (int) (half + textSize * 0.3f) + topHeight, null);
            bmpTxt.recycle();
            canvas.drawBitmap(stampBmp, null, new Rect(rightX, stampTop, leftX, stampTop + leftX - rightX), null);
            stampBmp.recycle();
        } else {
            // With several lines, the number baseline sits the stamp radius above the footer's
            // middle, lowered by 0.67 text sizes. For example, (int)(169 - 74 + 20.1) + 1000 =
            // 1115; the body starts 30 px lower.
            int textY = (int) (popHeight / 2 - h + 0.67f * textSize) + topHeight;
            canvas.drawText(no, startX, textY, mPaint);
            /* 封号 */
            canvas.drawBitmap(bmpTxt, startX, textY + 30, null);
            bmpTxt.recycle();
            // The stamp top sits 0.68 text sizes above the number baseline, e.g. 1115 - 20 = 1095,
            // which lines the stamp up with the text.
            int stampTop = textY - (int) (textSize * 0.68f);
            canvas.drawBitmap(stampBmp, null, new Rect(rightX, stampTop, leftX, stampTop + leftX - rightX), null);
            stampBmp.recycle();
        }
        return newSrc;
    }

    /**
     * Same card as drawLabel with two changes. The body wraps at 50.8% of the width, and the right
     * side holds a QR code of date, or a fixed resource image when date is empty or encoding
     * fails. Text placement is chosen by comparing heights rather than by lineCount.
     */
    public static Bitmap drawLabelWithCode(Context context, Bitmap resBitmap, Bitmap stamp, String no, String text, String date) {
        if (text.length() > 34) {
            text = text.substring(0, 34);
        }

        int bitmapWidth = resBitmap.getWidth();
        int bitmapHeight = (int) (resBitmap.getHeight() * 1.339f);
        int topHeight = resBitmap.getHeight();
        int popHeight = bitmapHeight - bitmapWidth;
        Bitmap newSrc = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSrc);
        canvas.drawColor(Color.WHITE);

        /* 画出内容 */
        canvas.drawBitmap(resBitmap, 0, 0, null);
        float popTextSize = popHeight;
        // Text size is 9% of popHeight, as in drawLabel. The startY local is reused below as the
        // body font size (12%).
        int textSize = (int) (popTextSize * 0.09f);

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(textSize);
        mPaint.setColor(Color.parseColor("#999999"));
        mPaint.setStrokeWidth(3);
        int startX = (int) (bitmapWidth * 0.25084746f);
        int startY = (int) (popTextSize * 0.12f);
        int dataYPos = (int) (bitmapWidth * 0.5084746f);
        Bitmap bmpTxt = textToBitmap(startY, text, dataYPos);

        int rightX = (int)(bitmapWidth * 0.050847456f);
        int leftX = (int)(rightX + bitmapWidth * 0.14915255f);
        int h = (leftX - rightX)/2;
        Bitmap stampBmp = cropToCircle(stamp, h);
        // Height of the number line, the 30 px gap and the wrapped body together, used to decide
        // how to place the text.
        int textBlockHeight = textSize + bmpTxt.getHeight() + 30;
        int textY;
        // If the stamp's diameter exceeds the text block height minus 20, the text is aligned to
        // the stamp as in drawLabel. Otherwise the block is centred in the footer and the number
        // baseline sits one text size below the block top.
        if (h * 2 > textBlockHeight - 20) {
            textY = (int) (popHeight / 2 - h + 0.67f * textSize) + topHeight;
        } else {
            textY = (popHeight - textBlockHeight) / 2 + topHeight + textSize;
        }
        canvas.drawText(no, startX, textY, mPaint);

        /* 封号 */
        canvas.drawBitmap(bmpTxt, startX, textY + 30, null);
        bmpTxt.recycle();

        int stampTop = textY - (int) (textSize * 0.68f);
        canvas.drawBitmap(stampBmp, null, new Rect(rightX, stampTop, leftX, stampTop + leftX - rightX), null);
        stampBmp.recycle();

        /* 数据框 */
        Bitmap logo;
        // Both the empty-date case and any exception from BarcodeEncoder fall back to the same
        // resource image, so logo is never left unassigned.
        if (TextUtils.isEmpty(date)) {
            logo = BitmapFactory.decodeResource(context.getResources(), 2131558453);
        } else{
            int mWidth = (int)(bitmapWidth * 0.16271186f);
            try{
                // QR side is 16.3% of the width. The bitmap is then stretched into rectsrc below.
                logo = BarcodeEncoder.createQrCode(date, mWidth, true);
            } catch (Exception err){
                logo = BitmapFactory.decodeResource(context.getResources(), 2131558453);
            }
        }
        Rect rectsrc = new Rect();
        // Logo box runs from 78.6% to 94.9% of the width horizontally. Its top is 8.8% of the
        // width into the footer and its bottom is startX below the footer top.
        rectsrc.left = (int)(bitmapWidth * 0.7864407f);
        rectsrc.top = (int)(bitmapWidth * 0.08813559f) + topHeight;
        rectsrc.right = (int)(bitmapWidth * 0.9491525f);
        rectsrc.bottom = startX + topHeight;
        canvas.drawBitmap(logo, null, rectsrc, null);
        return newSrc;
    }

    /**
     * Renders text as a wrapped block on a transparent bitmap exactly bitmapWidth wide and as tall
     * as the layout needs, in #444444 at the given size. It also records the line count in the
     * shared lineCount field.
     */
    public static Bitmap textToBitmap(int paintSize, final String gText, final int bitmapWidth) {
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#444444"));
        textPaint.setTextSize(paintSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(5);

        textPaint.measureText(gText);
        // ALIGN_NORMAL, a 1.2 line-spacing multiplier and no extra spacing; includepad false keeps
        // the bitmap height to the lines themselves.
        StaticLayout staticLayout = new StaticLayout(gText, textPaint, bitmapWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false);
        int height = staticLayout.getHeight();
        Bitmap b = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
        // Side effect read by drawLabel: it must be read before textToBitmap runs again.
        lineCount = staticLayout.getLineCount();

        Canvas canvas = new Canvas(b);
        staticLayout.draw(canvas);

        return b;
    }

    /**
     * Returns a 2*radius square with the bitmap scaled to cover a circle and cut to it; corners
     * stay transparent. radius must be positive, because Bitmap.createBitmap rejects a zero size.
     */
    public static Bitmap cropToCircle(Bitmap bitmap, int radius) {
        int size = radius * 2;
        Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float r = radius;
        // The white disc serves as the mask; its colour never shows, because SRC_IN keeps only the
        // source pixels where the destination is opaque.
        canvas.drawCircle(r, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight());
        /* 按比例铺满圆形区域 */
        float aspect = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        // Scaling covers the circle and crops the overflow. For example, r 74 and a 300x200 image
        // (aspect 1.5) give half 111, so the rect runs -37..185 wide by 148 tall, trimming the
        // sides.
        if (aspect > 1.0f) {
            float half = aspect * r;
            rect.left = (int) (r - half);
            rect.right = (int) (r + half);
        } else {
            float half = r / aspect;
            rect.top = (int) (r - half);
            rect.bottom = (int) (r + half);
        }
        canvas.drawBitmap(bitmap, null, rect, paint);
        return circleBitmap;
    }

    /**
     * Copies the six tuning fields one by one from PosterData.PosterAdjust into a new
     * AdjustmentBean.
     */
    public static AdjustmentBean copyAdjust(PosterData.PosterAdjust mut){
        AdjustmentBean adjustmentBean = new AdjustmentBean();
        adjustmentBean.sharpening = mut.sharpening;
        adjustmentBean.brightness = mut.brightness;
        adjustmentBean.contrastRatio = mut.contrastRatio;
        adjustmentBean.contrastHue = mut.contrastHue;
        adjustmentBean.colorTemperature = mut.colorTemperature;
        adjustmentBean.saturation = mut.saturation;

        return adjustmentBean;
    }

    /**
     * Combines the adjustments into one matrix, starting from identity and applying them in a
     * fixed order: brightness, temperature, hue, contrastRatio, saturation. A field of 0 skips its
     * step, so an all-zero bean returns the identity. postConcat makes each later matrix act on
     * the output of the earlier ones.
     */
    public static ColorMatrix buildColorMatrix(AdjustmentBean adjustmentBean) {
        ColorMatrix sumColorMatrix = new ColorMatrix();
        // Brightness scales R, G and B equally by the factor from ValueConvertUtils.toFraction;
        // alpha is untouched.
        if (adjustmentBean.brightness != 0) {
            ColorMatrix brightnessMatrix = new ColorMatrix();
            float h = ValueConvertUtils.toFraction(adjustmentBean.brightness);
            brightnessMatrix.setScale(h, h, h, 1);
            sumColorMatrix.postConcat(brightnessMatrix);
        }
        if (adjustmentBean.colorTemperature != 0) {
            ColorMatrix colorTemperatureMatrix = new ColorMatrix();
            float[] rgb = ValueConvertUtils.toScalePair(adjustmentBean.colorTemperature);
            // Temperature scales red by the pair's second value and blue by its first, leaving
            // green and alpha at 1.
            colorTemperatureMatrix.setScale(rgb[1], 1, rgb[0], 1);
            sumColorMatrix.postConcat(colorTemperatureMatrix);
        }
        // Hue rotates the colour by the same angle about the red, green and blue axes in turn,
        // then merges that rotation into the running matrix.
        if (adjustmentBean.contrastHue !=0) {
            ColorMatrix hueMatrix = new ColorMatrix();
            float hR = (float) (ValueConvertUtils.toAngle(adjustmentBean.contrastHue));
            hueMatrix.setRotate(0, hR);
            ColorMatrix axisMatrix = new ColorMatrix();
            axisMatrix.setRotate(1, hR);
            hueMatrix.postConcat(axisMatrix);
            axisMatrix.setRotate(2, hR);
            hueMatrix.postConcat(axisMatrix);
            sumColorMatrix.postConcat(hueMatrix);
        }
        // contrastRatio scales all three colour channels by s with no offset, keeping alpha. The
        // local name saturationMatrix does not match this use.
        if (adjustmentBean.contrastRatio !=0) {
            ColorMatrix saturationMatrix = new ColorMatrix();
            float s = ValueConvertUtils.toHalfRange(adjustmentBean.contrastRatio);
            saturationMatrix.set(new float[]{
                    s, 0, 0, 0, 0, 0, s, 0, 0, 0, 0, 0, s, 0, 0, 0, 0, 0, 1, 0});

            sumColorMatrix.postConcat(saturationMatrix);
        }
        // ColorMatrix.setSaturation gives grayscale at 0 and identity at 1.
        if (adjustmentBean.saturation != 0) {
            ColorMatrix contrastMatrix = new ColorMatrix();
            contrastMatrix.setSaturation(ValueConvertUtils.toPercent(adjustmentBean.saturation));
            sumColorMatrix.postConcat(contrastMatrix);
        }

        return sumColorMatrix;
    }

    /**
     * New filtered, dithered, antialiased paint carrying the adjustment filter; a null bean gets
     * the createDefaultAdjust values.
     */
    public static Paint createAdjustPaint(AdjustmentBean adjustmentBean){
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        applyAdjust(paint, adjustmentBean);
        return paint;
    }

    /**
     * Preset values used whenever applyAdjust is given null, including every source draw while
     * useColorFilter is true.
     */
    public static AdjustmentBean createDefaultAdjust(){
        AdjustmentBean adjustmentBean = new AdjustmentBean();
        adjustmentBean.brightness = 10;
        adjustmentBean.colorTemperature = 6;
        adjustmentBean.contrastHue = 4;
        adjustmentBean.saturation = 20;
        adjustmentBean.contrastRatio = 20;
        adjustmentBean.sharpening = 10;

        return adjustmentBean;
    }

    /**
     * Builds the same matrix as buildColorMatrix, step for step and in the same order, then sets
     * it on the paint. A change to one of the two methods is not picked up by the other.
     */
    public static void applyAdjust(Paint paint, AdjustmentBean adjustmentBean) {
        // A null bean means the preset values, not the identity; pass an all-zero bean to leave
        // colours unchanged.
        if (adjustmentBean == null)
            adjustmentBean = createDefaultAdjust();
        ColorMatrix sumColorMatrix = new ColorMatrix();
        if (adjustmentBean.brightness != 0) {
            /* 亮度 */
            ColorMatrix brightnessMatrix = new ColorMatrix();
            float h = ValueConvertUtils.toFraction(adjustmentBean.brightness);
            brightnessMatrix.setScale(h, h, h, 1);
            sumColorMatrix.postConcat(brightnessMatrix);
        }
        if (adjustmentBean.colorTemperature != 0) {
            /* 色温 */
            ColorMatrix colorTemperatureMatrix = new ColorMatrix();
            float[] rgb = ValueConvertUtils.toScalePair(adjustmentBean.colorTemperature);
            colorTemperatureMatrix.setScale(rgb[1], 1, rgb[0], 1);

            sumColorMatrix.postConcat(colorTemperatureMatrix);
        }
        if (adjustmentBean.contrastHue !=0) {
            /* 色彩 */
            ColorMatrix hueMatrix = new ColorMatrix();
            float hR = (float) (ValueConvertUtils.toAngle(adjustmentBean.contrastHue));
            //围绕指定的轴旋转颜色，围绕轴0是红色，1是绿色，2是蓝色。
            hueMatrix.setRotate(0, hR);
            ColorMatrix axisMatrix = new ColorMatrix();
            axisMatrix.setRotate(1, hR);
            hueMatrix.postConcat(axisMatrix);
            axisMatrix.setRotate(2, hR);
            hueMatrix.postConcat(axisMatrix);

            sumColorMatrix.postConcat(hueMatrix);
        }
        if (adjustmentBean.contrastRatio !=0) {
            /* 对比 */
            ColorMatrix saturationMatrix = new ColorMatrix();
            float s = ValueConvertUtils.toHalfRange(adjustmentBean.contrastRatio);
            saturationMatrix.set(new float[]{
                    s, 0, 0, 0, 0, 0, s, 0, 0, 0, 0, 0, s, 0, 0, 0, 0, 0, 1, 0});


            sumColorMatrix.postConcat(saturationMatrix);
        }
        if (adjustmentBean.saturation != 0) {
            /* 饱和度 */
            ColorMatrix contrastMatrix = new ColorMatrix();
            contrastMatrix.setSaturation(ValueConvertUtils.toPercent(adjustmentBean.saturation));
            sumColorMatrix.postConcat(contrastMatrix);
        }
        // setColorFilter replaces any filter the paint already had.
        ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(sumColorMatrix);
        paint.setColorFilter(mColorFilter);
    }

    /**
     * Returns a new bitmap of the same size with the adjustment applied. Unlike applyAdjust, it
     * has no default for null, and buildColorMatrix reads fields directly, so adjustmentBean must
     * be non-null.
     */
    public static Bitmap adjustBitmap(Bitmap bitmap, AdjustmentBean adjustmentBean) {
        Bitmap retBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmapConfig);
        Canvas g = new Canvas(retBitmap);
        g.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        // The source is drawn once at (0,0) through the filter; the input bitmap is left
        // unchanged.
        paint.setColorFilter(new ColorMatrixColorFilter(buildColorMatrix(adjustmentBean)));
        g.drawBitmap(bitmap, 0, 0, paint);
        return retBitmap;
    }

    /**
     * Builds the cutType 1 composite. It derives corner, strip and margin sizes from the frame
     * pieces, sizes the output so the photo's longer side fills the border span, then paints the
     * layers in order. When _listPB is null, only the outer shadow and the source photo are drawn.
     * _listPB must then hold at least 8 pieces, because index 7 is read here and drawFrame8 reads
     * 0..7.
     */
    public static Bitmap composeFrameExtended(Context context, Bitmap _result, Bitmap _crop, Bitmap _bitmap,
                                              Bitmap[] _listPB, Bitmap _logo, int _type, float _spec,
                                              float _scale, float _offsetX, int _color, float _height, int angleType,
                                              CropAreaData _data){
        long startTime = System.currentTimeMillis();
        int shadowHeight = (int) (StampRenderer.scale * 30);

        int rbWidth = _result.getWidth();
        int rbHeight = _result.getHeight();

        Bitmap baseBitmap = null;
        int ltCorW = 0;
        int ltCorH = 0;
        int ltStripW = 0;
        int ltStripH = 0;
        // Without frame pieces the border span defaults to 1500 and preBorW stays 1.0, so the
        // margins are 77 and 70 px.
        int borderMinWH = 1500;
        float preBorW = 1.0f;
        if(_listPB != null){
            baseBitmap = _listPB[0];
            Bitmap ltBassStripe = _listPB[1];
            // Corner size comes from piece 0 and strip width from piece 1, both times the static
            // scale; the strip height is left unscaled.
            ltCorW = (int)(baseBitmap.getWidth() * scale);
            ltCorH = (int)(baseBitmap.getHeight() * scale);
            ltStripW = (int)(ltBassStripe.getWidth() * scale);
            ltStripH = ltBassStripe.getHeight();
            // Border span is one strip length plus two corner widths.
            borderMinWH = ltStripH + ltCorW * 2;
            LogUtil.logInfo("lhq", "combinateFrame: "+_listPB[7].getHeight());
            // Margins scale with the span relative to 1496. For example, a span of 2992 gives
            // preBorW 2, so frameW 154 and frameH 140.
            preBorW = borderMinWH * 1.0f / 1496;
        }
        int frameW = (int) (77.0f * preBorW);
        int frameH = (int) (70.0f * preBorW);


        // The photo is fitted by its longer side: the factor maps that side to the span minus two
        // strip widths.
        float defaultWidth = rbWidth * 1.0f / rbHeight;
        float ratioWidth;
        if (defaultWidth > 1) {
            // For example, no pieces, scale 1 and a 3000x2000 photo give 1500/3000 = 0.5, so the
            // output is 1500+154 = 1654 wide and 1000+140 = 1140 tall.
            ratioWidth = (borderMinWH * scale - ltStripW * 2) * 1.0f / rbWidth;
        } else {
            ratioWidth = (borderMinWH * scale - ltStripW * 2) * 1.0f / rbHeight;
        }

        int retWFace = (int) (ltStripW * 2 + rbWidth * ratioWidth + frameW * 2);
        int retHFace = (int) (ltStripW * 2 + rbHeight * ratioWidth + frameH * 2);

        //偏移计算
        float _startOffsetW = 0;
        if(_listPB != null){
            // _offsetX is a percent of the inner width, split over both sides. For example, inner
            // width 1500 and 10 give 75 px of inset per side; the vertical inset is derived later
            // from the aspect ratio.
            _startOffsetW = (retWFace - ltStripW*2 - frameW*2) * _offsetX / 100 / 2;
        }
        LogUtil.logDebug("lhq", "combinateFrame: newW = "+retWFace +" newH = "+retHFace +" sourceW = "+rbWidth +" sourceH = "+rbHeight
                +" ltCorW = "+ltCorW+" ltCorH = "+ltCorH);
        LogUtil.logDebug("lhq", "$ …… $  combinateFrame 前摇 used time = "+(System.currentTimeMillis() - startTime));
        long startTime_1 = System.currentTimeMillis();
        Bitmap retBitmap = Bitmap.createBitmap(retWFace, retHFace, defaultConfig);
        Canvas g = new Canvas(retBitmap);
        LogUtil.logDebug("lhq", "@ ……  @  combinateFrame creatBmp used time = "+(System.currentTimeMillis() - startTime_1));
        g.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint p = new Paint();
        p.setAntiAlias(true);
        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        // The bitmap is freshly created; this rectangle is painted with a transparent colour in
        // the default mode.
        g.drawRect(new Rect(0,0,retWFace,retHFace), clearPaint);


        startTime_1 = System.currentTimeMillis();
        //结果图阴影
        drawNativeShadow(g, retWFace, retHFace, frameW, frameH, 1, _spec, angleType==2?ltStripW*1.16f:0, _data,(_listPB != null));
        LogUtil.logDebug("lhq", "@ ……  @  combinateFrame drawNativeShadow used time = "+(System.currentTimeMillis() - startTime_1));
        if(_listPB != null){
            // The crop bitmap fills the whole interior under the photo, so it shows in any border
            // left by a nonzero inset offset.
            drawInsetBitmap(g, _crop, retWFace, retHFace, ltStripW, ltStripH, frameW, frameH, _startOffsetW, defaultWidth, 1);
        }

        startTime_1 = System.currentTimeMillis();
        // _type is passed as drawSourceBitmap's outward expansion; renderFrame always sends 0.
        drawSourceBitmap(g, _result, retWFace, retHFace, ltStripW,
                frameW, frameH, _type, _startOffsetW, defaultWidth,1);
        LogUtil.logDebug("lhq", " > _ < combinateFrame draw Source Bmp used time = "+(System.currentTimeMillis()-startTime_1));

        //原图内阴影
        if(_listPB != null && _crop != null) {
            // Reached only with frame pieces and a crop bitmap: a square crop gets gradient edge
            // shadows, and other crop modes get an outline stroked along the crop path.
            if (_data.areaType == CropAreaView.CropMode.Square) {
                drawInnerShadow(g, retWFace, retHFace, ltStripW, frameW, frameH, _type, _startOffsetW, defaultWidth, 1);
            } else {
                drawClippedSource(g, retWFace, retHFace, ltStripW, frameW, frameH, _type, _startOffsetW, defaultWidth, 1, _data);
            }
        }

        //外框阴影
        startTime_1 = System.currentTimeMillis();
        if(_listPB != null){
            // angleType 2 uses the alternate shadow drawables, offset by half a strip width.
            if(angleType == 2) {
                drawShadowFrameAlt(g, context, retWFace, retHFace, frameW, frameH, 1f, _spec, ltStripW*0.5f);
            }
            else
                drawShadowFrame(g, context, retWFace, retHFace, frameW, frameH, shadowHeight, 1, _spec);

        }
        LogUtil.logDebug("lhq", " > _ < combinateFrame drawBmpShadow used time = "+(System.currentTimeMillis()-startTime_1));

        // The faded overlay and then the eight frame pieces are painted last, so the frame sits
        // over the photo and the shadows.
        if(_listPB != null){
            //画自定义图片
            drawFadedBitmap(g, _bitmap, retWFace, retHFace, ltStripW, ltStripH, frameW, frameH, _height,1);
        }

        startTime_1 = System.currentTimeMillis();
        // _color tints the frame pieces; 0 leaves them untinted.
        if(_listPB != null){
            //结果图的边框划线处理
            drawFrame8(g, retWFace, retHFace, _listPB, ltCorH, ltCorW,ltStripW, frameW, frameH,_color,1);
        }
        LogUtil.logDebug("lhq", " > _ < combinateFrame drawFrame8 used time = "+(System.currentTimeMillis()-startTime_1));

        LogUtil.logVerbose("lhq", "> _ < combinatebmp used time "+(System.currentTimeMillis() - startTime));

        return retBitmap;
    }

    /**
     * Draws a soft shadow just outside the photo rectangle, inset 2 px from the margins. The OUTER
     * blur paints only outside the shape, so the area the photo will cover stays clear.
     */
    public static void drawNativeShadow(Canvas g, float width, float height, float bWidth, float bHeight,
                                        float defalutRatio, float offsetRatio, float offsetFromShadow, CropAreaData _data, boolean hasFrame8) {
        float bShadowHeight;
        // Only the length parameters are scaled; offsetRatio is an opacity percent and is not.
        if (defalutRatio != 1.0f) {
            width *= defalutRatio;
            height *= defalutRatio;
            bWidth *= defalutRatio;
            bShadowHeight = bHeight * defalutRatio;
            offsetFromShadow *= defalutRatio;
        }
        else
            bShadowHeight = bHeight;

        RectF rectf = new RectF();
        rectf.left = bWidth + 2;
        rectf.top = bShadowHeight + 2;
        rectf.right = width - bWidth - 2;
        rectf.bottom = height - bShadowHeight - 2;

        LogUtil.logVerbose("lhq", "drawNativeShadow: bShadowHeight = "+bShadowHeight+" ratio = "+defalutRatio
                +" bh = "+bHeight);
        g.save();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#99000000"));
        // setAlpha replaces the alpha of the #99000000 colour set just above, so offsetRatio (a
        // percent) alone decides opacity. For example, 60 gives 153.
        paint.setAlpha((int) (offsetRatio / 100 * 255));
        // Blur radius is 0.6 of the vertical margin. For example, frameH 70 gives 42 px.
        paint.setMaskFilter(new BlurMaskFilter(bShadowHeight * 0.6f, BlurMaskFilter.Blur.OUTER));

        // A rounded rectangle is used when frame pieces exist or the crop is square; otherwise the
        // shadow follows the crop shape from PathBuilder, which needs _data to be non-null.
        if(hasFrame8 || _data.areaType == CropAreaView.CropMode.Square)
            {
            g.drawRoundRect(rectf, offsetFromShadow, offsetFromShadow, paint);
        }else {
            Path path = new Path(PathBuilder.createCropPath(rectf, _data));
            g.drawPath(path, paint);
        }

        g.restore();
    }

    /**
     * Draws _bitmap stretched over the left 40% of the area inside the margins and strips, at full
     * interior height, with offsetRatio as an opacity percent. A null bitmap draws nothing.
     */
    public static void drawFadedBitmap(Canvas g, Bitmap _bitmap, float width, float height, float bWidth, float bHeight,
                                       float frameW, float frameH, float offsetRatio, float ratio) {
        if(_bitmap == null)
            return;
        float scale = ratio;
        if (scale != 1.0f) {
            width *= scale;
            height *= scale;
            frameW *= scale;
            frameH *= scale;
            bWidth *= scale;
        }
        //画自定义图片
        int angle = (int) (offsetRatio / 100 * 255);
        // For example, offsetRatio 50 gives alpha 127.
        Paint paint = new Paint();
        paint.setAlpha(angle);
        g.save();
        RectF rectfs = new RectF();
        rectfs.left = frameW + bWidth;
        rectfs.top = frameH + bWidth;
        // Width is 40% of the inner width. For example, an inner width 1500 wide gives 600 px.
        rectfs.right = rectfs.left + (width-frameW*2-2*bWidth)*0.4f;
        rectfs.bottom = height-frameH-bWidth;
        g.drawBitmap(_bitmap, null, rectfs, paint);
        g.restore();
    }

    /**
     * Paints eight frame pieces in this index order: 0 top-left corner, 1 left strip, 2
     * bottom-left corner, 3 bottom strip, 4 bottom-right corner, 5 right strip, 6 top-right
     * corner, 7 top strip. Strips run between the corners inside the margins, and corners are
     * painted last so they cover the strip ends.
     */
    public static void drawFrame8(Canvas g, float width, float height, Bitmap[] frame8, float ltH, float ltW,
                                  float bWidth, float frameW, float frameH, int color, float ratio) {

        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        p.setAntiAlias(true);
        // Tinting multiplies each colour channel by the matching component of color and keeps
        // alpha. For example, 0xFF808080 roughly halves all three channels.
        if(color != 0) {
            p = new Paint(TextPaint.ANTI_ALIAS_FLAG);
            ColorMatrix colorMatrix = new ColorMatrix();
            float[] array = new float[]{
                    Color.red(color)/255f,0,0,0,0,
                    0,Color.green(color)/255f,0,0,0,
                    0,0,Color.blue(color)/255f,0,0,
                    0,0,0,1,0};
            colorMatrix.set(array);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            p.setColorFilter(colorFilter);
        }

        // When ratio is not 1, strips are extended 1 px into each corner (preRatio) to hide seams
        // left by rounding.
        float preRatio = 0.0f;
        if (ratio != 1.0f) {
            width *= ratio;
            height *= ratio;
            frameW *= ratio;
            frameH *= ratio;
            ltH *= ratio;
            ltW *= ratio;
            bWidth *= ratio;
            preRatio = 1.0f;
        }

        //画左右肋柱
        RectF rect;
        // The side strips are bWidth wide and span the height between the corners.
        Bitmap ltStripe = frame8[1];
        rect = new RectF();
        rect.left = frameW;
        rect.top = ltH + frameH - preRatio;
        rect.right = frameW + bWidth;
        rect.bottom = height - ltH - frameH + preRatio;
        g.drawBitmap(ltStripe, null, rect, p);
        LogUtil.logVerbose("lhq", "drawFrame8: leftRt: "+new Gson().toJson(rect));

        Bitmap rtStripe = frame8[5];
        rect = new RectF();
        rect.left = width - bWidth - frameW;
        rect.top = ltH + frameH - preRatio;
        rect.right = width - frameW;
        rect.bottom = height - ltH - frameH + preRatio;
        g.drawBitmap(rtStripe, null, rect, p);
        LogUtil.logVerbose("lhq", "drawFrame8: rightRt "+new Gson().toJson(rect));


        //画上下肋柱
        Bitmap topStripe = frame8[7];
        rect = new RectF();
        rect.left = ltH + frameW - preRatio;
        rect.top = frameH;
        rect.right = width - ltH - frameW + preRatio;
        rect.bottom = frameH + bWidth;
        g.drawBitmap(topStripe, null, rect, p);
        LogUtil.logVerbose("lhq", "drawFrame8: topRt "+new Gson().toJson(rect));

        Bitmap bottomStripe = frame8[3];
        rect = new RectF();
        rect.left = ltH + frameW - preRatio;
        rect.top = height - bWidth - frameH;
        rect.right = width - ltW - frameW + preRatio;
        rect.bottom = height - frameH;
        g.drawBitmap(bottomStripe, null, rect, p);
        LogUtil.logVerbose("lhq", "drawFrame8: bottomRt "+new Gson().toJson(rect));


        //画四角
        Bitmap lt = frame8[0];
        Bitmap lb = frame8[2];
        Bitmap rb = frame8[4];
        Bitmap rt = frame8[6];
        // Corners are square, ltH on each side, anchored to the four margin corners.
        rect = new RectF(frameW,frameH,ltH+frameW,ltH+frameH);
        g.drawBitmap(lt, null, rect, p);
        LogUtil.logVerbose("lhq", "drawFrame8: ltRt "+new Gson().toJson(rect));

        rect = new RectF(frameW,height-ltH-frameH,ltH+frameW,height-frameH);
        g.drawBitmap(lb, null, rect, p);
        LogUtil.logVerbose("lhq", "drawFrame8: lbRt "+new Gson().toJson(rect));

        rect = new RectF(width-ltH-frameW,height-ltH-frameH,width-frameW,height-frameH);
        g.drawBitmap(rb, null, rect, p);
        LogUtil.logVerbose("lhq", "drawFrame8: rbRt "+new Gson().toJson(rect));

        rect = new RectF(width-ltH-frameW,frameH,width-frameW,ltH+frameH);
        g.drawBitmap(rt, null, rect, p);
        LogUtil.logVerbose("lhq", "drawFrame8: rtRt "+new Gson().toJson(rect));
        g.save();
        g.restore();
    }

    /**
     * Draws the stamp image from the resource in sizeType, stretched into rect. When kind is 2 and
     * text is set, text is parsed as a colour and used as the tint.
     */
    public static void drawSignetImage(Context context, Canvas canvas, CropSignet signetProperty, Rect rect){
        Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), signetProperty.sizeType);
        Paint paint = new Paint();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // text value fails the whole draw.
        if(signetProperty.kind == 2 && !TextUtils.isEmpty(signetProperty.text)) {
            int color = Color.parseColor(signetProperty.text);
            ColorMatrix cMatrix = new ColorMatrix();
            float[] colorArray = new float[]{
                    Color.red(color)/255f,0,0,0,0,
                    0,Color.green(color)/255f,0,0,0,
                    0,0,Color.blue(color)/255f,0,0,
                    0,0,0,1,0};
            cMatrix.set(colorArray);
            paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        }
        canvas.drawBitmap(srcBitmap, null, rect, paint);
    }

    /**
     * Stretches _bitmap over the canvas from (0,0) to width by height, with defalutSpace as the
     * opacity percent. A null bitmap draws nothing.
     */
    public static void drawBitmapAlpha(Canvas g, Bitmap _bitmap, float width, float height, float defalutSpace, float ratio) {

        if(_bitmap == null)
            return;

        float scale = ratio;
        if (scale != 1.0f) {
            width *= scale;
            height *= scale;
        }
        //画自定义图片
        int angle = (int) (defalutSpace / 100 * 255);
        // For example, defalutSpace 100 gives alpha 255 and 40 gives 102.
        Paint paint = new Paint();
        paint.setAlpha(angle);
        g.save();
        RectF rectfs = new RectF();
        rectfs.left = 0;
        rectfs.top = 0;
        rectfs.right = width;
        rectfs.bottom = height;
        g.drawBitmap(_bitmap, null, rectfs, paint);
        g.restore();
    }

    /**
     * Lays out the stamp label inside rect according to yPos. 1 is a seal grid, 2 a vertical
     * column, 3 a single horizontal line; any other value draws nothing. The font comes from the
     * resource in xPos. The colour is text when kind is 2 and text is set, else white.
     */
    public static void drawSignetText(Context context, Canvas canvas, CropSignet signetProperty, Rect rect){

        if(signetProperty == null)
            return;

        Typeface typeface = ResourcesCompat.getFont(context, signetProperty.xPos);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        if(signetProperty.kind == 2 && !TextUtils.isEmpty(signetProperty.text)) {
            int color = Color.parseColor(signetProperty.text);
            paint.setColor(color);
        } else
            paint.setColor(0xffffffff);

        String str = signetProperty.getLabel();
        // Half the box width: yPos 1 uses it as the cell size, and yPos 2 uses it as the
        // horizontal centre offset.
        int _width = rect.width() / 2;
        // Glyph size is 80% of the cell. For example, a 200 px wide rect gives cells of 100 and
        // text 80. The label must be non-empty here, because substring(0, 1) below throws on an
        // empty string.
        if(signetProperty.yPos == 1){
            int paintSize = (int) (_width * 0.8f);
            paint.setTextSize(paintSize);
            paint.setStyle(Paint.Style.FILL);


            int length = signetProperty.getLabel().length();
            float singleWidth = paint.measureText(signetProperty.getLabel().substring(0, 1));
            // With three or more characters, the first two go down the right column and the next
            // two down the left column, in seal reading order. Characters past the fourth are not
            // drawn.
            if (length >= 3) {
                for (int index = 0; index < length; index++) {
                    if (index == 0) {
                        // The right column's x is rect.right - _width; the left column's is
                        // rect.left + (_width - paintSize). For example, 20 px for a 100 cell at
                        // size 80. Baselines are top+80 and top+180.
                        canvas.drawText("" + signetProperty.getLabel().charAt(index), rect.right - (_width - paintSize) - paintSize, rect.top + (float) paintSize * 1, paint);
                    } else if (index == 1) {
                        canvas.drawText("" + signetProperty.getLabel().charAt(index), rect.right - (_width - paintSize) - paintSize, rect.top + (float) paintSize * 1 + _width, paint);
                    } else if (index == 2) {
                        canvas.drawText("" + signetProperty.getLabel().charAt(index), rect.left + (_width - paintSize), rect.top + (float) paintSize * 1, paint);
                    } else if (index == 3) {
                        canvas.drawText("" + signetProperty.getLabel().charAt(index), rect.left + (_width - paintSize), rect.top + (float) paintSize * 1 + _width, paint);
                    }
                }
            } else if (length == 2) {
                // Two characters stack in one column centred on the box, using the first
                // character's width for both.
                canvas.drawText("" + signetProperty.getLabel().charAt(0), rect.left + _width - singleWidth / 2, rect.top + (float) paintSize * 1, paint);
                canvas.drawText("" + signetProperty.getLabel().charAt(1), rect.left + _width - singleWidth / 2, rect.top + (float) paintSize * 1 + _width, paint);
            } else {
                // A single character is drawn at double size to fill the box. Its baseline sits at
                // the centre plus size/2.3.
                paint.setTextSize(paintSize * 2);
                Paint.FontMetrics fm = paint.getFontMetrics();
                float lineBottom = fm.bottom;
                float top = fm.top;
                float lineAscent = fm.ascent;
                float lineDescent = fm.descent;
                singleWidth = paint.measureText(signetProperty.getLabel().substring(0, 1));
                char ch = signetProperty.getLabel().charAt(0);
                // Lowercase a–z is raised by 1.9 descents, so letters without ascenders still look
                // centred.
                if (ch >= 'a' && ch <= 'z')
                    canvas.drawText("" + signetProperty.getLabel().charAt(0), rect.left + _width - singleWidth / 2, rect.top + _width + Math.abs((float) (paintSize * 2) / 2.3f) - fm.descent * 1.9f, paint);
                else
                    canvas.drawText("" + signetProperty.getLabel().charAt(0), rect.left + _width - singleWidth / 2, rect.top + _width + Math.abs((float) (paintSize * 2) / 2.3f), paint);
            }
        }
        else if(signetProperty.yPos == 2){
            // Each character gets an equal share of the height. The label must be non-empty, or
            // this integer division by zero throws.
            int singleHeight = rect.height() / str.length();

            // Size is 80% of the smaller of cell height and box width. For example, height 300, 3
            // characters and width 80 give cells of 100 and size 64.
            int paintSize = (int) (((singleHeight > rect.width()) ? (float) rect.width() : singleHeight) * 0.8f);

            paint.setTextSize(paintSize);
            paint.setStyle(Paint.Style.FILL);

            int length = str.length();
            for(int index = 0; index < length; index++){
                String s = ""+signetProperty.getLabel().charAt(index);
                float singleWidth = paint.measureText(s);
                canvas.drawText(s, rect.left+ _width - singleWidth/2, rect.top+(float) paintSize*1 + index*singleHeight, paint);
            }
        }
        else if(signetProperty.yPos == 3){

            // One line: the width is shared equally, and size is 80% of the smaller of that share
            // and the box height. An empty label divides by zero.
            int singleWidth = rect.width() / str.length();
            int paintSize = (int) (((singleWidth > rect.height()) ? (float) rect.height() : singleWidth) * 0.8f);

            paint.setTextSize(paintSize);
            paint.setStyle(Paint.Style.FILL);

            float w = paint.measureText(str);
            // Horizontally centred on the measured string. The baseline sits at the middle minus
            // size/2 plus 0.8 size, which places most of the glyph height inside the box.
            canvas.drawText(str, rect.left + (rect.width() / 2 - w / 2), rect.top + (rect.height() / 2 - paintSize / 2 + (float) paintSize * 0.8f), paint);
        }
    }

    /**
     * Draws the photo stretched into the interior rectangle, inset by strip, margin and offset.
     * _offsetX grows the rectangle outward by that many pixels on every side. The colour filter is
     * the default adjustment when useColorFilter is set.
     */
    public static void drawSourceBitmap(Canvas g, Bitmap _result, float width, float height, float bWidth, float frameW,
                                        float frameH, float _offsetX, float _startOffsetW, float defalutWidth, float ratio) {

        RectF rectfs = new RectF();
        float plusW = 0.0f;
        float scale = ratio;
        if (scale != 1.0f) {
            width *= scale;
            height *= scale;
            frameW *= scale;
            frameH *= scale;
            bWidth *= scale;
            _startOffsetW *= scale;
            _offsetX *= scale;
            // A 2 px bleed is added only when scaling and there is no inset, to cover seams
            // against the strips.
            if(_startOffsetW == 0)
                plusW = 2;
        }

        // Vertical inset follows the horizontal one divided by the aspect ratio. For example, 75
        // px at 1.5 gives 50 px.
        float _startOffsetH = _startOffsetW / defalutWidth;
        //画结果图
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        if(useColorFilter)
            applyAdjust(paint, null);

        // For example, width 1654, frameW 77, strip 0 and no offsets give left 77 and right 1577.
        rectfs.left = bWidth - _offsetX + frameW + _startOffsetW - plusW;
        rectfs.top = bWidth - _offsetX + frameH + _startOffsetH - plusW;
        rectfs.right = width - bWidth + _offsetX - frameW - _startOffsetW + plusW;
        rectfs.bottom = height - bWidth + _offsetX - frameH - _startOffsetH + plusW;

        g.drawBitmap(_result, null, rectfs, paint);
    }

    /**
     * Draws the given bitmap (named _listPB here) over the whole interior inside strips and
     * margins, with no inset offset. Callers draw it before the photo, so it shows in any border
     * the offset leaves around the photo.
     */
    public static void drawInsetBitmap(Canvas g, Bitmap _listPB, float width, float height, float bottomWidth, float bottomHeight,
                                       float frameW, float frameH, float _startOffsetW, float defalutWidthHeight, float ratio) {

        float plusW = 0.0f;
        float scale = ratio;
        if (scale != 1.0f) {
            width *= scale;
            height *= scale;
            frameW *= scale;
            frameH *= scale;
            bottomWidth *= scale;
            _startOffsetW *= scale;
            // When scaled, the target grows by 2 px on each side, like the bleed in
            // drawSourceBitmap.
            plusW = 2.0f;
        }

        float _startOffsetH = _startOffsetW / defalutWidthHeight;
    /*设置图片区域*/
        g.save();
        RectF rectForClip = new RectF();
        rectForClip.left = bottomWidth + frameW + _startOffsetW;
        rectForClip.top = bottomWidth + frameH + _startOffsetH;
        rectForClip.right = width - bottomWidth - frameW - _startOffsetW;
        rectForClip.bottom = height - bottomWidth - frameH - _startOffsetH;

        RectF retRect = new RectF();
        retRect.left = bottomWidth + frameW - plusW;
        retRect.top = bottomWidth + frameH - plusW;
        retRect.right = width - frameW - bottomWidth + plusW;
        retRect.bottom = height - frameH - bottomWidth + plusW;
        if(_listPB == null ){
            Paint p = new Paint();
            p.setColor(Color.WHITE);
        }
        else {
            // Stretched into retRect with a null paint, so no colour filter or alpha is applied.
            g.drawBitmap(_listPB, null, retRect, null);
        }
        g.restore();
    }

    /**
     * Paints the four side strips of a four-piece frame inside the margins. In both branches index
     * 0 ends up on top, 1 on the left, 2 on the bottom and 3 on the right. Only the paint order
     * changes: landscape paints the side strips first, portrait the top and bottom first, so the
     * later pair overlaps at the corners.
     */
    public static void drawEdgeStrips(Canvas g, float width, float height, Bitmap[] _listPB, float defalutWidthHeight,
                                      float bottomWidth, float bottomHeight, float frameW, float frameH, int _color, float ratio){
        Paint p = null;
        // With color 0 the paint stays null, so the strips are drawn untinted; otherwise each
        // channel is multiplied by the colour.
        if(_color != 0) {
            p = new Paint(TextPaint.ANTI_ALIAS_FLAG);
            ColorMatrix colorMatrix = new ColorMatrix();
            float[] array = new float[]{
                    Color.red(_color)/255f,0,0,0,0,
                    0,Color.green(_color)/255f,0,0,0,
                    0,0,Color.blue(_color)/255f,0,0,
                    0,0,0,1,0};
            colorMatrix.set(array);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            p.setColorFilter(colorFilter);
        }

        float scale = ratio;
        if (scale != 1.0f) {
            width *= scale;
            height *= scale;
            frameW *= scale;
            frameH *= scale;
            bottomWidth *= scale;
        }
        float ltCorW = frameW;
        float ltCorH = frameH;
        float ltStripW = bottomWidth;
        g.save();
        // The clip keeps strips, including their 1 px nudges, from spilling into the margins.
        g.clipRect(ltCorW, ltCorH, width - ltCorW, height - ltCorH);

        // Ratio above 1 means landscape; top and bottom strips are painted last and sit over the
        // side strips.
        if (defalutWidthHeight > 1) {
            Bitmap top = _listPB[1];
            Bitmap bottom = _listPB[3];
            RectF rect = null;
            rect = new RectF();
            rect.left = ltCorW;
            rect.top = ltCorH-1;
            rect.right = ltCorW + ltStripW;
            rect.bottom = height - ltCorH;
            g.drawBitmap(top, null, rect, p);

            rect = new RectF();
            rect.left = width - ltStripW - ltCorW;
            rect.top = ltCorH-1;
            rect.right = width - ltStripW - ltCorW + ltStripW;
            rect.bottom = height - ltCorH;
            g.drawBitmap(bottom, null, rect, p);

            Bitmap left = _listPB[2];
            Bitmap right = _listPB[0];
            rect = new RectF();
            rect.left = ltCorW;
            rect.top = ltCorH;
            rect.right = width - ltCorW;
            rect.bottom = ltCorH + ltStripW;
            g.drawBitmap(right, null, rect, p);

            rect = new RectF();
            rect.left = ltCorW;
            rect.top = height - ltStripW - ltCorH;
            rect.right = width - ltCorW;
            rect.bottom = height - ltStripW - ltCorH + ltStripW;
            g.drawBitmap(left, null, rect, p);


        } else {
            // Portrait: the side strips are painted last and sit over the top and bottom.
            Bitmap top = _listPB[2];
            Bitmap bottom = _listPB[0];
            RectF rect = null;
            rect = new RectF();
            rect.left = ltCorW;
            rect.top = ltCorH;
            rect.right = width - ltCorW;
            rect.bottom = ltCorH + ltStripW;
            g.drawBitmap(bottom, null, rect, p);

            rect = new RectF();
            rect.left = ltCorW+ (-1);
            rect.top = height - ltStripW - ltCorH;
            rect.right = width - ltCorW;
            rect.bottom = height - ltStripW - ltCorH + ltStripW;
            g.drawBitmap(top, null, rect, p);


            Bitmap left = _listPB[1];
            Bitmap right = _listPB[3];
            rect = new RectF();
            rect.left = ltCorW;
            rect.top = ltCorH + (-1);
            rect.right = ltCorW + ltStripW;
            rect.bottom = height - ltCorH;
            g.drawBitmap(left, null, rect, p);

            rect = new RectF();
            rect.left = width - ltStripW - ltCorW;
            rect.top = ltCorH + (-1);
            rect.right = width - ltStripW - ltCorW + ltStripW;
            rect.bottom = height - ltCorH;
            g.drawBitmap(right, null, rect, p);
        }

        g.restore();
    }

    /**
     * Builds the cutType 2 composite from four strip pieces. Piece 1's height sets the span, and
     * the photo's longer side is fitted to that span minus two strip widths. The layers are then
     * painted, ending with the outer shadow. _listPB must be non-null here: otherwise the span is
     * 0, the output size becomes 0 and Bitmap.createBitmap throws.
     */
    public static Bitmap composeFrame(Context context, Bitmap _result, Bitmap _bitmap1, Bitmap _bitmap, Bitmap[] _listPB, Bitmap _logo, float _spec, float _scale,
                                      float _offsetX, int _color, float _height, CropAreaData _data){

        int shadowHeight = (int) (scale * 30);
        int ltStripW;
        int ltStripH;
        if(_listPB != null){
            ltStripW = _listPB[1].getWidth();
            ltStripH = _listPB[1].getHeight();
            LogUtil.logInfo("lhq", "combinateFrame: "+_listPB[1].getHeight());
        } else {
            ltStripH = 0;
            ltStripW = 0;
        }
        LogUtil.logInfo("lhq", "combinateFrame: "+ltStripW);

        int rbWidth = _result.getWidth();
        int rbHeight = _result.getHeight();

        float defaultRatio = rbWidth * 1.0f / rbHeight;
        // Margins scale with the strip length over 1496, as in composeFrameExtended. Here the
        // strip length alone is the span and the static scale is not applied.
        float preBorW = ltStripH * 1.0f / 1496;
        float scalePlus;
        if (defaultRatio > 1.0f) {
            // For example, a 60x1496 strip and a 3000x2000 photo give (1496-120)/3000 ≈ 0.459.
            scalePlus = (ltStripH - ltStripW * 2) * 1.0f / rbWidth;
        } else {
            scalePlus = (ltStripH - ltStripW * 2) * 1.0f / rbHeight;
        }
        int frameW = (int) (77.0f * preBorW);
        int frameH = (int) (70.0f * preBorW);
        // Continuing, the output is 1376+120+154 = 1650 wide and 917+120+140 = 1177 tall after
        // truncation.
        int retWFace = (int) (rbWidth * scalePlus + ltStripW * 2 + frameW * 2);
        int retHFace = (int) (ltStripW * 2 + rbHeight * scalePlus + frameH * 2);
        //偏移计算
        float startOffsetW = 0;
        if(_listPB != null){
            // Inset offset: _offsetX percent of the inner width, half per side.
            startOffsetW = (retWFace - ltStripW*2 - frameW*2) * _offsetX / 100 / 2;
        }
        LogUtil.logDebug("lhq", "combinateFrame 4: newW = "+retWFace +" newH = "+retHFace +" sourceW = "+rbWidth +" sourceH = "+rbHeight
                +" edgeW = "+ltStripW+" edgeH = "+ltStripH+" scale = "+scalePlus);

        long startTime = System.currentTimeMillis();
        Bitmap retBitmap = Bitmap.createBitmap(retWFace, retHFace, defaultConfig);
        LogUtil.logDebug("lhq", "combinateFrame 4: creatBmp used time = "+(System.currentTimeMillis() - startTime));
        Canvas g = new Canvas(retBitmap);
        g.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint p = new Paint();
        p.setAntiAlias(true);
        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        g.drawRect(new Rect(0,0,retWFace,retHFace), clearPaint);

        //结果图阴影
        drawNativeShadow(g, retWFace, retHFace, frameW, frameH, 1.0f, _spec, 0, _data,(_listPB != null));
        // The crop bitmap goes under the photo only when strips exist; the shadow was painted
        // before it so the layers cover its inner part.
        if(_listPB != null){
            drawInsetBitmap(g, _bitmap1, retWFace, retHFace, ltStripW, ltStripH, frameW, frameH, startOffsetW, defaultRatio, 1);
        }

        // Passes 0 for the outward expansion, so the photo fills exactly the inset interior.
        drawSourceBitmap(g, _result, retWFace, retHFace, ltStripW, frameW, frameH, 0, startOffsetW, defaultRatio, 1);

        //原图内阴影
        if(_listPB != null && _bitmap1 != null) {
            // As in composeFrameExtended: square crops get gradient shadows and other shapes get a
            // stroked outline.
            if (_data.areaType == CropAreaView.CropMode.Square) {
                drawInnerShadow(g, retWFace, retHFace, ltStripW, frameW, frameH, 0, startOffsetW, defaultRatio, 1);
            } else {
                drawClippedSource(g, retWFace, retHFace, ltStripW, frameW, frameH, 0, startOffsetW, defaultRatio, 1, _data);
            }
        }

        //画自定义图片
        drawFadedBitmap(g, _bitmap, retWFace, retHFace, ltStripW, ltStripH, frameW, frameH, _height, 1);

        // Strips are painted after the faded overlay, and the outer shadow drawables go last, on
        // top of everything.
        if(_listPB != null ){
            drawEdgeStrips(g, retWFace, retHFace, _listPB, defaultRatio, ltStripW, ltStripH, frameW, frameH, _color, 1);
        }

        //外框阴影
        drawShadowFrame(g, context, retWFace, retHFace, frameW, frameH, shadowHeight, 1, _spec);

        return retBitmap;
    }

    /**
     * Computes the same rectangle as drawSourceBitmap, clips to the crop path built from it, and
     * strokes that path with basePaint. Because of the clip, only the inner half of the stroke and
     * its shadow show, which gives an inner edge along the crop shape.
     */
    public static void drawClippedSource(Canvas g, float width, float height, float bWidth, float frameW, float frameH,
                                         float defalutSpace, float _startOffsetW, float defalutWiteHeight, float preRatio,
                                         CropAreaData _data){
        RectF rectfs = new RectF();
        float scale = preRatio;
        if (scale != 1.0f) {
            width *= scale;
            height *= scale;
            frameW *= scale;
            frameH *= scale;
            bWidth *= scale;
            _startOffsetW *= scale;
            defalutSpace *= scale;
        }

        float _startOffsetH = _startOffsetW / defalutWiteHeight;

        // defalutSpace grows the rectangle outward like drawSourceBitmap's _offsetX; callers pass
        // 0.
        rectfs.left = bWidth - defalutSpace + frameW + _startOffsetW;
        rectfs.top = bWidth - defalutSpace + frameH + _startOffsetH;
        rectfs.right = width - bWidth + defalutSpace - frameW - _startOffsetW;
        rectfs.bottom = height - bWidth + defalutSpace - frameH - _startOffsetH;

        Path path = new Path(PathBuilder.createCropPath(rectfs, _data));
        g.save();
        g.clipPath(path);
        // The clip is released by restore, so later layers draw on the full canvas again.
        g.drawPath(path, basePaint);
        g.restore();
    }

    /**
     * 外框阴影
     */
    public static void drawShadowFrame(Canvas g, Context context, int width, int height, int ltCorW, int ltCorH,
                                       int shadowHeight, float ratio, float causality) {
        // Builds the outer frame shadow from five resource drawables: a short start piece and a
        // stretched run along the bottom, the same along the right edge, and a square corner
        // joining the two. causality is the opacity percent for all of them. The shadowHeight
        // parameter does not enter the geometry.
        Drawable bottomRight = context.getResources().getDrawable(2131558405);
        Drawable bottomRight2 = context.getDrawable(2131558403);

        if (ratio != 1.0f) {
            width = (int) (width * ratio);
            height = (int) (height * ratio);
            ltCorW = (int) (ltCorW * ratio);
            ltCorH = (int) (ltCorH * ratio);
        }
        // Corner size is ltCorW scaled by 145/77. For example, ltCorW 77 gives 145 px.
        int cornerWidth = (int) (1.0f * ltCorW / 77.0f * 145.0f);
        int angle = (int) (causality / 100 * 255);

        //下边
        int bottomRightLeft = (int) (ltCorW * 1.35f);
        // The bottom run starts at 1.35 margin widths and is ltCorH + 3 px tall against the bottom
        // edge. For example, on a 1654x1140 canvas with margins 77/70 the start piece spans
        // 103..173 and the run spans 173..1509.
        int bottomRightTop = height - ltCorH - 3;
        int bottomRightRight = bottomRightLeft + ltCorH;
        bottomRight.setBounds(bottomRightLeft, bottomRightTop, bottomRightRight, height);
        bottomRight.setAlpha(angle);
        bottomRight.draw(g);

        int bottomRight2Right = width - cornerWidth;
        bottomRight2.setBounds(bottomRightRight, bottomRightTop, bottomRight2Right, height);
        bottomRight2.setAlpha(angle);
        bottomRight2.draw(g);

        //右边
        Drawable rightBottom = context.getResources().getDrawable(2131558582);
        Drawable rightBottom2 = context.getDrawable(2131558549);
        // The right run starts at 1.43 margin heights. For example, 100 gives the start piece
        // 100..177 and the run 177..995, with the right band from 1575 to the edge.
        int rightBottomTop = (int) (ltCorH * 1.43f);
        int rightBottomLeft = width - ltCorW - 2;
        int rightBottomBottom = ltCorW + rightBottomTop;
        rightBottom.setBounds(rightBottomLeft, rightBottomTop, width, rightBottomBottom);
        rightBottom.setAlpha(angle);
        rightBottom.draw(g);

        int rightBottom2Bottom = height - cornerWidth;
        rightBottom2.setBounds(rightBottomLeft, rightBottomBottom, width, rightBottom2Bottom);
        rightBottom2.setAlpha(angle);
        rightBottom2.draw(g);

        //右下角
        Drawable corner = context.getResources().getDrawable(2131558551);
        // The corner fills the rectangle left over, e.g. 1509..1654 by 995..1140, so the two runs
        // meet without a gap.
        corner.setBounds(bottomRight2Right, rightBottom2Bottom, width, height);
        corner.setAlpha(angle);
        corner.getBounds();
        corner.draw(g);
    }

    /**
     * 外框阴影(另一种角型)
     */
    public static void drawShadowFrameAlt(Canvas g, Context context, int width, int height, int ltCorW, int ltCorH,
                                          float ratio, float causality, float bWidth)
    {
        // Alternate shadow shape. The bottom-right corner is a fixed 200*ratio square, the start
        // pieces are 140*ratio long, and everything is pushed inward by bWidth.
        // composeFrameExtended passes half a strip width as bWidth.
        int cornerSize = (int) (200 * ratio);
        int h = (int) (140 * ratio);
        Drawable bottomRight = context.getResources().getDrawable(2131558406);
        Drawable bottomRight2 = context.getDrawable(2131558404);

        if (ratio != 1.0f) {
            width = (int) (width * ratio);
            height = (int) (height * ratio);
            ltCorW = (int) (ltCorW * ratio);
            ltCorH = (int) (ltCorH * ratio);

            bWidth *= ratio;
        }
        int angle = (int) (causality / 100 * 255);

        //下边
        int bottomRightRight = (int) (0.99f * bWidth) + ltCorW + h;
        // The first bottom piece ends at 0.99 bWidth + ltCorW + 140 and is 1.5 margin heights
        // tall. For example, bWidth 30 and ltCorW 77 give 106..246.
        bottomRight.setBounds(bottomRightRight - h, height - (int) (ltCorH * 1.5f), bottomRightRight, height);
        bottomRight.setAlpha(angle);
        bottomRight.draw(g);

        int offset = (int) bWidth;
        // The bottom run stops cornerSize plus bWidth short of the right edge. For example, on a
        // 1654 wide canvas with bWidth 30 it stops at 1424.
        int bottomRight2Right = width - cornerSize - offset;
        bottomRight2.setBounds(bottomRightRight, height - ltCorH - 3, bottomRight2Right, height);
        bottomRight2.setAlpha(angle);
        bottomRight2.draw(g);

        //右边
        Drawable rightBottom = context.getResources().getDrawable(2131558583);
        Drawable rightBottom2 = context.getDrawable(2131558550);
        // The right side starts one margin plus 0.9 bWidth down. Its first piece is two margin
        // widths tall and 1.5 margins wide against the edge.
        int rightBottomTop = ltCorH + (int) (bWidth * 0.9f);
        int rightBottomBottom = ltCorW * 2 + rightBottomTop;
        rightBottom.setBounds(width - (int) (ltCorW * 1.5f), rightBottomTop, width, rightBottomBottom);
        rightBottom.setAlpha(angle);
        rightBottom.draw(g);

        int rightBottom2Bottom = height - cornerSize - offset;
        rightBottom2.setBounds(width - ltCorW - 3, rightBottomBottom, width, rightBottom2Bottom);
        rightBottom2.setAlpha(angle);
        rightBottom2.draw(g);

        //右下角
        Drawable corner = context.getResources().getDrawable(2131558552);
        corner.setBounds(bottomRight2Right, rightBottom2Bottom, width, height);
        corner.setAlpha(angle);
        corner.getBounds();
        corner.draw(g);
    }

    /**
     * Composes the final 2000x2000 image. The background is stretched to fill it, the sticker is
     * placed from view-space offsets, then the optional seal is added, and last comes the preview
     * bitmap at settings.scale percent opacity.
     */
    public static Bitmap createResultWork(Context context, Bitmap bmp, Bitmap sticker, float offsetX, float offsetY, float workScale, int size, CropSettings settings) {
        Bitmap retBitmap = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
        Canvas g = new Canvas(retBitmap);
        g.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint p = new Paint();
        p.setAntiAlias(true);

        //绘制背景图片
        g.drawBitmap(bmp, null, new RectF(0, 0, 2000, 2000), null);

        // Sticker width is workScale of the canvas, and height follows its aspect. For example,
        // 0.5 and an 800x600 sticker give 1000x750.
        int frameWidth = (int) (workScale * 2000);
        int workWidth = sticker.getWidth();
        int workHeight = sticker.getHeight();
        int frameHeight = (int) (frameWidth * 1.0f * workHeight / workWidth);
        // Offsets are in units where size spans the canvas and are measured from its centre. For
        // example, size 1000, offsetX 50 and offsetY 0 give 100+1000-500 = 600 and 1000-375 = 625.
        int i = (int) (offsetX * 1.0f * 2000 / size + 1000 - frameWidth / 2);
        int i1 = (int) (1.0f * offsetY * 2000 / size + 1000 - frameHeight / 2);
        LogUtil.logDebug("lhq", "createResultWork: startX = " + i + " startY = " + i1 + " bmpW = " + frameWidth
                + " bmpH = " + frameHeight + " workScale = " + workScale + " workW = " + workWidth + " workH = " + workHeight + "  workWH = " + workWidth * 1.0f / workHeight);

        //绘制作品图片
        g.drawBitmap(sticker, null, new RectF(i, i1, i + frameWidth, i1 + frameHeight), null);

        // The seal is drawn after the sticker so it sits on top. The preview overlay comes last
        // and covers both at the opacity given by settings.scale.
        SignetPlacement signetPlacement = settings.signet;
        if(signetPlacement != null)
            StampRenderer.drawSignetLayer(context, g, signetPlacement);
        /* 画笔迹 */
        drawBitmapAlpha(g, settings.previewBitmap, 2000, 2000, settings.scale,1);

        return retBitmap;
    }
}
