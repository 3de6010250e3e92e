/*
 * Plays live video from one device, one channel at a time. onCreate reads the device number, then
 * getChannels asks for the device's channels and showChannels adds one radio button per channel.
 * Checking a button calls play, which first stops the current channel, then sends a play command
 * whose reply is the stream played in the VideoView. stop sends the pause command and resets
 * channel to 0, and onDestroy calls it once more.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.os.Bundle
import android.widget.RadioButton
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.ChannelModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video_play.*

// 实时视频：选择通道，下发播放指令后播放返回的视频流，离开时停止
class VideoPlayActivity : BaseActivity() {

    // Empty when the extra is missing; every request on this screen uses it.
    private var deviceNo = ""
    /** The channel now playing; 0 when none. */
    private var channel = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        deviceNo = intent.getStringExtra("deviceNo") ?: ""
        tvTitle.text = "${intent.getStringExtra("vehNo") ?: ""} ${intent.getStringExtra("vehSelfNo") ?: ""}"
        imgBack.setOnClickListener { onBackPressed() }
        // Each channel's button has the channel number as its id.
        rgChannel.setOnCheckedChangeListener { _, checkedId -> play(checkedId) }
        getChannels()
    }

    private fun getChannels() {
        addDisposables(RetrofitManager.apiOrderHelper.getChannelNamesFromDeviceNo(deviceNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showChannels(it) }, { toast("获取视频通道失败") }))
    }

    private fun showChannels(model: ChannelModel) {
        if (model.code != 1) {
            toast(model.msg)
            return
        }
        // channelNames holds the names of channels 1..channelNumber, separated by commas.
        val names = model.data.channelNames.split(",")
        // channelNumber 3 with names "a,b" gives buttons 1 to 3, labelled a, b and 通道3.
        for (i in 1..model.data.channelNumber) {
            val button = RadioButton(this)
            // Ids start at 1, so no button can match the 0 that marks no channel.
            button.id = i
            button.text = names.getOrNull(i - 1) ?: "通道$i"
            rgChannel.addView(button)
        }
    }

    private fun play(newChannel: Int) {
        // Stopping first means the previous channel gets its pause command before the new one is
        // requested.
        stop()
        channel = newChannel
        // The play command answers the URL of the channel's stream.
        addDisposables(RetrofitManager.apiVideoHelper.sendPlayCMD(deviceNo, newChannel.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    videoView.setVideoPath(it)
                    videoView.start()
                }, { toast("视频播放失败") }))
    }

    /** Stops the playing channel; not kept in the disposables, so the command still goes out when leaving. */
    private fun stop() {
        // Nothing is playing, so no pause command is sent.
        if (channel == 0) return
        videoView.stopPlayback()
        RetrofitManager.apiVideoHelper.sendPauseCMD(deviceNo, channel.toString())
                .subscribeOn(Schedulers.io())
                .subscribe({}, { it.printStackTrace() })
        channel = 0
    }

    override fun onDestroy() {
        stop()
        super.onDestroy()
    }
}
