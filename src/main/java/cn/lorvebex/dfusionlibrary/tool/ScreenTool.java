/*
 * Reads the pixel width and height from the display metrics of the context's resources.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;

/**
 * <p>Description: 屏幕尺寸</p>
 */
public class ScreenTool {

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
