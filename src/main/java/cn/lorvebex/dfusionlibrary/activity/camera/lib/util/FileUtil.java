/*
 * Deletes camera output files and writes bitmaps as JPEG files into a directory, reporting failure
 * through a false or null result instead of throwing.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机文件工具
 */
public class FileUtil {

    /**
     * 删除文件，路径为空或文件不存在时返回false
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        // isFile() is false both for a missing path and for a directory, so neither is deleted;
        // the result is also false when delete() itself fails.
        return file.isFile() && file.delete();
    }

    /**
     * 把图片存为JPEG，失败时返回null
     */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // The name comes from the current time in milliseconds, so names differ only between saves
        // made in different milliseconds.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 90 out of 100; when compress returns false the path is not returned,
            // though the file may already exist.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            LogUtil.i("保存图片失败：" + e.getMessage());
            return null;
        }
        return file.getPath();
    }
}
