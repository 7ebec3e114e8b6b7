/*
 * Measures, formats and deletes the app's cache folders. getCacheSize and autoClearCache add up
 * file lengths recursively through getFolderSize, and getFormatSize turns the byte total into
 * readable text. autoClearCache compares its total with maxSize and hands off to
 * clearImageDiskCache, which deletes in the background. All deletion goes through the recursive
 * deleteFolderFile. Failures are caught and printed, so callers get "0kb" or a partly cleared
 * folder instead of an exception.
 */
package com.caldezo.onlinemedicine.utils

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import com.orhanobut.logger.Logger
import java.io.File
import java.math.BigDecimal

object CacheUtil {
    private const val image_cache_folder = "cache"
    /**
     * Threshold in bytes for autoClearCache: 50 * 1024 * 1024 = 52428800.
     */
    private const val maxSize= 50 * 1024 * 1024 // 50M

    /**
     * 清除app缓存
     */
    private fun clearImageDiskCache(context: Context) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Deletion starts on a new thread only when called from the main looper; from any
                // other thread this method deletes nothing.
                Thread {
                    // Both targets pass false, so their contents are removed but the folders
                    // themselves stay.
                    deleteFolderFile(context.cacheDir.parent + File.separator + image_cache_folder, false)
                    deleteFolderFile(
                        context.cacheDir.absolutePath + "/org.chromium.android_webview",
                        false
                    ) // web页面本地缓存
                }.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 清除app缓存
     */
    fun clearImageAllCache(context: Context) {
        // Passing true also removes the cache directory itself once it is empty.
        deleteFolderFile(context.cacheDir.absolutePath, true)
    }

    /**
     * 获取app缓存信息
     */
    fun getCacheSize(context: Context): String? {
        try {
            // Both sizes are in bytes; any exception while adding them falls through to the "0kb"
            // return below.
            var cacheSize = getFolderSize(context.cacheDir)
            cacheSize += getFolderSize(File(context.cacheDir.absolutePath + "/org.chromium.android_webview"))

            return getFormatSize(cacheSize.toDouble())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "0kb"
    }

    fun autoClearCache(context: Context){
        var cacheSize = getFolderSize(File("/data/data/com.bellerio.medical/cache"))
        cacheSize += getFolderSize(File(context.cacheDir.absolutePath + "/org.chromium.android_webview"))
        Logger.d("缓存大小 ${getCacheSize(context)}")
        if (cacheSize > maxSize){
            Logger.d("大于最大值，清理缓存")
            clearImageDiskCache(context)
        }
    }
    /**
     * 获取默认文件夹大小
     *
     * @param file
     * @return
     */
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            // listFiles returns null for a plain file or an unreadable folder, which counts as 0
            // bytes.
            val fileList = file.listFiles()
            if (fileList != null) {
                for (i in fileList.indices) {
                    // 如果下面还有文件
                    size += if (fileList[i].isDirectory) {
                        // Recursion adds nested folders; only file lengths are counted, since
                        // folders add nothing themselves.
                        getFolderSize(fileList[i])
                    } else {
                        fileList[i].length()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    /**
     * 删除folderPath 下所有文件，deleteThisPath是否删除该目录
     * @param filePath
     */
    internal fun deleteFolderFile(filePath: String, deleteThisPath: Boolean) {
        if (!TextUtils.isEmpty(filePath)) {
            Logger.d("开始清理 路径 $filePath 下的文件")
            try {
                val file = File(filePath)
                if (file.isDirectory) {// 处理目录
                    val files = file.listFiles()
                    // Children are always deleted with deleteThisPath true, so the whole subtree
                    // goes and only the top path follows the caller's flag.
                    for (i in files.indices) {
                        val fileDelete = File(files[i].absolutePath)
                        deleteFolderFile(fileDelete.absolutePath, true)
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory) { // 如果是文件，删除
                        file.delete()
                    } else { // 目录
                        // A folder is deleted only once it is empty, so any file that could not be
                        // deleted keeps its parent folders in place.
                        if (file.listFiles().isEmpty()) { // 目录为空,删除
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }


        }
    }

    /**
     * Divides by 1024 until the next unit would drop below 1, then rounds half up to two places.
     * For 1536.0 bytes, kSize is 1.5 and mSize is below 1, so the result is "1.50KB". Below 1024
     * bytes the raw double is printed, e.g. "512.0Byte".
     */
    private fun getFormatSize(size: Double): String? {
        val KType = 1024.0
        var kSize = size / KType
        if (kSize < 1) {
            return "${size}Byte"
        }
        var mSize = kSize/KType
        if(mSize < 1){
            return "${BigDecimal(kSize.toString()).setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString()}KB"
        }
        var gSize = mSize /KType
        if(gSize < 1){
            return "${BigDecimal(mSize.toString()).setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString()}MB"
        }
        var tSize = gSize /KType
        if (tSize < 1){
            return "${BigDecimal(gSize.toString()).setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString()}GB"
        }

        return BigDecimal(tSize).setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"


    }


}
