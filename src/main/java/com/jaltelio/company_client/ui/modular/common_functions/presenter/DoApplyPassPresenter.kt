/*
 * Provides two calls for the pass application form: a multipart file upload and submission of the
 * form as a string map to applyPass. Both show the loading indicator first, run on the IO
 * scheduler, report to the DoApplyPassView on the Android main thread and only hide the indicator
 * on error.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import okhttp3.MultipartBody

class DoApplyPassPresenter : BasePresenter<Contract.DoApplyPassView>(), Contract.DoApplyPassPresenter {
    /**
     * netImg is not sent with the upload; the success lambda captures it and hands it back to
     * doUploadFileResult together with the upload response, so the view receives both in one
     * callback.
     */
    override fun doUploadFile(multipartBody: MultipartBody, netImg: MutableList<String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                RetrofitManager.apiHelper.upLoadFile(multipartBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.doUploadFileResult(it, netImg)
                                },
                                {
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }

    override fun doApplyPass(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                RetrofitManager.apiHelper.applyPass(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.doApplyPassResult(it)
                                }
                                ,
                                {
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }
}
