/*
 * Loads a repair list filtered by the caller's map and shows it on the view, with the request run
 * on io and the callbacks on the main thread.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class RepairListPresenter:BasePresenter<Contract.RepairListView>(),Contract.RepairListPresenter{
    override fun getRepairList(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscription = RetrofitManager.apiHelper.getRepairList(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The list is shown before loading is dismissed; the error branch dismisses
                // loading too, so the indicator is cleared either way.
                mRootView?.showRepairList(it)
                mRootView?.dismissLoading()
            }, Consumer {
                mRootView?.dismissLoading()
            })

        addSubscription(subscription)
    }
}
