/*
 * Fetches the vehicle list with no parameters and passes it to the ChooseVehicleListView. The call
 * shows the loading indicator first, runs on the IO scheduler and returns to the Android main
 * thread; a failure only hides the indicator, and the success path hands the list to
 * showVehicleList without calling dismissLoading here.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChooseVehicleListPresenter : BasePresenter<Contract.ChooseVehicleListView>(),Contract.ChooseVehicleListPresenter{
    override fun getVehicleList() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                RetrofitManager.apiHelper.getVehicleList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.showVehicleList(it)
                                },
                                {
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }
}
