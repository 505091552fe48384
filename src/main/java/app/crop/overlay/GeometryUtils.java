package app.crop.overlay;

import android.graphics.Point;

/**
 * The one distance helper: the crop overlays, PathBuilder, the corner detection and the compose
 * view all measure with it.
 */
public class GeometryUtils {

    /**
     * Straight-line distance between two points. For example (0,0) and (3,4) give 5.
     */
    public static double distance(Point p1, Point p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }
}
