/*
 * Looks up control sites matching a name string and uploads a multipart file, reporting each
 * result to the ShowBuildingListView. Both calls run on the IO scheduler and report back on the
 * Android main thread. Only the upload shows the loading indicator, and its error handler hides it
 * again.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class BuildingListPresenter : BasePresenter<Contract.ShowBuildingListView>(),Contract.BuildingListPresenter{


    /**
     * This lookup neither shows nor hides the loading indicator, and its error handler is empty: a
     * failed request leaves the view unchanged, while supplying the handler still keeps the error
     * out of RxJava's global error handler.
     */
    override fun getControlSiteList(name:String) {
        checkViewAttached()
        addSubscription(
                RetrofitManager.apiHelper.getControlSiteList(name)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.showControlSiteList(it)
                                }
                                ,
                                {

                                }
                        )
        )
    }

    override fun doUploadFile(multipartBody: MultipartBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                RetrofitManager.apiHelper.upLoadFile(multipartBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.showUploadFileResult(it)
                                }
                                ,
                                {
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }
}
