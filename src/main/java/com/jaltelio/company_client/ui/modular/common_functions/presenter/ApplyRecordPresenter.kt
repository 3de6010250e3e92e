/*
 * Backs the record-application screen with three independent network calls: uploading a multipart
 * file, fetching the company info and submitting the application form. Each call runs on the IO
 * scheduler, delivers its result to the ApplyRecordView on the Android main thread, and on error
 * only calls dismissLoading. Only getCompanyInfo can call showLoading itself; neither the upload
 * nor the submit method calls it.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import okhttp3.MultipartBody

class ApplyRecordPresenter : BasePresenter<Contract.ApplyRecordView>(),Contract.ApplyRecordPresenter{
    /**
     * The multipart body is built by the caller and passed through untouched, and the upload
     * response goes to showUploadFileResult.
     */
    override fun doUploadFile(multipartBody: MultipartBody) {
        checkViewAttached()
        addSubscription(
                RetrofitManager.apiHelper.upLoadFile(multipartBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.showUploadFileResult(it)
                                },
                                {
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }

    override fun getCompanyInfo(isShowLoading: Boolean) {
        checkViewAttached()
        // With isShowLoading false no indicator is shown for this fetch, yet dismissLoading is
        // still called after both a success and a failure.
        if (isShowLoading)
            mRootView?.showLoading()
        addSubscription(
                RetrofitManager.apiHelper.getCompanyInfo()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.showCompanyInfo(it)
                                    mRootView?.dismissLoading()
                                },
                                {
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }

    /**
     * The form map goes to applyToBeRecord unchanged, and the response object reaches
     * showApplyRecordResult as is.
     */
    override fun doApplyToBeRecord(map: HashMap<String, String>) {
        checkViewAttached()
        addSubscription(
                RetrofitManager.apiHelper.applyToBeRecord(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    mRootView?.showApplyRecordResult(it)
                                },
                                {
                                    mRootView?.dismissLoading()
                                }
                        )
        )
    }

}
