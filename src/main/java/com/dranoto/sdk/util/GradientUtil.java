package com.dranoto.sdk.util;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Vertical gradients for the SDK's text, from the top to the bottom of a line of the font.
 */
public final class GradientUtil {

    private GradientUtil() {
    }

    public static LinearGradient textGradient(Paint.FontMetrics fm) {
        return gradient(fm, 0xFFFFF6CC, 0xFFFFC233);
    }

    public static LinearGradient disabledTextGradient(Paint.FontMetrics fm) {
        return gradient(fm, 0xFFE0E0E0, 0xFF8C8C8C);
    }

    /**
     * A TextView draws a line from y = 0 with its baseline at -top, so the line spans 0 to
     * bottom - top.
     */
    private static LinearGradient gradient(Paint.FontMetrics fm, int top, int bottom) {
        return new LinearGradient(0, 0, 0, fm.bottom - fm.top, top, bottom, Shader.TileMode.CLAMP);
    }
}
