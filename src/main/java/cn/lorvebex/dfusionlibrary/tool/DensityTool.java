package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;

/**
 * <p>Description: 尺寸单位换算（dp、sp 与 px）</p>
 */
public class DensityTool {

    /**
     * sp 转 px，四舍五入
     */
    public static int sp2px(Context context, float sp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10sp at scaledDensity 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px 转 sp
     */
    public static float px2sp(Context context, float px) {
        // Not rounded, so the result may be fractional.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * px 转 dp
     */
    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
