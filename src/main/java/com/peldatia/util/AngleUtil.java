package com.peldatia.util;

public class AngleUtil {
    public static double magnitude(double dx, double dy) {
        return Math.hypot(dx, dy);
    }

    /** Direction of (dx, dy) in radians. */
    public static double angleOf(double dx, double dy) {
        return Math.atan2(dy, dx);
    }

    /** Direction of (dx, dy) in degrees. */
    public static double angleDegrees(double dx, double dy) {
        return Math.toDegrees(angleOf(dx, dy));
    }
}
