/*
 * Reports device and app information. The device fields are read straight from android.os.Build.
 * The app version name and last update date both go through getPackageInfo, which looks up this
 * app's own package and returns null if the lookup fails; each caller turns that null into "".
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Description: 设备与应用信息</p>
 */
public class DeviceTool {

    /**
     * 设备名：厂商 + 型号
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Android 版本号，如 "15"
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统版本（ROM 显示版本）
     */
    public static String getOsVersion() {
        return Build.DISPLAY;
    }

    /**
     * 应用版本名，取不到时返回 ""
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be null when the manifest declares none.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用最近安装或更新的日期 yyyy-MM-dd，取不到时返回 ""
     */
    public static String getAppUpdateDate(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return "";
        }
        // lastUpdateTime is in epoch milliseconds and is formatted in the device's default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(info.lastUpdateTime));
    }

    /**
     * 应用包名
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
