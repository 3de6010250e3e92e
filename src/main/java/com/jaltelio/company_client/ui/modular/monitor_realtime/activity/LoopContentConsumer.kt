/*
 * On each tick of a Long stream, requests exact content with the same query map. The request runs
 * on the IO scheduler, and its result is delivered on the main thread to the activity's
 * showLoopContent. Failures go to LoopContentErrorConsumer.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import com.jaltelio.company_client.data.bean.ContentModel
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class LoopContentConsumer(private val activity: MapActivity, private val map: HashMap<String, String>)
    : Consumer<Long> {
    override fun accept(t: Long?) {
        // Stores the subscription on the activity as timeContentRequest; the tick value itself is
        // never read.
        activity.timeContentRequest = RetrofitManager.apiHelper.getExactContent(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ContentModel> { activity.showLoopContent(it) }, LoopContentErrorConsumer)
    }
}
