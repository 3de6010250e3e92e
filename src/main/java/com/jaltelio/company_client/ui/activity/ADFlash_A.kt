/*
 * Shows a full-screen splash ad whose image, target URL and jump type come from intent extras,
 * then routes to LoginActivity or MainActivity depending on whether DataServer.mUserToken is set.
 * A one-second countdown on countdownHandler ends the screen after five ticks. Tapping the timer
 * skips it, and tapping the image opens the ad in AdviceDetailActivity or an external browser.
 * isClicked lets only the first tap act, and canJump lets routing through mHandler start once.
 * onDestroy clears both handlers so nothing fires after the screen is gone.
 */
package com.jaltelio.company_client.ui.activity

import android.animation.AnimatorSet
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager

import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_a_d_flash_.*

class ADFlash_A : BaseActivity() {

    private var isClicked = false
    private var animatorSet: AnimatorSet? = null
    private var canJump = true

    private var splashImg: String? = ""
    private var bannerJumpUrl: String? = ""
    private var jumpType: String? = ""

    // Seconds left; the runnable decrements before displaying, so labels read 4S, 3S, 2S, 1S and
    // the fifth tick, at 0, jumps instead of reposting.
    private var timer = 5 //倒计时初始值

    private val countdownHandler = Handler()
    private val runnable = object : Runnable {
        override fun run() {
            timer--
            if (timer == 0) {
                tv_time_flash!!.text = "跳过"
                jumpToNext()
                return
            }
            countdownHandler.postDelayed(this, 1000)
            tv_time_flash!!.text = "跳过" + timer + "S"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_a_d_flash_)
        ImmersionBar.with(this)
                .reset()
                .init()
        splashImg = intent.getStringExtra("Splash_Img")
        bannerJumpUrl = intent.getStringExtra("bannerJumpUrl")
        jumpType = intent.getStringExtra("jumpType")
        initView()
        // The first tick runs one second after creation.
        countdownHandler.postDelayed(runnable, 1000)
    }

    private fun initView() {
        Glide.with(baseContext).load(splashImg)
                .apply(RequestOptions()
                        .centerCrop()
                        .dontAnimate()
                )
                .into(img_flash)
        // ButterKnife.bind is never called, so the @OnClick targets are wired here.
        img_flash.setOnClickListener { onViewClicked(it) }
        tv_time_flash.setOnClickListener { onViewClicked(it) }
    }

    @OnClick(
            R.id.tv_time_flash,
            R.id.img_flash
    )
    fun onViewClicked(view: View) {
        // After a skip the image no longer responds, and after an image tap the screen is already
        // finishing.
        if (isClicked) {
            return
        }
        isClicked = true
        when (view.id) {
            R.id.img_flash -> {
                // Clearing both handlers stops a later tick or queued message from also routing to
                // Login or Main once the ad opens.
                countdownHandler.removeCallbacksAndMessages(null)
                mHandler.removeCallbacksAndMessages(null)
                if (jumpType == "0") {
                    val intent = Intent(this, AdviceDetailActivity::class.java)
                    intent.putExtra("url", bannerJumpUrl)
                    // title is the activity's own title property, as this screen reads no title
                    // extra.
                    intent.putExtra("title", title)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                } else {
                    openBrowser(this, bannerJumpUrl)
                }
                finish()
            }
            R.id.tv_time_flash -> {
                // Skip does not clear the countdown handler; canJump keeps the later tick from
                // navigating twice.
                lay_time_flash!!.visibility = android.view.View.GONE
                jumpToNext()
            }
            else -> {
            }
        }
    }

    fun openBrowser(context: Context, url: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // A null URL becomes an empty Uri, which the resolve check below handles.
        intent.data = Uri.parse(url ?: "")
        // Without a resolving activity (for example a missing or malformed URL) nothing opens, but
        // the splash still finishes.
        if (intent.resolveActivity(context.packageManager) != null) {
            // The chooser asks each time instead of going straight to a default browser.
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
        }
    }


    private fun jumpToNext() {
        if (canJump) {
            canJump = false
            val message = Message.obtain()
            message.what = 0
            // Sending through mHandler with zero delay runs the routing on a later main-loop pass,
            // after the current click or tick returns.
            mHandler.sendMessageDelayed(message, 0L)
            initAnimation(0)
        }
    }

    var mHandler: Handler = object : Handler() {
        //接受传过来的消息 msg
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                if (TextUtils.isEmpty(DataServer.mUserToken)) {
                    forward(LoginActivity::class.java)
                } else {
                    forward(MainActivity::class.java)
                }
            }
            // finish runs for any message, but only what 0 routes first.
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removing pending ticks and routing messages keeps them from touching views or starting
        // screens after destruction.
        countdownHandler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
        if (animatorSet != null) {
            animatorSet!!.cancel()
        }
    }


    private fun initAnimation(type: Int) {
    }


}
