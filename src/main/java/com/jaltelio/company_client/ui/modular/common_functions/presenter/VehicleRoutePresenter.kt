/*
 * Fetches the vehicle route page for the attached view: it checks that a view is attached, shows
 * loading, runs the call on io and delivers on the main thread. The subscription is registered
 * with BasePresenter, so detaching cancels an unfinished call.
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
 * Presenter for the vehicle dispatch list (/lineVehicle/page); the paging map is forwarded as it is.
 */
class VehicleRoutePresenter : BasePresenter<Contract.VehicleRouteView>(), Contract.VehicleRoutePresenter {
    override fun getVehicleRouteList(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscription = RetrofitManager.apiHelper.getVehicleRouteList(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showVehicleRouteList(it)
                mRootView?.dismissLoading()
            }, Consumer {
                mRootView?.dismissLoading()
                // Errors hide the loading state and pass on the throwable's message, or an empty
                // string, with code -1.
                mRootView?.showError(it.message ?: "", -1)
            })

        addSubscription(subscription)
    }
}
