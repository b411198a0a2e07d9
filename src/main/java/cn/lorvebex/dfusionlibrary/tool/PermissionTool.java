/*
 * Asks at runtime, in a single system request, for whichever of the camera, microphone and storage
 * permissions in PERMISSIONS are not yet granted. The user's answer arrives in the calling
 * activity's onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 运行时权限申请</p>
 */
public class PermissionTool {

    /**
     * The calling activity must check for this code when it handles the permission result.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    /** 拍照、录像和读写图片视频所需的危险权限 */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 检查权限，尚未授予的一次性向用户申请（Android 6.0 以下安装时已授予）
     */
    public static void checkAndRequestPermissions(Activity activity) {
        // Below API 23 permissions are granted at install time, and Activity has no
        // checkSelfPermission or requestPermissions there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }
}
