/*
 * Logs each RxJava error it is given by printing the throwable's stack trace.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import io.reactivex.functions.Consumer

internal object SiteErrorConsumer: Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
