/*
 * Fragment that plays one video from a URL argument. onCreate reads the argument and onCreateView
 * inflates the layout. initView, which needs the created view, then attaches a MediaController and
 * starts playback.
 */
package com.jaltelio.company_client.ui.modular.common_functions.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.base.BaseFragment

class VideoFragment : BaseFragment() {
    private var url: String? = null

    /**
     * Plays the one video given by the "url" argument, with the system's play/pause controls.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes an empty path rather than null.
        url = arguments?.getString("url") ?: ""
    }

    override fun initView() {
        val videoView = requireView().findViewById<VideoView>(R.id.videoView)
        videoView.setMediaController(MediaController(requireContext()))
        videoView.setVideoPath(url)
        videoView.start()
    }
}
