/*
 * Draws a crop outline of two round lobes above a point and lets the user pan it with one finger
 * or pinch to scale it. attach builds the paints, sizes and centers cropRect to aspectRatio, and
 * creates a GestureDetector and a ScaleGestureDetector; onTouchEvent updates touchState and then
 * feeds each event to both. Scroll callbacks translate cropRect within the inset bounds, and scale
 * callbacks resize it about its center. Both then rebuild cropPath from cropRect and invalidate. A
 * pinch stops panning until the next touch-down.
 */
package app.crop.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 缩放裁切区域的裁切框
 */
public class ScaleCropOverlay {
    public View hostView;
    public int shadeColor;
    public Paint shadePaint;
    public DisplayMetrics metrics;
    public int borderColor = Color.CYAN;
    public Paint fillPaint;
    public Paint handlePaint;
    public Paint borderPaint;
    public Paint guidePaint;

    public RectF cropRect;

    /**
     * Height is kept at this fraction of the width; resetCropRect and the scale-up fit derive the
     * height from it.
     */
    public float aspectRatio = 0.87f;

    public Path cropPath;

    /**
     * Given in dp and converted to pixels once in attach.
     */
    public int edgeInset = 10;
    /**
     * Set by the first onScale of a touch and cleared on ACTION_DOWN, so once a pinch starts the
     * rest of that touch no longer pans.
     */
    public boolean mHasFrameModeScaled = false;
    public int minWidth = 200;
    /**
     * Derived from aspectRatio at construction: 200 * 0.87 gives 174 pixels; changing aspectRatio
     * later does not update it.
     */
    public int minHeight = (int) (200.0f * aspectRatio);
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    /**
     * 1 down, 2 moving, 3 up or cancel; 2 makes the shade transparent.
     */
    public int touchState = 0;

    public void attach(View hostView) {
        shadeColor = Color.parseColor("#aa888888");
        this.hostView = hostView;
        metrics = hostView.getResources().getDisplayMetrics();
        shadePaint = new Paint();
        shadePaint.setColor(shadeColor);
        //控制点
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(1.2f * metrics.density);
        handlePaint.setColor(borderColor);
        edgeInset = (int) (edgeInset * metrics.density);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2.0f * metrics.density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        guidePaint = new Paint();
        guidePaint.setStrokeWidth(2.0f);
        guidePaint.setColor(Color.WHITE);
        // Must follow the edgeInset conversion; with an unmeasured view the width is 0 and
        // cropRect stays null.
        resetCropRect(this.hostView.getMeasuredWidth(), this.hostView.getMeasuredHeight());
        initGestureDetectors();
    }

    public void resetCropRect(int width, int height) {
        if (width == 0) {
            return;
        }
        cropRect = new RectF();
        cropRect.left = edgeInset;
        cropRect.top = edgeInset;
        cropRect.right = width - edgeInset;
        cropRect.bottom = height - edgeInset;
        //以短的为边长，剪成正方形
        final float width1 = cropRect.width();
        final float height1 = cropRect.height();
        final float cpX = cropRect.centerX();
        final float cpY = cropRect.centerY();
        // Squares on the shorter side, keeping the center: a 1080×1500 view with edgeInset 30
        // gives an inset area of 1020×1440, so the square is 1020 wide centered at y 750.
        if (width1 > height1) {
            cropRect.left = cpX - (height1 / 2);
            cropRect.right = cpX + (height1 / 2);
        } else {
            cropRect.top = cpY - width1 / 2;
            cropRect.bottom = cpY + width1 / 2;
        }
        //调整为aspectRatio比例
        final float halfSize = (cropRect.width()) * aspectRatio / 2;
        cropRect.top = cpY - halfSize;
        cropRect.bottom = cpY + halfSize;
        cropPath = new Path();
        buildCropPath();
    }

