/*
 * Draws and edits a crop region shaped as a ring sector: an outer and an inner arc around one
 * shared center, joined by straight side edges along radii. updateSize seeds the shape from the
 * measured view. updateGeometry turns that rectangle into radii, arc angle, arc end points, handle
 * boxes and the clip path, and resetPoints rebuilds the same from center, radii and arcAngle after
 * each resize or pinch. onTouchEvent records the touch phase and the handle hit on down before
 * feeding the gesture and scale detectors; scrolls then move or resize the shape and pinches scale
 * it. updateBounds keeps sideOffset, maxOffset and overflow, the limits those edits clamp against,
 * in step with the center's position.
 */
package app.crop.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.welravel.arframe.android.widget.crop.CropAreaView;

public class CropOverlayController {

    /**
     * Drag modes chosen by hitTestHandle on touch down; resizeByDrag applies TOP to the inner
     * radius and BOTTOM to the outer radius.
     */
    private static final int DRAG_MODE_LEFT = 1;
    private static final int DRAG_MODE_RIGHT = 2;
    private static final int DRAG_MODE_TOP = 3;
    private static final int DRAG_MODE_BOTTOM = 4;
    private static final int DRAG_MODE_CENTER = 5;
    /**
     * Touch phases stored in touchPhase; drawOverlay hides the mask only while it is TOUCH_MOVE.
     */
    private static final int TOUCH_DOWN = 1;
    private static final int TOUCH_MOVE = 2;
    private static final int TOUCH_UP = 3;
    /**
     * Outline paint for the ring sector, 2 dp wide; borderPaint draws the rings on the handles.
     */
    public Paint pathPaint;

    public int touchPhase = 0;
    /**
     * Height-to-width factor that updateSize uses for both the initial rectangle height and the
     * initial outer radius.
     */
    public float ratio = 0.67f;
    public Paint borderPaint;
    public int borderColor = 0xFF00FFFF;
    public Paint maskPaint;
    public int maskColor;
    public DisplayMetrics displayMetrics;
    public RectF cropRect;
    public Paint handlePaint;
    public Paint gridPaint;
    public Paint redPaint;
    public RectF leftHandle = new RectF();
    public RectF rightHandle = new RectF();
    public RectF centerHandle = new RectF();
    public RectF topHandle = new RectF();
    /**
     * Starts as a dp value from CropAreaView and is turned into pixels by attachView. It is the
     * half size of every handle box and the inset kept from each view edge.
     */
    public int margin = CropAreaView.clipOffsetDp;
    public Path clipPath;
    public float outerRadius;
    public float innerRadius;
    /**
     * One of the DRAG_MODE constants, set on each touch down and read by dragBy for the rest of
     * the gesture.
     */
    public int dragMode;
    /**
     * Smallest span in pixels between the outer ends of the side edges that left and right drags
     * can narrow to.
     */
    public int minSpan = 300;
    /**
     * Smallest ring thickness, outer minus inner radius, in pixels, kept by radius drags, by pinch
     * shrinking and by the initial shape of small views.
     */
    public int minInset = 100;
    /**
     * Angle in degrees between the two side edges, measured at the circle center; each side edge
     * sits arcAngle / 2 from vertical.
     */
    public double arcAngle = 108.0;
    /**
     * Ends of the inner arc (bottom points) and of the outer arc (left and right points);
     * updateGeometry and resetPoints allocate new instances each time they run.
     */
    public PointF bottomLeftPoint;
    public PointF bottomRightPoint;
    public PointF leftPoint;
    public PointF rightPoint;
    /**
     * Shared center of both arcs, always outerRadius below the outer arc's apex.
     */
    public PointF center = new PointF();
    /**
     * Largest half width, from center.x to an outer arc end, that widening may reach; set by
     * updateBounds.
     */
    public float sideOffset;
    /**
     * Largest outer radius that growing may reach; set by updateBounds.
     */
    public float maxOffset;
    public View view;
    /**
     * Distance along a side edge from the center to the bottom margin line, or 0 when the center
     * is not below that line; the inner radius is kept at least this large.
     */
    public float overflow;
    public GestureDetector mGestureDetector;
    public ScaleGestureDetector mScaleGestureDetector;
    /**
     * True once a pinch has scaled during the current gesture, so later scrolls in it are ignored;
     * cleared on ACTION_DOWN.
     */
    public boolean mHasScaled = false;

