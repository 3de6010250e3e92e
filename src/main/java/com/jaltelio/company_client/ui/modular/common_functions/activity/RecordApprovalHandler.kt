/*
 * Dispatches load messages for RecordApprovalActivity. Load-data starts a worker thread running
 * initJsonData, success marks the activity loaded, and failure shows a toast.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Handler
import android.os.Message

class RecordApprovalHandler(val activity: RecordApprovalActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            activity.MSG_LOAD_DATA -> {
                // The null check stops repeated load messages from starting a second parsing
                // thread.
                if (activity.thread == null) {
                    activity.thread = Thread(InitJsonDataRunnable(this))
                    activity.thread?.start()
                }
            }
            activity.MSG_LOAD_SUCCESS -> activity.isLoaded = true
            activity.MSG_LOAD_FAILED -> activity.toast("地区文件解析失败")
        }
    }
}
