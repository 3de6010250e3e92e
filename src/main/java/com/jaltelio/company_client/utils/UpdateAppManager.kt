/*
 * Shows an update dialog that downloads a new app package through AppUpdater and reports the
 * download's progress inside the same dialog. showUpdateDialog fills in the dialog's views and
 * wires its buttons. The confirm click starts the download, and the callback's methods write
 * straight into the views captured from the dialog. A private dotted-version comparison and a
 * lazily created shared instance complete the class.
 */
package com.jaltelio.company_client.utils

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.king.app.updater.AppUpdater
import com.king.app.updater.callback.UpdateCallback
import com.jaltelio.company_client.R
import java.io.File

class UpdateAppManager {

    /**
     * Only passes its arguments on to showUpdateDialog, reordering them so the URL goes last.
     */
    private fun show(context: Context, updateContent: String, updateUrl: String, isForce: Boolean, version: String) {
        showUpdateDialog(context, updateContent, isForce, version, updateUrl)
    }

    /**
     * 显示更新对话框
     * @param context 上下文
     */
    fun showUpdateDialog(context: Context, content:String, isForce: Boolean, version: String, downUrl: String) : Dialog {
        val dlg = Dialog(context, R.style.dialog)
        dlg.setContentView(R.layout.dialog_update_new)
        val tvContent = dlg.findViewById<TextView>(R.id.tv_update_content)
        val tvCancel = dlg.findViewById<TextView>(R.id.btn_cancel)
        val tvConfirm = dlg.findViewById<TextView>(R.id.btn_confirm)
        val tvVersion = dlg.findViewById<TextView>(com.jaltelio.common_library.R.id.tv_version)
        val rlDownProgress = dlg.findViewById<RelativeLayout>(R.id.rl_down_progress)
        val progressBar = dlg.findViewById<ProgressBar>(R.id.progress_bar)
        val tvProgress = dlg.findViewById<TextView>(R.id.tv_progress)
        tvVersion.text = "(V$version)"
        tvContent.text = content
        // A forced update cannot be dismissed by back, by an outside touch or by the cancel
        // button, so confirming is the only way out.
        if (isForce) {
            dlg.setCancelable(false)
            dlg.setCanceledOnTouchOutside(false)
            tvCancel.visibility = View.GONE
        } else {
            dlg.setCancelable(true)
            dlg.setCanceledOnTouchOutside(true)
            tvCancel.visibility = View.VISIBLE
        }
        // Hiding the confirm button while the progress area is shown keeps the user from starting
        // a second download, until onError shows the button again.
        tvConfirm.setOnClickListener {
            rlDownProgress.visibility = View.VISIBLE
            tvConfirm.visibility = View.GONE
            AppUpdater(context, downUrl)
                    .setUpdateCallback(object : UpdateCallback {
                        override fun onStart(url: String) {
                            tvProgress.text = "开始下载..."
                            progressBar.max = 100
                            progressBar.progress = 0
                        }

                        override fun onProgress(progress: Long, total: Long, isChange: Boolean) {
                            // Computing in double avoids integer division. For example, progress
                            // 512 of total 2048 gives 0.25 × 100 = 25%.
                            val percent = (progress * 1.0 / total * 100).toInt()
                            tvProgress.text = "$percent%"
                            progressBar.max = 100
                            progressBar.progress = percent
                        }

                        override fun onFinish(file: File) {
                            tvProgress.text = "安装中..."
                            progressBar.max = 100
                            progressBar.progress = 100
                        }

                        // The progress area stays visible with the failure text, and the confirm
                        // button comes back so the user can retry.
                        override fun onError(e: Exception) {
                            tvProgress.text = "下载失败"
                            tvConfirm.visibility = View.VISIBLE
                        }

                        override fun onDownloading(isDownloading: Boolean) {

                        }

                        override fun onCancel() {

                        }
                    })
                    .start()
        }
        // This only matters when the update is not forced, because the cancel button is hidden
        // otherwise.
        tvCancel.setOnClickListener { dlg.dismiss() }
        dlg.show()
        return dlg
    }

    /**
     * 判断版本号
     * @param localVersion  本地版本号
     * @param serverVersion 服务返回版本号
     * @return true:是否有更新
     */
    private fun versionCompare(localVersion: String, serverVersion: String): Boolean {
        // An empty server version always counts as no update.
        if (TextUtils.isEmpty(serverVersion)) return false
        val v1Array = localVersion.split("\\.".toRegex()).toTypedArray()
        val v2Array = serverVersion.split("\\.".toRegex()).toTypedArray()
        val minLen = if (v1Array.size >= v2Array.size) v2Array.size else v1Array.size
        if (minLen == 0) return false
        var v1Value: Int
        var v2Value: Int
        // Compares the segments at each shared position as integers, and the first difference
        // decides. For local 1.2.3 and server 1.3, index 1 gives 3 > 2, so the result is true. A
        // segment that is not a number makes toInt throw NumberFormatException.
        for (i in 0 until minLen) {
            v1Value = v1Array[i].toInt()
            v2Value = v2Array[i].toInt()
            if (v2Value > v1Value) return true
            else if (v2Value < v1Value) return false
        }
        // When every shared segment is equal, only a longer server version counts as newer: local
        // 1.2 and server 1.2.1 gives true.
        return v2Array.size > v1Array.size
    }

    companion object {
        /**
         * A single instance is created on first access, and the synchronized mode makes concurrent
         * first callers get that same instance.
         */
        val util: UpdateAppManager by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED){
            UpdateAppManager()
        }

    }
}
