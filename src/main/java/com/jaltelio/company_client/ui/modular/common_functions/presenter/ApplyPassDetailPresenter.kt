/*
 * Loads the detail of one pass application by its id and passes the result to the attached
 * ApplyPassDetailView. The request is subscribed on RxJava's IO scheduler and observed on the
 * Android main thread, so both view callbacks run on the UI thread.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApplyPassDetailPresenter : BasePresenter<Contract.ApplyPassDetailView>(),Contract.ApplyPassDetailPresenter{
    override fun getApplyPassDetail(id: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                RetrofitManager.apiHelper.getPassListDetail(id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.showApplyPassDetail(it)
                                }
                                ,
                                {
                                    // On failure the error object is dropped and only the loading
                                    // indicator is hidden, so the view gets no error details.
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }
}
