/*
 * Fetches the server's version for the person screen, using the same request and handling as
 * MainPresenter.getNetVersion.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PersonPresenter:BasePresenter<Contract.PersonView>(),Contract.PersonPresenter{
    override fun getNetVersion() {



        checkViewAttached()
        mRootView?.showLoading()
        // The request runs on the io scheduler and the callbacks run on the main thread, so the
        // view methods are called there.
        val subscription = RetrofitManager.apiHelper.getNetVersion(
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    mRootView?.showNetVersion(it)
                }, Consumer {
                    mRootView?.dismissLoading()
                    // On failure loading is dismissed, then showError gets an empty message and
                    // code -100; success passes the result to showNetVersion only.
                    mRootView?.showError("", -100)
                })

        addSubscription(subscription)

    }
}
