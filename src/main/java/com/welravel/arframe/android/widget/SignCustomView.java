/*
 * Draws a sign preview: a tinted background bitmap stretched over the whole view, a dashed frame
 * that blinks, and the sign's text laid out by StampRenderer. setData copies a CropSignet's
 * background resource, font, colors and text box into public fields. setText and setTintColor
 * change the text or color, and each of these calls invalidates so that onDraw repaints from the
 * fields. The blink runs as a loop: every draw posts a delayed message to BlinkHandler, which
 * flips blinkOn and invalidates, which draws again and posts the next message.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.welravel.arframe.android.model.CropSignet;

import app.imaging.StampRenderer;

public class SignCustomView extends View {
    public String text = "";
    public int imageResId;
    /**
     * As an ARGB int, -1 is opaque white, so both colors start white until setData or setTintColor
     * sets them.
     */
    public int tintColor = -1;
    public int textColor = -1;
    public Typeface typeface;
    /**
     * The frame box is held as fractions of the view size, 0 to 1, and onDraw multiplies them by
     * the canvas size.
     */
    public float normLeft, normTop, normRight, normBottom;

    public boolean blinkOn = false;
    public CropSignet sign;
    public BlinkHandler blinkHandler;
    public Context context;

    public SignCustomView(Context context) {
        this(context, null);
    }

    public SignCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDefaults();
    }

    private TextPaint getTextPaint() {
        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(textColor);
        mTextPaint.setTypeface(typeface);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(5);
        return mTextPaint;
    }

    public final void drawBackgroundImage(Canvas canvas) {
        // A zero resource id means there is no background, so nothing is drawn.
        if (imageResId == Resources.ID_NULL) {
            return;
        }
        Resources resources = context.getResources();
        Bitmap mTopLeftBitmap = BitmapFactory.decodeResource(resources, imageResId);
        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps only the bitmap's alpha and fills it with tintColor, so the image draws as
        // a one-color shape.
        mTextPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        mTextPaint.setAntiAlias(true);
        // A null source rect with a full-canvas destination stretches the whole bitmap to the view
        // and ignores its aspect ratio.
        canvas.drawBitmap(mTopLeftBitmap, null,
                new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), mTextPaint);
    }

    /**
     * 在画布上绘制选中的边框
     *
     * @param canvas
     */
    public final void drawDashedFrame(Canvas canvas, float left, float top, float right, float bottom, boolean selected) {
        Paint drawAreaPaint = new Paint();
        drawAreaPaint.setAntiAlias(true);
        // When not selected, the frame is drawn transparent rather than skipped, so the code that
        // restarts the blink still runs on the off frames.
        if (selected) {
            drawAreaPaint.setColor(Color.WHITE);
        } else {
            drawAreaPaint.setColor(Color.TRANSPARENT);
        }
        drawAreaPaint.setStyle(Paint.Style.STROKE);
        drawAreaPaint.setStrokeWidth(4);
        drawAreaPaint.setPathEffect(new DashPathEffect(new float[]{12, 4}, 0));
        Path path = new Path();
        path.addRect(left, top, right, bottom, Path.Direction.CCW);
        canvas.drawPath(path, drawAreaPaint);

        if (blinkHandler == null) {
            blinkHandler = new BlinkHandler();
        }
        // Posting from every draw drives the blink: the message toggles blinkOn and invalidates,
        // which leads back here. Extra draws add extra messages, and handleMessage drops any that
        // are still queued.
        blinkHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 在画布上绘制图章的文字
     *
     * @param canvas
     */
    public final void drawSign(Canvas canvas, String sampleText, float left, float top, float right, float bottom) {
        if (sign == null) {
            return;
        }

        // This uses the measured size, not the frame arguments. The text box comes from the sign's
        // angle, rows, cols and weight, read as 500ths of the view.
        Rect frame = new Rect(0, 0, this.getMeasuredWidth() - 0, this.getMeasuredHeight() - 0);
        Rect textRect = new Rect();
        // Example: a 1000x1000 view with angle 157, rows 52, cols 180 and weight 280 gives left
        // 314, top 104, right 314+360=674 and bottom 104+560=664.
        textRect.left = frame.left + (int) (frame.width() * sign.angle * 1.f / 500);
        textRect.top = frame.top + (int) (frame.height() * sign.rows * 1.f / 500);
        textRect.right = textRect.left + (int) (frame.width() * sign.cols * 1.f / 500);
        textRect.bottom = textRect.top + (int) (frame.height() * sign.weight * 1.f / 500);
        // Copies the current text into the sign before rendering, so StampRenderer sees edits made
        // through setText.
        sign.setLabel(text);
        StampRenderer.drawSignetText(getContext(), canvas, sign, textRect);
    }

    public final void initDefaults() {
        setNormalizedBounds(56f, 59f, 390f, 390f);
        typeface = ResourcesCompat.getFont(getContext(), 2131230722);
    }

    public final void setNormalizedBounds(float normalizedLeft,
                                          float normalizedTop,
                                          float normalizedWidth,
                                          float normalizedHeight) {
        // Turns a left/top/width/height box in 500 units into edge fractions; the defaults 56, 59,
        // 390, 390 give 0.112, 0.118, 0.892 and 0.898.
        normLeft = normalizedLeft / 500;
        normTop = normalizedTop / 500;
        normRight = (normalizedLeft + normalizedWidth) / 500;
        normBottom = (normalizedTop + normalizedHeight) / 500;
    }

    /**
     * The string must be one that Color.parseColor accepts, such as #RRGGBB, or it throws
     * IllegalArgumentException. It is also written into sign.text, so sign must already be set
     * through setData.
     */
    public void setTintColor(String tintColor) {
        this.tintColor = Color.parseColor(tintColor);
        this.textColor = Color.parseColor(tintColor);
        this.sign.text = tintColor;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackgroundImage(canvas);
        drawDashedFrame(canvas, normLeft * canvas.getWidth(), normTop * canvas.getHeight(),
                normRight * canvas.getWidth(), normBottom * canvas.getHeight(), blinkOn);
        drawSign(canvas, text, normLeft * canvas.getWidth(), normTop * canvas.getHeight(),
                normRight * canvas.getWidth(), normBottom * canvas.getHeight());
    }

    public class BlinkHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Removing the other queued blink messages makes several draws in a row lead to one
            // toggle instead of a rapid flicker.
            blinkHandler.removeMessages(0);
            blinkOn = !blinkOn;
            invalidate();
        }
    }

    public void setData(CropSignet cropSignet) {
        sign = cropSignet;
        int kind = cropSignet.kind;
        this.text = sign.getLabel();
        // sizeType becomes the background resource id, and xPos becomes the font resource id.
        imageResId = cropSignet.sizeType;
        typeface = ResourcesCompat.getFont(getContext(), cropSignet.xPos);
        int cols = cropSignet.cols;
        int weight = cropSignet.weight;
        // kind 1 forces a red background with white text. Other kinds take both colors from
        // sign.text when it is non-empty, and otherwise keep the current colors.
        if (cropSignet.kind == 1) {
            tintColor = Color.RED;
            textColor = Color.WHITE;
        } else if (cropSignet.text != null && !TextUtils.isEmpty(cropSignet.text)) {
            tintColor = Color.parseColor(cropSignet.text);
            textColor = Color.parseColor(cropSignet.text);
        }
        // angle, rows, cols and weight serve as left, top, width and height in 500 units; drawSign
        // reads the same four values for the text box.
        setNormalizedBounds(cropSignet.angle, cropSignet.rows, cropSignet.cols, cropSignet.weight);
        invalidate();
    }
}
