/*
 * Backs a mortar detail screen with four independent Retrofit calls: saving settings, loading a
 * detail by id, loading buildings and recording an in/out move. Each one checks the view, shows
 * loading, subscribes on io, observes on the main thread and registers the Disposable through
 * addSubscription. Results go to a dedicated view method, and errors only dismiss loading.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.base.presenter.BasePresenter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class MortarDetailPresenter:BasePresenter<Contract.MortarDetailView>(),Contract.MortarDetailPresenter{
    override fun setMortarSetting(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        // The settings map is passed through unchanged, and the reply goes to
        // showSetMortarSettingResult without loading being dismissed here.
        val subscription = RetrofitManager.apiHelper.setMortarSetting(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showSetMortarSettingResult(it)
            }, Consumer {
                mRootView?.dismissLoading()
            })

        addSubscription(subscription)
    }

    override fun getMortarDetail(id: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // The id is passed straight to the API with no range check, so an id of 0 or a negative id
        // is still sent.
        val subscription = RetrofitManager.apiHelper.getMortarDetail(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showMortarDetail(it)
            }, Consumer {
                mRootView?.dismissLoading()
            })

        addSubscription(subscription)
    }

    override fun getBuildingList() {
        checkViewAttached()
        mRootView?.showLoading()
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

    override fun inAndOutBuilding(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        // This is the same request as in MortarListPresenter, but here a loading indicator is
        // shown first and is dismissed on error.
        val subscription = RetrofitManager.apiHelper.inAndOutBuilding(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                mRootView?.showInAndOutResult(it)
            }, Consumer {
                mRootView?.dismissLoading()
            })

        addSubscription(subscription)
    }
}
