/*
 * Measures and clears the app's cache: the internal cache directory always, plus the external
 * cache directory whenever external storage reports mounted. getCacheSize walks both trees and
 * sums file lengths, getCacheSizeText passes that total to formatSize for a two-decimal K/M/GB/TB
 * string, and clearCache deletes both trees recursively. No state is kept between calls.
 */
package com.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {

    /**
     * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)<br>
     * 外部存储已挂载时同时清除外部缓存目录
     */
    public static void clearCache(Context context) {
        // deleteDir removes the cache directory itself once its contents are gone, not only the
        // files inside; its boolean result is dropped here, so a partial failure is not reported.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 获取缓存大小
     */
    public static long getCacheSize(Context context) {
        long cacheSize = getFileSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFileSize(context.getExternalCacheDir());
        }
        return cacheSize;
    }

    public static String getCacheSizeText(Context context) {
        return formatSize(getCacheSize(context));
    }

    /**
     * 递归删除文件夹下的所有文件
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // The first child that cannot be deleted stops the walk and returns false up through
            // every level, leaving the remaining entries in place.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir != null && dir.delete();

    }

    /**
     * 获取目录文件大小
     */
    private static long getFileSize(File dir) {
        long dirSize = 0;
        try {
            // A null or unlistable directory throws inside the try; the catch logs it and the sum
            // gathered so far is returned, which is 0 for a null root.
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    dirSize += getFileSize(file);
                } else {
                    dirSize += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirSize;
    }

    /**
     * 转换文件大小
     *
     * @return K/M/GB/TB
     */
    private static String formatSize(double fileS) {
        double kbFactory = 1024.0;
        double mbFactory = kbFactory * 1024;
        double gbFactory = mbFactory * 1024;
        double tbFactory = gbFactory * 1024;
        // Sizes under 1024 bytes print as 0K; for example 1536 bytes gives 1536 / 1024 = 1.5,
        // shown as 1.50K.
        if (fileS / kbFactory < 1) {
            return "0K";
        }
        if (fileS / mbFactory < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(fileS / kbFactory));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        if (fileS / gbFactory < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(fileS / mbFactory));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        if (fileS / tbFactory < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(fileS / gbFactory));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        // Unlike the branches above, this one builds the BigDecimal from the double itself, then
        // rounds half-up to two places.
        BigDecimal result4 = new BigDecimal(fileS / tbFactory);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
