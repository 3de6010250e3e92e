/*
 * Runs the activity's initJsonData; RecordApprovalHandler starts it on a new thread.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

class InitJsonDataRunnable(private val handler: RecordApprovalHandler) : Runnable {
    override fun run() {
        handler.activity.initJsonData()
    }
}
