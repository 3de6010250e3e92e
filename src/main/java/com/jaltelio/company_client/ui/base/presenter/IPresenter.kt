/*
 * Contract letting a presenter bind to a view of type V, then release it.
 */
package com.jaltelio.company_client.ui.base.presenter

import com.jaltelio.company_client.ui.base.view.IView

interface IPresenter<V : IView?> {
    fun attachView(view: V)
    fun detachView()
}
