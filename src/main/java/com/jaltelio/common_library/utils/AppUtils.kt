/*
 * Reads app version data from the PackageManager and a process name from the /proc filesystem.
 * Each falls back to a default instead of throwing: 0 for the version code, "1.0" for the version
 * name and null for the process name.
 */
package com.jaltelio.common_library.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object AppUtils {

    fun getVersionCode(mContext: Context?): Int {
        //获取版本号
        val context = mContext ?: return 0
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * 获取app版本名
     */
    fun getVersionName(context: Context?): String {
        var versionName = "1.0"
        if (context == null) return versionName
        try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            versionName = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/" + pid + "/" + "cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // cmdline separates arguments with NUL characters, which count as <= ' ', so
                // trimming strips them along with spaces from both ends.
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            // The reader is closed here whether the read succeeded or failed.
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }

        }
        return null
    }
}
