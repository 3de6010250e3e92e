/*
 * Supports repair requests with two calls: loading device numbers for a filter map and submitting
 * the repair map. Each call shows the loading indicator, runs on the IO scheduler, hands its
 * response to the DoRepairView on the Android main thread, and on failure only hides the
 * indicator.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class DoRepairPresenter : BasePresenter<Contract.DoRepairView>(),Contract.DoRepairPresenter{
    /**
     * The map is passed unchanged to getDeviceNoList, and the response goes to showDeviceNo.
     */
    override fun getDeviceNo(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                RetrofitManager.apiHelper.getDeviceNoList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.showDeviceNo(it)
                                },
                                {
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }

    /**
     * The map goes to doTobeRepaired unchanged, and the whole response object, not a field taken
     * from it, reaches showDoRepairResult.
     */
    override fun doRepair(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                RetrofitManager.apiHelper.doTobeRepaired(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.showDoRepairResult(it)

                                },
                                {
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }
}
