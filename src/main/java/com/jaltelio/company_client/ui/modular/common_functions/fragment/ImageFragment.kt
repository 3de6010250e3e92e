/*
 * Shows one picture inside AlarmDetailActivity and lets the user save it. onCreate reads the url
 * and position arguments. initView then loads the picture with Glide, wires the download button,
 * and makes a tap on the picture ask the host activity for the large view at that position. The
 * first download tap requests storage permission and downloads once it is granted; hasPermission
 * then lets later taps skip the request. DownloadUtil callbacks are moved to the UI thread, where
 * a single ProgressDialog is created lazily and reused.
 */
package com.jaltelio.company_client.ui.modular.common_functions.fragment

import android.Manifest
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jaltelio.common_library.utils.DownloadUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.base.BaseFragment
import com.jaltelio.company_client.ui.modular.common_functions.activity.AlarmDetailActivity
import com.jaltelio.company_client.ui.rxPermissions.RxPermissions

class ImageFragment : BaseFragment() {
    private var url: String? = null
    private var position: String? = null
    /**
     * Set to true only in the grant callback of requestPermission.
     */
    private var hasPermission = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing url becomes an empty string; a missing position stays null and a tap opens the
        // large view at the first picture.
        url = arguments?.getString("url") ?: ""
        position = arguments?.getString("position")
    }

    override fun initView() {
        Glide.with(this)
                .load(url)
                .into(requireView().findViewById<ImageView>(R.id.imgView))
        requireView().findViewById<View>(R.id.flDownLoad).setOnClickListener {
            if (hasPermission) download(url) else requestPermission()
        }
        // The host must be AlarmDetailActivity, because the cast below is unchecked.
        requireView().findViewById<View>(R.id.imgView).setOnClickListener{
            (activity as AlarmDetailActivity).findBigImage((position ?: "0").toInt())
        }
    }


    private val mRxPermissions by lazy { RxPermissions(this) }


    private fun requestPermission() {
        mRxPermissions
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { granted ->
                if (granted) {
                    hasPermission = true
                    download(url)
                }
            }
    }

    private fun download(url: String?) {
        // An empty url, which is the default when the argument is missing, downloads nothing.
        if (url.isNullOrEmpty()) return
        DownloadUtil.download(context, 1, url, object : DownloadUtil.OnDownloadListener {
            override fun onDownloadSuccess() {
                // Each callback posts to the UI thread before it touches the dialog or shows a
                // toast. With no activity attached, activity is null and the update is skipped.
                activity?.runOnUiThread{
                    progressDialog?.dismiss()
                    toast("下载成功")
                }
            }

            override fun onDownloading(progress: Long, total: Long) {
                activity?.runOnUiThread {
                    showProgress(progress, total)
                }
            }

            override fun onDownloadFailed() {
                activity?.runOnUiThread{
                    progressDialog?.dismiss()
                    toast("下载失败")
                }
            }
        })
    }

    /**
     * Null until the first progress update. Success or failure dismisses the dialog but keeps it,
     * so a later download reuses it.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * The first call creates the dialog and sets max from that call's total. Later calls only show
     * the dialog again and move the bar, so max stays at the first total.
     */
    fun showProgress(progress: Long, total: Long) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog?.setMessage("当前下载进度:")
            progressDialog?.setCancelable(false)
            progressDialog?.show()
            progressDialog?.max = total.toInt()
            progressDialog?.progress = progress.toInt()
        } else {
            progressDialog?.show()
            progressDialog?.progress = progress.toInt()
        }
    }
}
