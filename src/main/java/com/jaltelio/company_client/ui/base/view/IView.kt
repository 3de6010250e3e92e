/*
 * Minimal view contract for showing and hiding a loading indicator.
 */
package com.jaltelio.company_client.ui.base.view

interface IView {
    fun showLoading()
    fun dismissLoading()
}
