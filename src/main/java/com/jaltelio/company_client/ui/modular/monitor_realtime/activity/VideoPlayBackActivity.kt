package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.os.Bundle
import com.google.gson.Gson
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.HistoryDataModel
import com.jaltelio.company_client.data.model.HistoryVideoModel
import com.jaltelio.company_client.data.model.VideoItem
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.monitor_realtime.adapter.VideoHistoryAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video_play_back.*

// 录像回放：列出时间段内的录像，选中一条播放，可暂停、继续、停止
class VideoPlayBackActivity : BaseActivity() {

    private var deviceNo = ""
    private val list = arrayListOf<VideoItem>()
    private val adapter by lazy { VideoHistoryAdapter(list) }
    /** The chosen recording (its tag is 1), or null. */
    private var current: VideoItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play_back)
        deviceNo = intent.getStringExtra("deviceNo") ?: ""
        tvTitle.text = "${intent.getStringExtra("vehNo") ?: ""} ${intent.getStringExtra("vehSelfNo") ?: ""}"
        imgBack.setOnClickListener { onBackPressed() }
        adapter.setOnItemClickListener { _, _, position -> choose(list[position]) }
        recyclerView.adapter = adapter
        btnPause.setOnClickListener { current?.let { if (it.isPlaying) pause(it) else resume(it) } }
        btnStop.setOnClickListener { current?.let { stop(it) } }
        getVideoHistory(intent.getStringExtra("startTime") ?: "", intent.getStringExtra("endTime") ?: "")
    }

    private fun getVideoHistory(startTime: String, endTime: String) {
        // Channel 0 asks for the recordings of every channel.
        addDisposables(RetrofitManager.apiVideoHelper.getVideoHistory(deviceNo, startTime, endTime, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showHistory(it) }, { toast("获取录像失败") }))
    }

    private fun showHistory(model: HistoryVideoModel) {
        // data is the HistoryDataModel as a JSON string; a failed query has none.
        val data = model.data
        if (data == null) {
            toast(model.msg)
            return
        }
        list.addAll(Gson().fromJson(data, HistoryDataModel::class.java).items)
        adapter.notifyDataSetChanged()
        if (list.isEmpty()) toast("该时间段内没有录像")
    }

    /** Opens the recording's playback on the device and plays the stream it answers. */
    private fun choose(item: VideoItem) {
        if (item === current) return
        current?.let { stop(it) }
        addDisposables(RetrofitManager.apiVideoHelper.initVideoHistory(deviceNo, item.beginTime, item.endTime, item.channelNo.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    current = item
                    item.tag = 1
                    item.isPlaying = true
                    adapter.notifyDataSetChanged()
                    btnPause.text = "暂停"
                    videoView.setVideoPath(it)
                    videoView.start()
                }, { toast("录像播放失败") }))
    }

    private fun pause(item: VideoItem) {
        addDisposables(RetrofitManager.apiVideoHelper.pauseVideoHistory(deviceNo, item.channelNo.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    item.isPlaying = false
                    adapter.notifyDataSetChanged()
                    btnPause.text = "继续"
                    videoView.pause()
                }, { toast("暂停失败") }))
    }

    private fun resume(item: VideoItem) {
        addDisposables(RetrofitManager.apiVideoHelper.playVideoHistory(deviceNo, item.channelNo.toString(), item.beginTime, item.endTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 1) {
                        item.isPlaying = true
                        adapter.notifyDataSetChanged()
                        btnPause.text = "暂停"
                        videoView.start()
                    } else {
                        toast(it.message)
                    }
                }, { toast("播放失败") }))
    }

    /** Not kept in the disposables, so the stop command still goes out when leaving. */
    private fun stop(item: VideoItem) {
        RetrofitManager.apiVideoHelper.stopVideoHistory(deviceNo, item.channelNo.toString())
                .subscribeOn(Schedulers.io())
                .subscribe({}, { it.printStackTrace() })
        item.tag = 0
        item.isPlaying = false
        current = null
        adapter.notifyDataSetChanged()
        videoView.stopPlayback()
    }

    override fun onDestroy() {
        current?.let { stop(it) }
        super.onDestroy()
    }
}
