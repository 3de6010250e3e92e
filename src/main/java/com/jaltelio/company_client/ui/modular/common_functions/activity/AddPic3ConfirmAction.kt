/*
 * When invoked, calls addPic3 on the activity held by the listener.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

class AddPic3ConfirmAction(private val listener: AddPic3Listener):() -> Unit{
    override fun invoke() {
        listener.activity.addPic3()
    }
}
