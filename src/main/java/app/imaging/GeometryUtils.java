/*
 * Hit-tests a point against a rectangle that may be rotated about its center, by rotating the four
 * corners with a Matrix and running a ray-casting test on the resulting quadrilateral.
 */
package app.imaging;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class GeometryUtils {

    /*检测点是否在旋转矩形内判断
    *
    * */
    public static boolean isPointInRotatedRect(RectF rect, float rotation, float x, float y) {
        if (rect == null || rect.isEmpty()) return false;

        // With zero rotation the plain axis-aligned RectF.contains test is used; otherwise the
        // rotation is in degrees around the rect's center.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, rect.centerX(), rect.centerY());

            PointF topLeft = rotatePoint(matrix, rect.left, rect.top);
            PointF topRight = rotatePoint(matrix, rect.right, rect.top);
            PointF bottomLeft = rotatePoint(matrix, rect.left, rect.bottom);
            PointF bottomRight = rotatePoint(matrix, rect.right, rect.bottom);

            return isPointInQuad(new PointF(x, y), topLeft, topRight, bottomLeft, bottomRight);
        }

        return rect.contains(x, y);
    }

    /*用矩阵变换点
    *
    * */
    public static PointF rotatePoint(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /*判断点是否在四边形内
        射线法（Raycasting Algorithm）来判断点是否在多边形内
    * */
    public static boolean isPointInQuad(PointF point, PointF p1, PointF p2, PointF p3, PointF p4) {
        // 判断点是否在多边形内 - 射线法
        boolean inside = false;
        // The corners are reordered so that consecutive entries form the outline; taken in the
        // given order they would trace crossing edges.
        PointF[] polygon = {p1, p3, p4, p2}; // 逆时针顺序:tl, bl, br, tr

        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            // Horizontal edges are skipped because they never cross a horizontal ray, and the
            // division below would be by zero.
            if (polygon[i].y == polygon[j].y) continue;

            if (point.y < Math.min(polygon[i].y, polygon[j].y)) continue;
            if (point.y > Math.max(polygon[i].y, polygon[j].y)) continue;

            double intersectX = (double) (point.y - polygon[j].y) * (polygon[i].x - polygon[j].x)
                    / (polygon[i].y - polygon[j].y) + polygon[j].x;

            // Each edge crossed to the right of the point flips the parity. Example square
            // (0,0)-(10,10) with point (5,5): the left edge gives x 0 and does not flip, the right
            // edge gives x 10 and flips once, so the point is inside.
            if (intersectX > point.x) {
                inside = !inside;
            }
        }

        return inside;
    }
}
