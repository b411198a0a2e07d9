/*
 * Computes and clears the app's cache. clearCache and both clearAllCache overloads empty the
 * internal and external cache directories through the recursive deleteContents, and can also empty
 * an extra directory or delete a named database. getTotalCacheSize walks the same two directories
 * with the recursive getSize and turns the byte total into text with formatSize. The cache
 * directories themselves are kept; only their contents are removed.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * <p>Description: 应用缓存的统计与清理</p>
 */
public class CatchFileTool {

    /**
     * 清理应用缓存目录（内部缓存和外部缓存）
     *
     * @param filePath 另外要清空的目录，可为 null
     */
    public static void clearCache(Context context, String filePath) {
        // The external cache directory can be null when shared storage is unavailable;
        // deleteContents returns at once for null or a non-directory, so that case is simply
        // skipped.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        // An empty path is treated like null, so nothing extra is cleared.
        if (filePath != null && filePath.length() > 0) {
            deleteContents(new File(filePath));
        }
    }

    /**
     * 清理应用缓存
     */
    public static void clearAllCache(Context context) {
        clearCache(context, null);
    }

    /**
     * 清理应用缓存并删除数据库
     *
     * @param dbName 数据库名
     */
    public static void clearAllCache(Context context, String dbName) {
        clearCache(context, null);
        if (dbName != null) {
            context.deleteDatabase(dbName);
        }
    }

    /**
     * 缓存总大小，按 B、KB、MB、GB 保留一位小数，如 "0.0B"、"12.5KB"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getSize(context.getCacheDir()) + getSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    private static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024, stopping at GB so larger totals stay in
        // GB; e.g. 12800 bytes divides once to 12.5 and gives "12.5KB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ROOT keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.ROOT, "%.1f%s", value, units[unit]);
    }

    private static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * 删除目录下的全部内容，目录本身保留
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A directory is emptied first because File.delete only removes an empty directory.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
