package com.jaltelio.company_client.ui.adapter

import kotlin.jvm.internal.Lambda

/**
 * Empty no-argument function object that returns Unit.
 */
internal object MonitorOptionAdapterConvertLambda2 : Lambda<Unit>(0), Function0<Unit> { override fun invoke() {
    }
}
