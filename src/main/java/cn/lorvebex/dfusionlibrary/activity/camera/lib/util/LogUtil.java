/*
 * Writes info-level messages to the Android log under one fixed tag for the camera code.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.util;

import android.util.Log;

/**
 * 相机日志
 */
public class LogUtil {
    private static final String TAG = "JCameraView";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
