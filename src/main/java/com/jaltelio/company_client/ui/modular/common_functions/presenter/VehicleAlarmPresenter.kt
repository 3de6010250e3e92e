/*
 * Loads one page of vehicle alarm records for the attached view, showing the loading state around
 * the request. The request runs on the io scheduler and reports on the main thread. Its
 * subscription is kept, so detachView cancels it.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for the vehicle alarm records. The query map is forwarded unchanged to the API.
 */
class VehicleAlarmPresenter : BasePresenter<Contract.VehicleAlarmView>(), Contract.VehicleAlarmPresenter {
    override fun getVehicleAlarmList(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscription = RetrofitManager.apiHelper.getVehicleAlarmList(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showVehicleAlarmList(it)
                mRootView?.dismissLoading()
            }, Consumer {
                mRootView?.dismissLoading()
            })

        addSubscription(subscription)
    }
}
