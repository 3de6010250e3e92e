/*
 * Loads building and vehicle lists and submits a vehicle-route request for a
 * Contract.DoVehicleRouteView, with one Retrofit call per method. Each method checks the view,
 * shows loading, runs the request on the RxJava io scheduler, delivers the result on the Android
 * main thread, and hands the Disposable to addSubscription. The three calls are independent and
 * need no particular order.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class DoVehicleRoutePresenter : BasePresenter<Contract.DoVehicleRouteView>(),Contract.DoVehicleRoutePresenter{
    override fun getBuildingList() {
        checkViewAttached()
        mRootView?.showLoading()
        // On success only the matching show method runs; the error consumer only dismisses
        // loading, so the view receives no list when the request fails.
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

    override fun getVehicleList() {
        checkViewAttached()
        mRootView?.showLoading()
        val subscription = RetrofitManager.apiHelper.getVehiclePopList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showVehicleList(it)
            }, Consumer {
                mRootView?.dismissLoading()
            })

        addSubscription(subscription)
    }

    override fun doVehicleRoute(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        // The map is forwarded unchanged as the request parameters, and no keys are checked here.
        val subscription =  RetrofitManager.apiHelper.doVehicleRoute(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showDoVehicleRouteResult(it)
            }, Consumer {
                mRootView?.dismissLoading()
            })

        addSubscription(subscription)
    }
}
