package com.jaltelio.company_client.ui.modular.monitor_realtime.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.VideoItem

class VideoHistoryAdapter(data: MutableList<VideoItem>) :
        BaseQuickAdapter<VideoItem, BaseViewHolder>(R.layout.item_video_history, data) {
    override fun convert(holder: BaseViewHolder, item: VideoItem) {
        holder.setText(R.id.tvTime, item.getTime())
        holder.setText(R.id.tvChannel, "通道${item.channelNo}")
        holder.setText(R.id.tvSize, item.getSize())
        // tag 1 marks the chosen recording; isPlaying tells playing from paused.
        holder.setText(R.id.tvState, if (item.tag != 1) "" else if (item.isPlaying) "播放中" else "已暂停")
    }
}
