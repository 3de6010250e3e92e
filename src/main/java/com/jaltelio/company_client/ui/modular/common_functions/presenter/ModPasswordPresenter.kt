/*
 * Sends a password-change request built from the caller's map and passes the server's reply to the
 * view on the main thread.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class ModPasswordPresenter : BasePresenter<Contract.ModPasswordView>(),Contract.ModPasswordPresenter{
    override fun modPassword(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        // The map goes to the API as given. The error consumer only dismisses loading, so a failed
        // request shows no result and throws nothing to the caller.
        val subscription = RetrofitManager.apiHelper.modPassword(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showModPasswordResult(it)
            }, Consumer {
                mRootView?.dismissLoading()
            })

        addSubscription(subscription)
    }
}
