/*
 * Shows the splash screen while three requests run one after another, then routes the user after a
 * two-second countdown. getAppVersion stores update info in DataServer and, when it completes or
 * fails, calls getAdvice, which keeps the first advert. That calls getUserStatus, which stores
 * account fields and starts countDownTimer. Each step moves on from both its completion and its
 * error callback, so a failed request still reaches navigation. onFinish opens ADFlash_A if an
 * advert image was found, otherwise LoginActivity or MainActivity depending on the stored token.
 * onDestroy disposes the requests and cancels the timer.
 */
package com.jaltelio.company_client.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import com.gyf.immersionbar.ImmersionBar
import com.jaltelio.common_library.utils.AppUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.UserStatusModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SplashActivity : BaseActivity() {

    /**
     * Holds getAppVersion's request and is then reassigned to getAdvice's request, which starts
     * only after the version request has ended; onDestroy disposes whichever request is current.
     */
    private var versionSubscribe: Disposable? = null
    private var statusSubscribe :Disposable? = null

    /**
     * Filled from the first advert in getAdvice; it stays empty when there is no advert or the
     * request fails, and onFinish uses that emptiness to skip the advert screen.
     */
    var splashImg:String = ""
    var bannerJumpUrl:String = ""
    var jumpType:String = ""

    /**
     * Runs for 2000 ms with 1000 ms ticks, but only onFinish acts; it is started only from
     * getUserStatus's callbacks.
     */
    private val countDownTimer = object : CountDownTimer(2000, 1000) {
        override fun onFinish() {
            if (splashImg.isNotEmpty()){
                // The advert screen receives the image and its jump fields under these three extra
                // keys; no token check is made on this path.
                startActivity(Intent(this@SplashActivity,ADFlash_A::class.java).putExtra("Splash_Img",splashImg).putExtra("bannerJumpUrl",bannerJumpUrl).putExtra("jumpType",jumpType))
                finish()
            }
            else{
                // An empty or null token sends the user to login; any other token goes straight to
                // MainActivity.
                if (TextUtils.isEmpty(DataServer.mUserToken)) {
                    forward(LoginActivity::class.java)
                    finish()
                } else {
                    forward(MainActivity::class.java)
                    finish()
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).reset().init()
        setContentView(R.layout.activity_splash)
        initView()
    }


    private fun initView() {
        // Starts the request chain; every later step, including the countdown, is triggered from
        // callbacks.
        getAppVersion()
    }
    /**
     * The countdown starts when this request completes or fails, so a status error never blocks
     * startup.
     */
    private fun getUserStatus() {
        statusSubscribe = RetrofitManager.apiHelper.getUserStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    showUserStatus(it)
                },
                {
                    it.printStackTrace()
                    countDownTimer.start()
                },
                {
                    countDownTimer.start()
                }
            )
    }
    private fun getAppVersion() {
        versionSubscribe = RetrofitManager.apiHelper.getNetVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A response with success false leaves the DataServer update fields as they
                    // were.
                    if (it.success) {
                        val versionCode = AppUtils.getVersionCode(this)
                        // For example, installed version 12 against server version 13 marks an
                        // update as needed, while 13 against 13 clears mNeedUpdate; the update is
                        // forced only when isForce is exactly 1.
                        if (versionCode < it.data.version) {
                            DataServer.mNeedUpdate = true
                            DataServer.mUpdateUrl = it.data.apkUrl
                            DataServer.mUpdateContent = it.data.content
                            DataServer.mUpdateVersion = it.data.version.toString()
                            DataServer.mUpdateForce = it.data.isForce == 1
                        } else {
                            DataServer.mNeedUpdate = false
                        }
                    }
                },
                {
                    it.printStackTrace()
                    getAdvice()
                },
                {
                    getAdvice()
                }
            )
    }


    private fun showUserStatus(statusModel: UserStatusModel) {
        // Fields are copied only on success, otherwise the DataServer values stay unchanged;
        // starting the countdown is left to getUserStatus's completion callback.
        if (statusModel.success) {
            DataServer.mIsRecorded = statusModel.data.isRecord
            DataServer.mUserType = statusModel.data.enterpriseType
            DataServer.mAffairsEnable = statusModel.data.enable
            DataServer.mUserCityCode = statusModel.data.districtFullSpell
            DataServer.mUserAreaCode = statusModel.data.code

            // Accounts in areas 4117 and 4103 are treated as special users
            DataServer.mSpecialUser = (DataServer.mUserAreaCode.startsWith("4117") || DataServer.mUserAreaCode.startsWith("4103"))

        }
    }

    private fun getAdvice(){
        val state=HashMap<String,String>()
        state.put("appType","1")
        state.put("state","1")
        versionSubscribe = RetrofitManager.apiHelperAdvice.getAdvice(state)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.success){

                        // Only the first advert is used, and an empty list leaves the three fields
                        // empty.
                        if (it.data.isNotEmpty()){
                            splashImg=it.data.get(0).bannerUrl
                            bannerJumpUrl=it.data.get(0).bannerJumpUrl
                            jumpType=it.data.get(0).jumpType
                        }
                    }
                },
                {
                    it.printStackTrace()
                    // An advert error goes on without the advert, as an empty list does.
                    getUserStatus()
                },
                {
                    getUserStatus()
                }
            )


    }


    override fun onDestroy() {
        versionSubscribe?.dispose()
        statusSubscribe?.dispose()
        // Cancelling stops onFinish from opening a screen after this activity is destroyed.
        countDownTimer.cancel()
        Log.i("onDestroy","1")

        super.onDestroy()
    }
}
