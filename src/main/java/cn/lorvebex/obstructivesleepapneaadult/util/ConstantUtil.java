/*
 * Holds process-wide static state: an activity-close flag, the current RegisterUser and a lazily
 * built map of device details.
 */
package cn.lorvebex.obstructivesleepapneaadult.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;

import java.util.HashMap;
import java.util.Map;

public class ConstantUtil {

    public static boolean thisActivityClose = false;
    public static RegisterUser user = null;

    private static  Map<String, Object> device;

    /**
     * Built on the first call with the device name, a device_os value of the form "<android
     * version> + <os version>" and the app version. Later calls return the same map and ignore
     * their context.
     */
    public static Map<String, Object> device(Context context){
        if (device == null) {
            device = new HashMap<>();
            device.put("device_name", DeviceTool.getDeviceName());
            device.put("device_os", DeviceTool.getAndroidVersion() + " + " + DeviceTool.getOsVersion());
            device.put("app_version", DeviceTool.getAppVersionName(context));
        }
        return device;
    }
}
