/*
 * Measures and clears the app's internal cache directory, plus its external one when external
 * storage is mounted. getTotalCacheSize and getFolderSize recurse through subdirectories summing
 * file lengths, then getFormatSize turns the byte count into text with a unit. clearAllCache
 * deletes both trees depth-first through deleteDir.
 */
package com.jaltelio.common_library.utils

import android.content.Context
import android.os.Environment

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 描述:   缓存
 */

object CacheUtils {
    /**
     * 总的缓存大小
     */
    @Throws(Exception::class)
    fun getTotalCacheSize(context: Context): String? {
        var cacheSize: Long = getFolderSize(context.cacheDir)
        // 判断是否有外部存储
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(cacheSize)
    }

    /**
     * 清除内外部缓存
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * 递归方式删除文件夹
     */
    private fun deleteDir(dir: File?): Boolean {
        // Children are deleted before the directory itself, since a directory can only be removed
        // once it is empty; the first failing child stops the walk and returns false, leaving the
        // rest in place.
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    /**
     * 获取文件夹的大小
     */
    @Throws(Exception::class)
    fun getFolderSize(file: File?): Long {
        var folderSize: Long = 0
        if (file == null) return 0

        try {
            // If listing fails and yields null, the exception thrown on iteration is caught below
            // and the sum so far is returned.
            val fileList = file.listFiles()
            for (i in fileList.indices) {
                // 如果下面还有文件夹的话
                folderSize += if (fileList[i].isDirectory) {
                    getFolderSize(fileList[i])
                } else {
                    fileList[i].length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return folderSize
    }

    /**
     * 把文件大小转换为带单位的字符串
     */
    fun getFormatSize(size: Long): String? {
        // 如果字节数少于1024，则返回0K，否则先除于1024，并保留两位小数
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0K"
        }

        // Each step divides by 1024 as whole numbers, so 5,000,000 bytes gives kiloByte 4882 and
        // megaByte 4, and the result is "4.00M".
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return BigDecimal(kiloByte.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "K"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return BigDecimal(megaByte.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "M"
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            // Gigabyte and terabyte results use two-letter units, unlike the single-letter K and
            // M.
            return BigDecimal(gigaByte.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB"
        }
        return BigDecimal(teraBytes.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB"
    }
}
