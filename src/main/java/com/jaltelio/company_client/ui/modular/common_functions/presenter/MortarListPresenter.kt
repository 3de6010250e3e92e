/*
 * Drives the mortar list screen by loading buildings, loading a filtered mortar list and recording
 * in/out moves. Each is a Retrofit call run on io and observed on the main thread, and every
 * Disposable is handed to addSubscription.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

/**
 * Presenter for the mortar list. A failed building list ends the loading state; in/out errors are
 * swallowed.
 */
class MortarListPresenter : BasePresenter<Contract.MortarListView>(), Contract.MortarListPresenter {
    override fun getBuildingList() {
        checkViewAttached()
        mRootView?.showLoading()
        // On success only showBuildingList runs; loading is dismissed here only when the request
        // fails.
        val subscription = RetrofitManager.apiHelper.getBuildingList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showBuildingList(it)
            }, Consumer {
                mRootView?.dismissLoading()
            })

        addSubscription(subscription)
    }

    override fun inAndOutBuilding(map: HashMap<String, String>) {

        checkViewAttached()
        // Unlike the other calls, no loading indicator is shown, so nothing needs dismissing; a
        // successful reply goes to showInAndOutResult.
        val subscription = RetrofitManager.apiHelper.inAndOutBuilding(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showInAndOutResult(it)
            }, Consumer {
                // errors are ignored
            })

        addSubscription(subscription)
    }

    override fun getMortarList(map: HashMap<String, String>) {

        checkViewAttached()
        mRootView?.showLoading()
        // The map carries the list filter as given. Both branches dismiss loading, and on success
        // it is dismissed before the list is shown, so the indicator is cleared once the request
        // completes either way.
        val subscription = RetrofitManager.apiHelper.getMortarList(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.dismissLoading()
                mRootView?.showMortarList(it)
            }, Consumer {
                mRootView?.dismissLoading()
            })

        addSubscription(subscription)
    }

}
