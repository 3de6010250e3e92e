/*
 * When invoked, calls addPic1 on the activity held by the listener.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

class AddPic1ConfirmAction(private val listener: AddPic1Listener):() -> Unit{
    override fun invoke() {
        listener.activity.addPic1()
    }
}
