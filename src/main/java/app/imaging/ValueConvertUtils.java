/*
 * Maps integer slider values to floats used as fractions, angles and scale pairs, mostly by
 * shifting -100..100 to 0..200 or 0..100 to 0..10.
 */
package app.imaging;

public class ValueConvertUtils {


    /**
     * 获取倾斜度
     *
     * @param p 基准点到边缘距离百分比
     */
    public static float toFraction(int p) {
        // Example: p 0 scales to 100, so the result is 1.0; p -100 gives 0.0 and p 100 gives 2.0.
        float kp = 1.0f * toScaledValue(p) / 100.0f;
        return 0f + kp;
    }

    /**
     * 获取角度
     *
     * @param a 基准点到边缘距离百分比
     */
    public static float toAngle(int a) {
        // Example: a 50 becomes 5 tenths, so 5/100*180 gives 9.0 degrees.
        return 1.0f * toTenths(a) / 100.0f * 180;
    }

    /**
     * 特殊的突出范围
     */
    public static float toHalfRange(int h) {
        // Covers 0.5 to 1.5 as h runs from -100 to 100.
        return (100 + toScaledValue(h)) / 200.0f;

    }

    /**
     * -100~100 转换成0~200
     */
    public static int toScaledValue(int offset) {
        // Example: -100 gives 0, 0 gives 100, 100 gives 200; the int cast truncates toward zero.
        return (int) ((1.0f * offset + 100) / 200.0f * 200);
    }


    /**
     * 倾斜度
     */
    public static float toPercent(int p) {
        float kp = 1.0f * toScaledValue(p) / 100.0f;
        return 0.0f + kp;
    }


    /**
     * 反向偏移量：100减去偏移百分比的一半
     */
    public static int toInverseOffset(int offset) {
        // Example: offset 100 gives 50, offset -100 gives 150, and 0 gives 100.
        return (int) (100 - (1.0f * offset / 100.0f) * 50);
    }

    public static float[] toScalePair(int offset) {
        // o is about minus half the offset, so a negative offset stretches x and a positive one
        // stretches y. Example: offset -100 gives o 50 and the pair {1.5, 1.0}.
        int o = toInverseOffset(offset) - 100;
        float xl = 1.0f;
        float yl = 1.0f;
        if (o >= 0) {
            xl = 1.0f + (1.0f * Math.abs(o) / 100 * 1.0f);
        } else {
            yl = 1.0f + (1.0f * Math.abs(o) / 100 * 1.0f);
        }
        return new float[]{xl, yl};

    }

    /**
     * 0~100
     * 转换成0~10
     */
    public static int toTenths(int v) {
        // Example: 55 gives 5.5, which truncates to 5.
        return (int) ((1.0f * v / 100.0f) * 10);
    }
}
