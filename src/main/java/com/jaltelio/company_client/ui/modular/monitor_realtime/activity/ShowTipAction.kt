/*
 * A no-argument function object whose invocation does nothing.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

internal object ShowTipAction : () -> Unit {
    override fun invoke() {
    }
}
