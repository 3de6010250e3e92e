/*
 * Wraps one iFlytek text-to-speech synthesizer. init registers the SDK, creates the synthesizer
 * and applies a fixed cloud-engine voice configuration. speak runs init on its first call and then
 * starts speaking, and stop halts playback. The synthesizer is held in one nullable field, so each
 * call to it is skipped while that field is null.
 */
package com.jaltelio.company_client.utils

import android.os.Environment
import android.util.Log
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility
import com.iflytek.cloud.msc.util.log.DebugLog
import com.jaltelio.company_client.MyApplication

object SpeechUtil {

    /**
     * This stays null until init runs. If createSynthesizer returns null, it stays null and every
     * speak call runs init again.
     */
    private var mSynthesizer: SpeechSynthesizer? = null
    
    
    private val initListener = InitListener { code ->
        Log.d("init speech code:", code.toString())
    }

    fun init() {
        // This must come before createSynthesizer, which needs the SDK already registered with
        // this appid string.
        SpeechUtility.createUtility(MyApplication.context, "appid=YOUR_APP_ID")

        DebugLog.setShowLog(true)

        // Calling init again replaces the held synthesizer with a new one and reapplies every
        // parameter below.
        mSynthesizer = SpeechSynthesizer.createSynthesizer(MyApplication.context, initListener)

        /**
         * 参数字段键名
         */
        mSynthesizer?.setParameter(SpeechConstant.PARAMS, null)


        /**
         * 设置发音人
         */
        mSynthesizer?.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan")

        /**
         * 设置语速
         */
        mSynthesizer?.setParameter(SpeechConstant.SPEED, "50")


        /**
         * 设置音调
         */
        mSynthesizer?.setParameter(SpeechConstant.PITCH, "50")

        /**
         * 设置音量
         */
        mSynthesizer?.setParameter(SpeechConstant.VOLUME, "80")

        /**
         * 引擎设置
         */
        mSynthesizer?.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)

        /**
         * 设置播放器音频流类型
         * STREAM_MUSIC = 3;  STREAM_ALARM = 4;  STREAM_NOTIFICATION = 5;
         */
        mSynthesizer?.setParameter(SpeechConstant.STREAM_TYPE, "3")

        /**
         * 是否请求音频焦点
         */
        mSynthesizer?.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "false")

        /**
         * 设置音频格式
         */
        mSynthesizer?.setParameter(SpeechConstant.AUDIO_FORMAT, "pcm")

        /**
         * 设置audio文件保存路径
         */
        mSynthesizer?.setParameter(SpeechConstant.TTS_AUDIO_PATH,
                Environment.getExternalStorageDirectory().toString() + "/msc/tts.pcm")
    }


    /**
     * Both branches start speaking the same way; the first only runs init beforehand. The logged
     * value is the SDK's return code, or the text "null" when no synthesizer exists.
     */
    fun speak(msg: String?) {
        if (mSynthesizer == null) {
            init()
            Log.d("speech code:", mSynthesizer?.startSpeaking(msg, null).toString())
        }else {
            Log.d("speech code:", mSynthesizer?.startSpeaking(msg, null).toString())
        }
    }


    /**
     * Does nothing before init has created a synthesizer.
     */
    fun stop() {
        mSynthesizer?.stopSpeaking()
    }
}
