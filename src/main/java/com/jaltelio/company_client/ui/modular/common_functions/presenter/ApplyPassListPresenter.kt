/*
 * Requests a list of pass applications filtered by a caller-built string map and shows it in the
 * attached ApplyPassListView. The loading indicator brackets the request: it is shown before the
 * call starts and hidden after either a success or a failure.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class ApplyPassListPresenter:BasePresenter<Contract.ApplyPassListView>(),Contract.ApplyPassListPresenter{
    /**
     * The map's keys and values are passed as is to getPassList; this presenter neither adds nor
     * checks any entry.
     */
    override fun getApplyPassList(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                RetrofitManager.apiHelper.getPassList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.showApplyPassList(it)
                                    mRootView?.dismissLoading()
                                },
                                {
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }
}
