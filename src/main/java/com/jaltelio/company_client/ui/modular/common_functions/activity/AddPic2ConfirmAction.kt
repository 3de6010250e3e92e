/*
 * When invoked, calls addPic2 on the activity held by the listener.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

class AddPic2ConfirmAction(private val listener: AddPic2Listener):() -> Unit{
    override fun invoke() {
        listener.activity.addPic2()
    }
}
