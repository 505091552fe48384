/*
 * Draws a BitmapDrawable scaled so its shorter side fills the matching canvas side, centered, with
 * the overflow cropped and a 2 px band left empty around it; any other drawable is not drawn.
 */
package com.welravel.arframe.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class RotationImageView extends AppCompatImageView {
    public RotationImageView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() instanceof BitmapDrawable) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);// 设置画笔的锯齿效果
            paint.setDither(true);
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Example: a 400×300 bitmap on a 200×200 canvas scales by 200/300 ≈ 0.667 to about 267
            // px wide, then shifts left by about 33 px to center it.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                float scale = (float) canvas.getHeight() / bitmap.getHeight();
                matrix.setScale(scale, scale);
                matrix.postTranslate((canvas.getWidth() - bitmap.getWidth() * scale) * 0.5f, 0);
            } else {
                float scale = (float) canvas.getWidth() / bitmap.getWidth();
                matrix.setScale(scale, scale);
                matrix.postTranslate(0, (canvas.getHeight() - bitmap.getHeight() * scale) * 0.5f);
            }
            bitmapShader.setLocalMatrix(matrix);
            paint.setShader(bitmapShader);
            // The translation moves both the rectangle and the shader, so the image shifts with
            // the rectangle and stays aligned inside the 2 px band.
            canvas.translate(2, 2);
            canvas.drawRect(0, 0, canvas.getWidth() - 4, canvas.getHeight() - 4, paint);// 上面设置的画笔
        }
    }

    public RotationImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RotationImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
