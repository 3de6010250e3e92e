package com.jaltelio.company_client.data.bean

import com.google.gson.GsonBuilder

/**
 * A site contract added to a pass application: posted on EventBus by the add-contract screen and
 * listed by the apply screen. toString() is its JSON object as sent in the contracts form field,
 * e.g. {"textNo":"HT01","controlDustSiteId":"12","controlDustSiteName":"某工地","img":["https://…"]}.
 */
class ContractEvent(
    private val textNo: String,
    private val controlDustSiteId: String,
    private val controlDustSiteName: String,
    private val img: MutableList<String>
) {
    fun getTextNo(): String = textNo

    fun getControlDustSiteName(): String = controlDustSiteName

    fun getImg(): MutableList<String> = img

    override fun toString(): String {
        // Gson writes the private fields by name, so renaming one changes the form's JSON key.
        // Without HTML escaping, '=' and '&' in URLs stay literal.
        return GsonBuilder().disableHtmlEscaping().create().toJson(this)
    }
}
