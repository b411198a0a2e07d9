/*
 * Stand-in for BGAPhotoPicker's BGAPhotoPickerUtil (not served with this API): the screen size calls.
 */
package cn.bingoogolapple.photopicker.util;

import android.content.res.Resources;

public class BGAPhotoPickerUtil {

    private BGAPhotoPickerUtil() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
