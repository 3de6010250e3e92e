package com.jaltelio.company_client.ui.adapter

import kotlin.jvm.internal.Lambda

/**
 * Each call returns a new empty StringBuilder.
 */
internal object MonitorOptionAdapterSbLambda : Lambda<StringBuilder>(0), Function0<StringBuilder> { override fun invoke(): StringBuilder {
        return StringBuilder()
    }
}