    public void initGestureDetectors() {
        gestureDetector = new GestureDetector(hostView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.d("dev", "onScroll: mHasFrameModeScaled = " + mHasFrameModeScaled);
                // 本次触摸已缩放过，不再平移
                if (mHasFrameModeScaled) {
                    return true;
                }
                // distanceX and distanceY are the previous position minus the current one, so
                // negating them gives the finger's movement.
                scrollCrop(-distanceX, -distanceY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(hostView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Log.i("dev", "onScale: ------- ");
                mHasFrameModeScaled = true;
                // The factor is relative to the previous scale event, so successive calls
                // compound.
                float scaleFactor = detector.getScaleFactor();
                scaleCrop(scaleFactor);
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Cleared before the detectors see the down event so the new touch can pan again.
                mHasFrameModeScaled = false;
                onActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onActionUp(event);
                break;
        }
        // Both detectors receive every event after the local state update, including the up and
        // cancel events that end their gestures.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return true;
    }

    public void onActionDown(MotionEvent event) {
        touchState = 1;
        float x = event.getX();
        float y = event.getY();
    }

    public void onActionMove(MotionEvent event) {
        touchState = 2;
    }

    public void onActionUp(MotionEvent event) {
        touchState = 3;
        hostView.invalidate();
    }

    public void draw(Canvas canvas) {
        drawOverlay(canvas);
    }

    // 覆盖层绘制方法
    public void drawOverlay(Canvas canvas) {
        if (cropRect == null) {
            return;
        }
        canvas.save();
        // Shades everything outside cropPath within the inset area; the outline is stroked after
        // restore so the clip doesn't remove it.
        canvas.clipPath(cropPath, Region.Op.DIFFERENCE);
        if (touchState == 2) {
            shadePaint.setColor(0);
        } else {
            shadePaint.setColor(shadeColor);
        }
        RectF shadeRect = new RectF(edgeInset, edgeInset, hostView.getMeasuredWidth() - edgeInset, hostView.getMeasuredHeight() - edgeInset);
        canvas.drawRect(shadeRect, shadePaint);
        canvas.restore();
        drawCropPath(canvas);
    }

    public void drawCropPath(Canvas canvas) {
        canvas.drawPath(cropPath, borderPaint);
    }

    // 移动方法
    public void scrollCrop(float dx, float dy) {
        translateCropRect(dx, dy);
        cropPath.reset();
        buildCropPath();
        hostView.invalidate();
    }


    public void scaleCrop(float scaleFactor) {
        scaleCropRect(scaleFactor);
        cropPath.reset();
        buildCropPath();
        hostView.invalidate();
    }

    /**
     * Clamps each axis so the rect moves up to the inset limit and stops there; its size never
     * changes.
     */
    public void translateCropRect(float dx, float dy) {
        // 保持宽度不变，只能平移
        if (dx > 0) {
            if (cropRect.right + dx > (hostView.getMeasuredWidth() - edgeInset)) {
                dx = hostView.getMeasuredWidth() - edgeInset - cropRect.right;
            }
            cropRect.left += dx;
            cropRect.right += dx;
        } else {
            if (cropRect.left + dx < edgeInset) {
                dx = edgeInset - cropRect.left;
            }
            cropRect.left += dx;
            cropRect.right += dx;
        }
        if (dy > 0) {
            if (cropRect.bottom + dy > (hostView.getMeasuredHeight() - edgeInset)) {
                dy = hostView.getMeasuredHeight() - edgeInset - cropRect.bottom;
            }
            cropRect.top += dy;
            cropRect.bottom += dy;
        } else {
            if (cropRect.top + dy < edgeInset) {
                dy = edgeInset - cropRect.top;
            }
            cropRect.top += dy;
            cropRect.bottom += dy;
        }
    }

    public void scaleCropRect(float scaleFactor) {
        float hWidth = cropRect.width();
        float hHeight = cropRect.height();
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        float item = hWidth * scaleFactor;
        float hItem = hHeight * scaleFactor;
        if (scaleFactor < 1) {
            // Below minWidth the rect snaps to minWidth by minHeight about its center, using
            // halves of 100 and 87 by integer division; shrinking checks no bounds.
            if (item < minWidth) {
                //小于控件最小宽度，直接以这个值为基准
                cropRect.left = (centerX - (minWidth / 2));
                cropRect.right = (centerX + (minWidth / 2));

                cropRect.top = (centerY - (minHeight / 2));
                cropRect.bottom = (centerY + (minHeight / 2));
            } else {
                cropRect.left = (centerX - (item / 2));
                cropRect.right = (centerX + (item / 2));

                cropRect.top = (centerY - (hItem / 2));
                cropRect.bottom = (centerY + (hItem / 2));
            }
        } else {
            final float left = centerX - (item / 2);
            final float right = centerX + (item / 2);
            final float top = centerY - (hItem / 2);
            final float bottom = centerY + (hItem / 2);

            // Negative el or et, or positive er or eb, means the target crosses the left, top,
            // right or bottom limit by that many pixels.
            float el = left - edgeInset;
            float et = top - edgeInset;
            float er = right - hostView.getMeasuredWidth() + edgeInset;
            float eb = bottom - hostView.getMeasuredHeight() + edgeInset;

            if (el < 0 || et < 0 || er > 0 || eb > 0) {
                // 超出边界时，按比例贴合超出更多的一侧边界
                int lor, tor;
                float eor;
                // The side that overflows more is the one nearer the center, so fitting to it
                // keeps the opposite side inside too; ties go to the left, and for tor to the top.
                if (el < 0 && -el >= er) {
                    lor = 1;
                } else {
                    lor = 2;
                }
                if (lor == 1) {
                    eor = Math.abs(el);
                } else {
                    eor = Math.abs(er);
                }
                if (et < 0 && -et >= eb) {
                    tor = 1;
                } else {
                    tor = 2;
                }
                // When both axes overflow, eor becomes 1 if the horizontal limit, scaled by
                // aspectRatio, is the tighter one, and it is fitted; otherwise the vertical one is.
                if (aspectRatio * (item / 2 - eor) <= hItem / 2 - (tor == 1 ? Math.abs(et) : Math.abs(eb))) {
                    eor = 1.0f;
                } else {
                    eor = 2f;
                }
                // r is the half-width and overflow the half-height of the fitted rect; the fitted
                // axis sets one and aspectRatio derives the other, so the result has height equal
                // to width times aspectRatio.
                float r = 0;
                float overflow = 0;
                if (el < 0 || er > 0) {
                    if (et < 0 || eb > 0) {
                        if (eor != 1.0f) {
                            if (tor == 1) {
                                overflow = (centerY - edgeInset);
                            } else {
                                overflow = (hostView.getMeasuredHeight() - edgeInset - centerY);
                            }
                            r = overflow / aspectRatio;
                        } else {
                            if (lor == 1) {
                                r = (centerX - edgeInset);
                            } else {
                                r = (hostView.getMeasuredWidth() - edgeInset - centerX);
                            }
                            overflow = aspectRatio * r;
                        }
                    } else {
                        // Example: view 1080×1500, edgeInset 30, rect 30 to 1050 centered at 540,
                        // factor 1.1 gives width 1122, el -51, er 51 and no vertical overflow; lor
                        // is 1, so r is 510, the half-height 443.7, and the rect keeps its full
                        // width.
                        if (lor == 1) {
                            r = (centerX - edgeInset);
                        } else {
                            r = (hostView.getMeasuredWidth() - edgeInset - centerX);
                        }
                        overflow = aspectRatio * r;
                    }
                } else {
                    if (tor == 1) {
                        overflow = (centerY - edgeInset);
                    } else {
                        overflow = (hostView.getMeasuredHeight() - edgeInset - centerY);
                    }
                    r = overflow / aspectRatio;
                }
                cropRect.left = (centerX - r);
                cropRect.right = (centerX + r);
                cropRect.top = (centerY - overflow);
                cropRect.bottom = (centerY + overflow);
            } else {
                // Within bounds the scaled rect is used as is.
                cropRect.left = (left);
                cropRect.right = (right);

                cropRect.top = (top);
                cropRect.bottom = (bottom);
            }
        }
    }


    // 由两段圆弧和连线构成裁切路径
    public void buildCropPath() {
        // Two circles of radius r = width / 4 sit side by side along the top edge, and the outline
        // runs from them to a point at the bottom center; with width 400, r is 100 and the circle
        // centers are 100 and 300 from the left, at top + 100.
        cropPath.reset();
        final float left = cropRect.left;
        final float top = cropRect.top;
        final float right = cropRect.right;
        final float bottom = cropRect.bottom;
        float hWidth = cropRect.width();
        float hHeight = cropRect.height();
        float r = (hWidth) / 4;

        //中点
        float centerX = hWidth / 2 + left;
        Point point1 = new Point((int) centerX, (int) bottom);
        float centerLeftX = left + r;
        float centerLeftY = top + r;
        float separationLeft = (float) GeometryUtils.distance(new Point((int) centerLeftX, (int) centerLeftY), point1);
        // Tangent length from the bottom point to the left circle by Pythagoras: the squared
        // distance to its center minus r squared, with both points truncated to integers.
        float p2l = (float) Math.sqrt(Math.pow(separationLeft, 2) - Math.pow(r, 2));

        // From the bottom point the left circle's center lies r across and hHeight - r up, so the
        // first atan gives that direction's angle above horizontal; subtracting atan(r / p2l)
        // turns it to the outer tangent line.
        float angleLeftDegree = (float) Math.toDegrees(Math.atan((hHeight - r) / r)) -
                (float) Math.toDegrees(Math.atan(r / p2l));
        // The lower-left line ends 10 pixels short of the tangent point along that tangent; the 10
        // is not scaled by density.
        double constRadiusLeft = (p2l + (-10));
        double radianLeft = Math.toRadians(angleLeftDegree);
        double cosLeft = Math.cos(radianLeft);
        float leftY = (float) (constRadiusLeft * Math.sin(Math.toRadians(angleLeftDegree)));
        float endX = centerX - (float) (constRadiusLeft * cosLeft);
        float endY = bottom - leftY;
        float separationStartEnd = (float) GeometryUtils.distance(
                new Point((int) left, (int) centerLeftY),
                new Point((int) endX, (int) endY));
        // Half the central angle of the chord from the left circle's leftmost point to the line's
        // end, from chord = 2r·sin(θ/2); angleHalf then sets how far each arc sweeps.
        float angle = (float) Math.toDegrees(Math.asin((separationStartEnd / r) / 2));
        float angleHalf = 45 - angle * 2;

        //右侧弧
        float centerRightX = centerX + r;
        float arcBottom = 2 * r + top;
        RectF rectF1 = new RectF(centerRightX - r, top, centerRightX + r, arcBottom);
        // Android measures arc angles clockwise from the positive x axis, so 225 is the upper-left
        // of the right circle and the sweep runs over its top and down its right side.
        cropPath.addArc(rectF1, 180 + 45, 180 - angleHalf);
        cropPath.lineTo(centerX, bottom);
        cropPath.lineTo(endX, endY);

        //左侧弧
        RectF rectF2 = new RectF(centerLeftX - r, top, centerLeftX + r, arcBottom);
        // arcTo first draws a line from the current point to the arc's start, since it is called
        // without forcing a move.
        cropPath.arcTo(rectF2, angleHalf + 135, 180 - angleHalf + 1);
        //回到两圆弧之间
        float hypotenuseRight = (float) (r / (Math.sqrt(2)));
        // r - r/√2 is the offset from a circle's bounding square to its 45° point; with r 100 it
        // is about 29.3, so the notch at centerX lies at top + 58.6, where the 45° tangents of
        // both circles meet, and the last line returns to the right arc's start at top + 29.3.
        float arcRightEdgeX = r - hypotenuseRight;
        float arcRightEdgeY = centerLeftY - (hypotenuseRight - arcRightEdgeX);
        cropPath.lineTo(centerX, arcRightEdgeY);
        cropPath.lineTo(centerX + arcRightEdgeX, arcRightEdgeY - arcRightEdgeX);

    }

    public Path getCropPath() {
        // Returns the path object itself; each scroll or scale resets and rebuilds it in place.
        return cropPath;
    }

    public RectF getCropRect() {
        return cropRect;
    }

}
