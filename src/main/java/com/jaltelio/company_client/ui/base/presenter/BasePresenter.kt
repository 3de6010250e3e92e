package com.jaltelio.company_client.ui.base.presenter

import com.jaltelio.company_client.ui.base.view.IView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the attached view and the presenter's subscriptions; detaching drops the view and cancels
 * the requests still running.
 */
open class BasePresenter<V : IView> : IPresenter<V> {

    /**
     * This is null after detachView, so every callback must use ?. because a reply can still
     * arrive after detaching.
     */
    var mRootView: V? = null
        private set

    private val compositeDisposable = CompositeDisposable()

    override fun attachView(view: V) {
        mRootView = view
    }

    override fun detachView() {
        mRootView = null
        // clear, not dispose, keeps the container usable, so a presenter attached again can add
        // new subscriptions.
        compositeDisposable.clear()
    }

    /** A request made before attachView is a programming error. */
    fun checkViewAttached() {
        if (mRootView == null) throw IllegalStateException("Call attachView before requesting data")
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }
}
