/*
 * Fetches the server's version for the main view through one Retrofit call, run on the io
 * scheduler with results delivered on the main thread.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MainPresenter:BasePresenter<Contract.MainView>(),Contract.MainPresenter{
    override fun getNetVersion() {
        checkViewAttached()
        mRootView?.showLoading()
        val subscription = RetrofitManager.apiHelper.getNetVersion(
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showNetVersion(it)
            }, Consumer {
                mRootView?.dismissLoading()
                // A failure dismisses loading and then reports through showError with an empty
                // message and code -100; success only calls showNetVersion.
                mRootView?.showError("", -100)
            })

        addSubscription(subscription)
    }
}
