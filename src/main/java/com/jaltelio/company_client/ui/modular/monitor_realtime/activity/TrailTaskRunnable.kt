/*
 * Resets trail playback on the task's activity. It marks the activity paused, shows the stop image
 * in img_status and rewinds the seekBar to zero.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatSeekBar
import com.jaltelio.company_client.R

internal class TrailTaskRunnable(private val task: MapActivity.TrailTask) : Runnable {
    override fun run() {
        task.activity.isPause = true
        task.activity.findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
        task.activity.findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 0
    }
}
