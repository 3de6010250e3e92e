/*
 * Handles an RxJava error by printing its stack trace and otherwise ignoring it.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import io.reactivex.functions.Consumer

internal object ExactContentErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