    /**
     * Returns arcAngle in degrees, narrowed to float.
     */
    public float getArcAngle() {
        return (float) arcAngle;
    }

    public Path getClipPath() {
        return clipPath;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public float getOuterRadius() {
        return outerRadius;
    }

    /**
     * Tests the handles in a fixed order against boxes grown by expandHitArea, so where enlarged
     * boxes overlap the earlier handle wins. A touch on no handle gives DRAG_MODE_CENTER, which
     * moves the whole shape.
     */
    public int hitTestHandle(MotionEvent ev) {
        float f = ev.getX();
        float f2 = ev.getY();

        int mode;
        RectF tmp;

        tmp = expandHitArea(leftHandle);
        if (tmp.contains(f, f2)) {
            mode = DRAG_MODE_LEFT;
        } else {
            tmp = expandHitArea(rightHandle);
            if (tmp.contains(f, f2)) {
                mode = DRAG_MODE_RIGHT;
            } else {
                tmp = expandHitArea(centerHandle);
                if (tmp.contains(f, f2)) {
                    // centerHandle sits at the top of the inner arc; this mode makes resizeByDrag
                    // change innerRadius.
                    mode = DRAG_MODE_TOP;
                } else {
                    tmp = expandHitArea(topHandle);
                    if (tmp.contains(f, f2)) {
                        // topHandle sits at the top of the outer arc; this mode makes resizeByDrag
                        // change outerRadius.
                        mode = DRAG_MODE_BOTTOM;
                    } else {
                        mode = DRAG_MODE_CENTER;
                    }
                }
            }
        }

        return mode;
    }

    /**
     * Insets every side by half the stroke width, so a stroke drawn on the result stays inside the
     * source oval; a 3 px stroke moves each side by 1.5 px.
     */
    public RectF shrinkByStroke(RectF source, float strokeWidth) {
        RectF result = new RectF();
        float half = strokeWidth / 2f;
        result.left = source.left + half;
        result.right = source.right - half;
        result.top = source.top + half;
        result.bottom = source.bottom - half;
        return result;
    }

    /**
     * Each handle is a filled white oval with a stroked ring drawn just inside its edge.
     */
    public void drawHandles(Canvas canvas) {
        canvas.drawOval(leftHandle, handlePaint);
        canvas.drawOval(shrinkByStroke(leftHandle, borderPaint.getStrokeWidth()), borderPaint);
        canvas.drawOval(rightHandle, handlePaint);
        canvas.drawOval(shrinkByStroke(rightHandle, borderPaint.getStrokeWidth()), borderPaint);
        canvas.drawOval(centerHandle, handlePaint);
        canvas.drawOval(shrinkByStroke(centerHandle, borderPaint.getStrokeWidth()), borderPaint);
        canvas.drawOval(topHandle, handlePaint);
        canvas.drawOval(shrinkByStroke(topHandle, borderPaint.getStrokeWidth()), borderPaint);
    }

    public void drawBorder(Canvas canvas) {
        canvas.drawPath(clipPath, pathPaint);
    }

    public void drawOverlay(Canvas canvas) {
        // Builds the geometry lazily when attachView ran before the view was measured; with no
        // width yet nothing is drawn.
        if (cropRect == null) {
            if (view.getMeasuredWidth() <= 0) {
                return;
            }
            updateSize(view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        canvas.save();
        // DIFFERENCE removes the ring sector from the clip, so the mask covers only what lies
        // outside it; save and restore keep the clip off the outline and handles.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        // The mask is cleared during a drag so the whole image shows; onTouchUp invalidates to
        // bring it back.
        if (touchPhase == TOUCH_MOVE) {
            maskPaint.setColor(Color.TRANSPARENT);
        } else {
            maskPaint.setColor(maskColor);
        }
        // The mask area is the view inset by margin on every side.
        RectF rect = new RectF(margin, margin, view.getMeasuredWidth() - margin, view.getMeasuredHeight() - margin);
        canvas.drawRect(rect, maskPaint);
        canvas.restore();
        drawBorder(canvas);
        drawHandles(canvas);
    }

    /**
     * Grows the box by a third of its width on each horizontal side and a third of its height on
     * each vertical side, so a 60 × 60 handle hits within 100 × 100 around the same center.
     */
    public RectF expandHitArea(RectF rect) {
        RectF expanded = new RectF();
        float w = rect.width();
        float h = rect.height();
        float expandX = w / 3f;
        float expandY = h / 3f;
        expanded.left = rect.left - expandX;
        expanded.right = rect.right + expandX;
        expanded.top = rect.top - expandY;
        expanded.bottom = rect.bottom + expandY;
        return expanded;
    }

    /**
     * 已知 cropRect 计算为弧形交点值
     */
    public void updateGeometry() {
        // Precondition: cropRect is set and clipPath is empty, since addArc and lineTo append to
        // it.
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;
        float centerX = cropRect.centerX();
        float width = cropRect.width();
        float height = cropRect.height();
        // The top handle centers on the rectangle's top edge at its horizontal middle.
        topHandle.set(centerX - margin, top - margin, centerX + margin, top + margin);
        float half = width / 2f;
        // Chord half width over radius gives the sine of half the arc angle. With outerRadius =
        // 0.67 × width from updateSize, half / outerRadius is about 0.746, so arcAngle comes to
        // about 96.5 degrees.
        arcAngle = Math.toDegrees(Math.asin(half / outerRadius)) * 2;
        float angleRad = (float) Math.toRadians(arcAngle);
        center.x = centerX;
        // The circle center is placed outerRadius below the rectangle top, so the outer arc's apex
        // touches that top.
        center.y = top + outerRadius;
        leftPoint = new PointF();
        leftPoint.x = left;
        // half / tan(a/2) equals outerRadius × cos(a/2), so this is the height of the outer arc's
        // left end.
        leftPoint.y = top + outerRadius - (float) (half / Math.tan(angleRad / 2));
        rightPoint = new PointF();
        rightPoint.x = right;
        rightPoint.y = leftPoint.y;
        RectF outerOval = new RectF(center.x - outerRadius, center.y - outerRadius, center.x + outerRadius, center.y + outerRadius);
        // Android angles run clockwise from +x, so 270 points straight up and the arc spans
        // arcAngle centered on it.
        clipPath.addArc(outerOval, 270 - (float) arcAngle / 2, (float) arcAngle);
        // Limits need the new center and arc angle; the overflow found here floors innerRadius
        // next.
        updateBounds();
        // An inner radius below overflow would put the inner arc's ends below the bottom margin
        // line.
        if (innerRadius < overflow) {
            innerRadius = overflow;
        }
        // dy and dx come to innerRadius × cos(a/2) and innerRadius × sin(a/2), the offsets of the
        // inner arc's ends from the center.
        float dy = (float) (innerRadius * Math.cos(angleRad / 2));
        float dx = (float) (dy * Math.tan(angleRad / 2));
        bottomLeftPoint = new PointF();
        bottomLeftPoint.x = centerX - dx;
        bottomLeftPoint.y = top + outerRadius - dy;
        bottomRightPoint = new PointF();
        bottomRightPoint.x = centerX + dx;
        bottomRightPoint.y = top + outerRadius - dy;
        centerHandle.set(centerX - margin, top + outerRadius - innerRadius - margin,
                centerX + margin, top + outerRadius - innerRadius + margin);
        // Side handles sit halfway along each side edge, between the outer and inner arc ends.
        float handleY = leftPoint.y / 2 + bottomLeftPoint.y / 2;
        leftHandle.set(left / 2 + bottomLeftPoint.x / 2 - margin, handleY - margin,
                left / 2 + bottomLeftPoint.x / 2 + margin, handleY + margin);
        rightHandle.set(right / 2 + bottomRightPoint.x / 2 - margin, handleY - margin,
                right / 2 + bottomRightPoint.x / 2 + margin, handleY + margin);
        // Joins the outer arc's right end to the inner arc's right end; the negative sweep then
        // runs the inner arc from right to left.
        clipPath.lineTo(bottomRightPoint.x, bottomRightPoint.y);
        RectF innerOval = new RectF(center.x - innerRadius, center.y - innerRadius, center.x + innerRadius, center.y + innerRadius);
        clipPath.addArc(innerOval, (float) arcAngle / 2 - 90, -(float) arcAngle);
        clipPath.lineTo(leftPoint.x, leftPoint.y);
        // cropRect becomes the bounding box of the ring sector: outer ends give the sides, the
        // apex the top and the inner ends the bottom, which holds while arcAngle is under 180
        // degrees.
        cropRect.left = leftPoint.x;
        cropRect.right = rightPoint.x;
        cropRect.top = topHandle.centerY();
        cropRect.bottom = bottomLeftPoint.y;
    }

    /**
     * Recomputes the limits for widening (sideOffset) and growing (maxOffset) from the room to the
     * horizontal edge on the side of the view the center is in, the room up to the top margin and,
     * when the center falls below the bottom margin, the overflow radius.
     */
    public void updateBounds() {
        float arcAngleRad = (float) Math.toRadians(arcAngle);
        float dis;
        // dis is how far the center lies below the bottom margin line; dividing by cos(a/2) gives
        // the distance along a side edge to that line.
        if (center.y > view.getMeasuredHeight() - margin) {
            dis = center.y - view.getMeasuredHeight() + margin;
            overflow = (float) (dis / Math.cos(arcAngleRad / 2));
        } else {
            overflow = 0;
            dis = 0;
        }
        if (overflow > 0) {
            // Angle from vertical at which the inner circle meets the bottom margin line; edgeX
            // projects the outer radius horizontally at that angle and caps sideOffset.
            float angleRad = (float) Math.acos(dis / innerRadius);
            float edgeX = (float) (outerRadius * Math.sin(angleRad));
            if (center.x < view.getMeasuredWidth() / 2) {
                //left
                float indicateY;
                // Distance from the center to the left margin, the room available for half the
                // width.
                float indicateX = center.x - margin;
                // When the side room exceeds the room above the center, growth is limited by the
                // top margin alone and widening by the outer radius less 10 px.
                if (indicateX > center.y - margin) {
                    indicateY = center.y - margin;
                    maxOffset = indicateY;
                    sideOffset = outerRadius - 10;
                } else {
                    sideOffset = indicateX > edgeX ? edgeX : indicateX;
                    // Outer radius at which the outer arc's end, outerRadius × sin(a/2) from the
                    // center, would reach the side margin; 300 px of room and a 90 degree arc give
                    // about 424 px.
                    indicateY = (float) (indicateX / Math.sin(arcAngleRad / 2));
                    if (indicateY > center.y - margin) {
                        indicateY = center.y - margin;
                    }
                    maxOffset = indicateY;
                }
            } else {
                //right
                float indicateY;
                // Mirror of the left case, measured to the right margin.
                float indicateX = view.getMeasuredWidth() - center.x - margin;
                if (indicateX > center.y - margin) {
                    indicateY = center.y - margin;
                    maxOffset = indicateY;
                    sideOffset = outerRadius - 10;
                } else {
                    sideOffset = indicateX > edgeX ? edgeX : indicateX;
                    indicateY = (float) (indicateX / Math.sin(arcAngleRad / 2));
                    if (indicateY > center.y - margin) {
                        indicateY = center.y - margin;
                    }
                    maxOffset = indicateY;
                }
            }
        } else {
            float indicateY;
            // Integer division of the width picks the half; with center.x exactly on the middle
            // the right branch runs.
            if (center.x < view.getMeasuredWidth() / 2) {
                //left
                float indicateX = center.x - margin;
                // Without overflow the half width is capped at the outer radius less 10 px and at
                // the side room.
                if (outerRadius - 10 <= indicateX) {
                    indicateX = outerRadius - 10;
                }
                sideOffset = indicateX;
            } else {
                //right
                float indicateX = view.getMeasuredWidth() - center.x - margin;
                if (outerRadius - 10 <= indicateX) {
                    indicateX = outerRadius - 10;
                }
                sideOffset = indicateX;
            }
            // Same conversion from half width to outer radius as above, then capped by the room up
            // to the top margin.
            indicateY = (float) (sideOffset / Math.sin(arcAngleRad / 2));
            float leftY = center.y - margin;
            if (leftY <= indicateY) {
                indicateY = leftY;
            }
            maxOffset = indicateY;
        }
    }

    /**
     * Creates the paints, converts margin to pixels and seeds the geometry if the view is already
     * measured.
     */
    public void attachView(View view) {
        maskColor = Color.parseColor("#aa888888");
        this.view = view;
        displayMetrics = view.getResources().getDisplayMetrics();
        maskPaint = new Paint();
        maskPaint.setColor(maskColor);
        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.2f * displayMetrics.density);
        borderPaint.setColor(borderColor);
        // margin is scaled in place, so each call multiplies it by the density again.
        margin = (int) (margin * displayMetrics.density);
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(2 * displayMetrics.density);
        pathPaint.setColor(borderColor);

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(2.0f);
        gridPaint.setColor(Color.WHITE);

        redPaint = new Paint();
        redPaint.setStrokeWidth(20.0f);
        redPaint.setColor(Color.RED);
        updateSize(this.view.getMeasuredWidth(), this.view.getMeasuredHeight());
    }

    /**
     * Seeds the shape as a square of the shorter side inside the margins, centered, then cut to
     * ratio × width in height. A 1080 × 1920 view with a 30 px margin gives 1020 wide, 683.4 high,
     * outerRadius 683.4 and innerRadius 273.36.
     */
    public void updateSize(int width, int height) {
        //initCropRect
        if (width == 0) {
            return;
        }
        cropRect = new RectF();
        cropRect.left = margin;
        cropRect.top = margin;
        cropRect.right = width - margin;
        cropRect.bottom = height - margin;
        float cropWidth = cropRect.width();
        float cropHeight = cropRect.height();
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        if (cropWidth > cropHeight) {
            cropRect.left = centerX - cropHeight / 2;
            cropRect.right = centerX + cropHeight / 2;
        } else {
            cropRect.top = centerY - cropWidth / 2;
            cropRect.bottom = centerY + cropWidth / 2;
        }
        cropWidth = cropRect.width();
        cropHeight = cropWidth * ratio;
        cropRect.top = centerY - cropHeight / 2;
        cropRect.bottom = centerY + cropHeight / 2;
        // The outer radius equals the rectangle height, so the apex sits on its top edge and the
        // center on its bottom edge.
        outerRadius = cropWidth * ratio;
        // Large shapes get a ring 60 % of the outer radius thick; small ones get minInset, so an
        // outer radius of 250 gives an inner radius of 150.
        if (outerRadius > 300) {
            innerRadius = outerRadius * 0.4f;
        } else {
            innerRadius = outerRadius - minInset;
        }
        clipPath = new Path();
        clipPath.reset();
        updateGeometry();
        // onTouchEvent needs the detectors, which exist only after this point.
        setupGestureDetectors();
    }

    /**
     * Scrolls drive dragBy and pinches drive applyScale; both listeners return true to consume the
     * event.
     */
    public void setupGestureDetectors() {
        mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent ev, MotionEvent current, float distanceX, float distanceY) {
                Log.d("lhq", "onScroll: mHasScaled = " + mHasScaled);
                if (mHasScaled) {
                    return true;
                }
                // GestureDetector reports distance as previous minus current position, so negating
                // gives the finger's movement.
                CropOverlayController.this.dragBy(-distanceX, -distanceY);
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Log.i("lhq", "onScale: ------- ");
                // Marks the gesture so that scroll callbacks until the next ACTION_DOWN do
                // nothing.
                mHasScaled = true;
                float scaleFactor = detector.getScaleFactor();
                applyScale(scaleFactor);
                return true;
            }
        });
    }

    /**
     * Phase and drag mode are updated before the detectors run, so dragMode is already set when
     * the first onScroll calls dragBy. The event is always consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mHasScaled = false;
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);
        return true;
    }

    public void onTouchDown(MotionEvent onTouchEvent) {
        touchPhase = TOUCH_DOWN;
        float x = onTouchEvent.getX();
        float y = onTouchEvent.getY();
        // The handle hit here decides for the whole gesture whether scrolls move or resize the
        // shape.
        this.dragMode = hitTestHandle(onTouchEvent);
    }

    public void onTouchMove(MotionEvent e2) {
        touchPhase = TOUCH_MOVE;
    }

    public void onTouchUp(MotionEvent e2) {
        touchPhase = TOUCH_UP;
        // Redraws with the gray mask restored, since touchPhase is no longer TOUCH_MOVE.
        view.invalidate();
    }


    /**
     * Touches that started off every handle move the shape; the others resize it.
     */
    public void dragBy(float dx, float dy) {
        if (dragMode == DRAG_MODE_CENTER) {
            moveCropArea(dx, dy);
        } else {
            resizeByDrag(dx, dy);
        }
    }

    /**
     * Clamps the shift so the shape's bounding box stays inside the margins, then shifts every
     * point, handle and the path by it. A right edge at 1000 in a 1080 wide view with margin 30
     * turns dx 80 into 50.
     */
    public void moveCropArea(float dx, float dy) {
        RectF rect = computeCropRect();
        if (dx > 0) {
            if (rect.right + dx > view.getMeasuredWidth() - margin) {
                dx = view.getMeasuredWidth() - margin - rect.right;
            }
        } else {
            if (rect.left + dx < margin) {
                dx = margin - rect.left;
            }
        }
        if (dy > 0) {
            if (rect.bottom + dy > view.getMeasuredHeight() - margin) {
                dy = view.getMeasuredHeight() - margin - rect.bottom;
            }
        } else {
            if (rect.top + dy < margin) {
                dy = margin - rect.top;
            }
        }
        clipPath.offset(dx, dy);
        leftPoint.offset(dx, dy);
        rightPoint.offset(dx, dy);
        bottomLeftPoint.offset(dx, dy);
        bottomRightPoint.offset(dx, dy);
        topHandle.offset(dx, dy);
        leftHandle.offset(dx, dy);
        rightHandle.offset(dx, dy);
        centerHandle.offset(dx, dy);
        center.offset(dx, dy);
        // The limits depend on the center's distance to the edges, so they are recomputed after
        // the move.
        updateBounds();
        cropRect.set(computeCropRect());
        view.invalidate();
    }

    /**
     * Changes the side span, inner radius or outer radius by the drag, then rebuilds the shape
     * from center, radii and arcAngle through resetPoints. The center stays fixed, so growing the
     * outer radius moves the apex up.
     */
    public void resizeByDrag(float dx, float dy) {
        // resetPoints appends to the path, so it is emptied first.
        clipPath.reset();
        float space = rightPoint.x - leftPoint.x;
        if (dragMode == DRAG_MODE_LEFT) {
            // Once the span is under minSpan, only widening is allowed. minSpan / 2 is integer
            // division: 300 gives a half width of 150.
            if (!(space < minSpan) || dx < 0) {
                leftPoint.x += dx;
                if (dx < 0) {
                    if (center.x - leftPoint.x > sideOffset) {
                        leftPoint.x = center.x - sideOffset;
                    }
                } else {
                    if (center.x - leftPoint.x < minSpan / 2) {
                        leftPoint.x = center.x - minSpan / 2;
                    }
                }
                // Half width from the new left end; arcAngle follows as 2 × asin(half /
                // outerRadius), so half 200 with radius 400 gives 60 degrees.
                float half = center.x - leftPoint.x;
                rightPoint.x = half + center.x;
                arcAngle = Math.toDegrees(Math.asin(half / outerRadius) * 2);
            }
        } else if (dragMode == DRAG_MODE_RIGHT) {
            rightPoint.x += dx;
            if (!(space < minSpan) || dx > 0) {
                if (dx > 0) {
                    if (rightPoint.x - center.x > sideOffset) {
                        rightPoint.x = center.x + sideOffset;
                    }
                } else {
                    if (rightPoint.x - center.x < minSpan / 2) {
                        rightPoint.x = center.x + minSpan / 2;
                    }
                }
                // Only arcAngle carries over from this branch; resetPoints recomputes both outer
                // ends, so the points set here are replaced.
                float half = rightPoint.x - center.x;
                leftPoint.x = center.x + half;
                arcAngle = Math.toDegrees(Math.asin(half / outerRadius) * 2);
            }
        } else if (dragMode == DRAG_MODE_TOP) {
            // Dragging down (dy > 0) shrinks the inner radius, with a floor at overflow. Dragging
            // up grows it until the ring is minInset thick.
            innerRadius -= dy;
            if (dy < 0) {
                //innerRadius < outerRadius - minInset
                if (outerRadius - innerRadius < minInset) {
                    innerRadius = outerRadius - minInset;
                }
            } else {
                if (innerRadius < overflow) {
                    innerRadius = overflow;
                }
            }
        } else if (dragMode == DRAG_MODE_BOTTOM) {
            // Dragging down (dy > 0) shrinks the outer radius, floored at innerRadius + minInset;
            // dragging up grows it, capped at maxOffset. innerRadius 300, outerRadius 420 and dy
            // 40 give 400.
            outerRadius -= dy;
            if (dy > 0) {
                //outerRadius - innerRadius > minInset
                if (outerRadius - innerRadius < minInset) {
                    outerRadius = innerRadius + minInset;
                }
            } else {
                if (outerRadius > maxOffset) {
                    outerRadius = maxOffset;
                }
            }
        }
        resetPoints();
        view.invalidate();
        // Limits are refreshed after side drags and radius drags, since both change them.
        if (dragMode != DRAG_MODE_CENTER) {
            updateBounds();
        }
        cropRect.set(computeCropRect());
    }

    public void draw(Canvas canvas) {
        drawOverlay(canvas);
    }

    /**
     * Rebuilds handle boxes, arc ends and the clip path from center, outerRadius, innerRadius and
     * arcAngle, the same construction as updateGeometry. Callers empty clipPath first because the
     * arcs and lines are appended.
     */
    public void resetPoints() {
        //topHandle
        topHandle.set(center.x - margin, center.y - outerRadius - margin,
                center.x + margin, center.y - outerRadius + margin);
        float arcRad = (float) Math.toRadians(arcAngle);
        float ax = (float) (outerRadius * Math.sin(arcRad / 2));
        // ax and ay offset the outer arc's ends from the center; the inner ends below use the same
        // angle with innerRadius.
        float ay = (float) (outerRadius * Math.cos(arcRad / 2));

        leftPoint = new PointF();
        leftPoint.x = center.x - ax;
        leftPoint.y = center.y - ay;
        rightPoint = new PointF();
        rightPoint.x = center.x + ax;
        rightPoint.y = center.y - ay;
        //arc
        RectF outerOval = new RectF(center.x - outerRadius, center.y - outerRadius, center.x + outerRadius, center.y + outerRadius);
        clipPath.addArc(outerOval, 270 - (float) arcAngle / 2, (float) arcAngle);

        float dy = (float) (innerRadius * Math.cos(arcRad / 2));
        float dx = (float) (dy * Math.tan(arcRad / 2));
        bottomLeftPoint = new PointF();
        bottomLeftPoint.x = center.x - dx;
        bottomLeftPoint.y = center.y - dy;
        bottomRightPoint = new PointF();
        bottomRightPoint.x = center.x + dx;
        bottomRightPoint.y = center.y - dy;
        centerHandle.set(center.x - margin, center.y - innerRadius - margin, center.x + margin, center.y - innerRadius + margin);
        //left and right handles
        float handleY = leftPoint.y / 2 + bottomLeftPoint.y / 2;
        leftHandle.set(leftPoint.x / 2 + bottomLeftPoint.x / 2 - margin, handleY - margin, leftPoint.x / 2 + bottomLeftPoint.x / 2 + margin, handleY + margin);
        rightHandle.set(rightPoint.x / 2 + bottomRightPoint.x / 2 - margin, handleY - margin, rightPoint.x / 2 + bottomRightPoint.x / 2 + margin, handleY + margin);
        clipPath.lineTo(bottomRightPoint.x, bottomRightPoint.y);
        RectF innerOval = new RectF(center.x - innerRadius, center.y - innerRadius, center.x + innerRadius, center.y + innerRadius);
        clipPath.addArc(innerOval, (float) arcAngle / 2 - 90, -(float) arcAngle);
        clipPath.lineTo(leftPoint.x, leftPoint.y);
    }

    /**
     * Scales cropRect in place about its center, then scales both radii by the final factor and
     * puts the center outerRadius below the new top. arcAngle is unchanged, so the shape keeps its
     * proportions.
     */
    public void adjustScale(float s) {
        //cal current width and height
        RectF rect = cropRect;
        float width = rect.width();
        float height = rect.height();
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        float newWidth = width * s;
        float newHeight = height * s;
        //变小
        if (s < 1) {
            // Shrinking is limited by ring thickness. For example, R - r = 150 at s = 0.5 would
            // give 75, under minInset 100, so s is raised to 0.667. The rect and the radii both
            // scale by the raised s.
            float rWidth = outerRadius - innerRadius;
            if (rWidth * s < minInset) {
                s = minInset / rWidth;
                newWidth = width * s;
                newHeight = height * s;
            }
            rect.left = centerX - newWidth / 2;
            rect.right = centerX + newWidth / 2;
            rect.top = centerY - newHeight / 2;
            rect.bottom = centerY + newHeight / 2;
        } else {
            // Growth is taken as is only when every scaled edge stays inside the margins;
            // otherwise the factor is cut to the tightest overshooting edge.
            float left = centerX - newWidth / 2;
            float right = centerX + newWidth / 2;
            float top = centerY - newHeight / 2;
            float bottom = centerY + newHeight / 2;
            // leftM and topM go negative, and rightM and bottomM positive, by the amount each edge
            // passes its margin.
            float leftM = left - margin;
            float topM = top - margin;
            float rightM = right - view.getMeasuredWidth() + margin;
            float bottomM = bottom - view.getMeasuredHeight() + margin;
            if (leftM >= 0 && topM >= 0 && rightM <= 0 && bottomM <= 0) {
                //虽然超过边界，但是边界没有出界
                rect.left = left;
                rect.right = right;
                rect.top = top;
                rect.bottom = bottom;
            } else {
                // 1: the left (or top) edge is further out of bounds, 2: the right (or bottom) edge
                int horizontal = leftM < 0 && -leftM >= rightM ? 1 : 2;
                float dx = horizontal == 1 ? Math.abs(leftM) : Math.abs(rightM);
                int vertical = topM < 0 && -topM >= bottomM ? 1 : 2;
                float dy = vertical == 1 ? Math.abs(topM) : Math.abs(bottomM);
                // Turns the horizontal room left after removing the overshoot into a half height
                // through the aspect ratio and compares it with the vertical room; 1 means the
                // horizontal limit is tighter.
                float temp = (newWidth / 2 - dx) * newHeight / newWidth <= newHeight / 2 - dy ? 1 : 2;
                float halfWidth;
                float halfHeight;
                if ((leftM < 0 || rightM > 0) &&
                        (topM < 0 || bottomM > 0)) {
                    // When both axes overshoot, the tighter limit, compared through the aspect ratio,
                    // decides the scale. The other half size follows from the aspect ratio.
                    if (temp == 1) {
                        if (horizontal != 1) {
                            // Half width reaching the overshooting side's margin; centerX 540 in a
                            // 1080 wide view with margin 30 gives 510, so a 600 wide rect gets s =
                            // 1.7 instead of 2.
                            halfWidth = view.getMeasuredWidth() - margin - centerX;
                        } else {
                            halfWidth = centerX - margin;
                        }
                        s = halfWidth / width * 2;
                        // Height follows the width through the aspect ratio, since newHeight /
                        // newWidth equals height / width.
                        halfHeight = newHeight * halfWidth / newWidth;
                    } else {
                        if (vertical == 1) {
                            halfHeight = centerY - margin;
                        } else {
                            halfHeight = view.getMeasuredHeight() - margin - centerY;
                        }
                        halfWidth = newWidth * halfHeight / newHeight;
                        s = halfWidth / width * 2;
                    }

                } else {
                    // Only one axis overshoots, so its margin alone sets the factor.
                    if (leftM < 0 || rightM > 0) {
                        //右边和左边其中一个出界
                        if (horizontal != 1) {
                            halfWidth = view.getMeasuredWidth() - margin - centerX;
                        } else {
                            halfWidth = centerX - margin;
                        }
                        s = halfWidth / width * 2;
                        halfHeight = newHeight * halfWidth / newWidth;
                    } else {
                        //上下两者方向出界
                        if (vertical != 1) {
                            halfHeight = view.getMeasuredHeight() - margin - centerY;
                        } else {
                            halfHeight = centerY - margin;
                        }
                        halfWidth = newWidth * halfHeight / newHeight;
                        s = halfWidth / width * 2;
                    }
                }
                rect.left = centerX - halfWidth;
                rect.right = centerX + halfWidth;
                rect.top = centerY - halfHeight;
                rect.bottom = centerY + halfHeight;
            }
        }
        Log.d("lhq", "adjustScale: scale =  " + s);
        // Radii scale by the final s, so the ring thickness and arc ends match the new rectangle.
        outerRadius = outerRadius * s;
        innerRadius = innerRadius * s;
        center.x = rect.centerX();
        // Keeps the apex on the rectangle top, as updateGeometry does.
        center.y = rect.top + outerRadius;
    }

    /**
     * After scaling, rebuilds the path and points from the new radii and center, then refreshes
     * the limits before redrawing; adjustScale has already updated cropRect in place.
     */
    public void applyScale(float s) {
        adjustScale(s);
        clipPath.reset();
        resetPoints();
        updateBounds();
        view.invalidate();
    }

    /**
     * Bounding box of the current shape read from its points rather than from cropRect.
     */
    public RectF computeCropRect() {
        RectF result = new RectF();
        result.left = leftPoint.x;
        result.right = rightPoint.x;
        result.top = topHandle.centerY();
        result.bottom = bottomLeftPoint.y;
        return result;
    }
}
