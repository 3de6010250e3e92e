/*
 * Does nothing when invoked; serves as the dialog's cancel callback.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

object AddPic2CancelAction:() -> Unit{
    override fun invoke() {
    }
}
