/*
 * Receives JPush callbacks, logs registration, command, connection and notification-open events,
 * and turns custom messages into app actions. A custom message is dropped unless
 * DataServer.mUserToken is non-empty. Otherwise its extra JSON yields a type, params and report.
 * Alarm types are posted as AlarmMessageEvent, and voice types may be spoken through SpeechUtil or
 * posted as NoticeEvent. Per-type switches in DataServer then decide whether a system notification
 * is built, which opens MainActivity with title, content, type and params as extras.
 */
package com.jaltelio.company_client.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log

import androidx.core.app.NotificationCompat

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.event.AlarmMessageEvent
import com.jaltelio.company_client.data.model.event.NoticeEvent
import com.jaltelio.company_client.ui.activity.MainActivity
import com.jaltelio.company_client.utils.SpeechUtil

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class MyReceiver : JPushMessageReceiver() {

    private val TAG = "PushMessageReceiver"


    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)

        Log.e(TAG, "[onRegister] 注册成功$registrationId")

    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        super.onCommandResult(context, cmdMessage)
        Log.e(TAG, "[onRegister] 注册失败$cmdMessage")

    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        super.onConnected(context, isConnected)

        Log.e(TAG, "[onConnected] 连接成功$isConnected")

    }

    /**
     * Only custom messages go on to processCustomMessage; the other callbacks just call super and
     * log.
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        super.onMessage(context, customMessage)
        Log.e(TAG, "[onMessage] $customMessage")

        processCustomMessage(context, customMessage)
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        Log.e(TAG, "[onNotifyMessageOpened] $message")
    }

    private fun processCustomMessage(context: Context, customMessage: CustomMessage) {
        // With no token nothing is parsed, posted, spoken or shown.
        if (DataServer.mUserToken.isEmpty()) {
            return
        }

        var title = customMessage.title // 标题
        var content = customMessage.message // 消息内容

        var jPushExtra = customMessage.extra

        // type stays "-1" when the extra is empty, is not valid JSON, is an empty object or lacks
        // a "type" key; "-1" matches no alarm entry and falls to else, so nothing is shown.
        var type = "-1" // 定义默认
        var params = ""
        var report = ""
        if (jPushExtra.isNotEmpty()) {
            type = try {
                val jObj = JSONObject(jPushExtra)
                if (jObj.length() > 0) jObj.getString("type") else "-1"
            } catch (e: JSONException) {
                e.printStackTrace()
                "-1"
            }

            // Each key is parsed in its own try so a missing key resets only that value: for
            // {"type":"25","report":"x"} getString("params") throws, giving type "25", params ""
            // and report "x".
            params = try {
                val jObj = JSONObject(jPushExtra)
                if (jObj.length() > 0) jObj.getString("params") else ""
            } catch (e: JSONException) {
                e.printStackTrace()
                ""
            }

            try {
                val jObj = JSONObject(jPushExtra)
                if (jObj.length() > 0) {
                    // report keeps its "" default when absent, which types 25 and 26 check before
                    // speaking.
                    report = jObj.getString("report")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /** 报警消息(1-4,8,20,21,24,30) */
        val alarmList = arrayListOf("1", "2", "3", "4", "8", "20", "21", "24", "30")
        // The event is posted whatever the switches say; types 2, 20 and 21 post it but have no
        // branch below, so they reach else and never show a notification.
        if (alarmList.contains(type)) {
            EventBus.getDefault().post(AlarmMessageEvent(type))
        }

        // Types 1, 3, 4, 8, 24 and 30 show a notification only when their DataServer switch is on,
        // while 5, 6, 7 and 28 always do; type "1" with mSwitchOverSpeed false still posts its
        // alarm event but shows nothing.
        val isShowNotification = when (type) { // 实时推送
        /** 车辆超速报警 */
            "1" -> DataServer.mSwitchOverSpeed
        /** 洒水 喷撒 */
            "3" -> DataServer.mSwitchSprinkling
        /** 偏移报警 */
            "4" -> DataServer.mSwitchDeviate
            /** 平台主动下单 */
            "5" -> true

            /** 平台预下单 */
            "6" -> true

            /** 平台常规作业通知 */
            "7" -> true

            /** 非法卸载报警 */
            "8" -> DataServer.mSwitchIllegalUnloading

        /** 车辆离线报警 */
            "24" -> DataServer.mSwitchOffline
        /** ADAS预警 */
            "30" -> DataServer.mSwitchAdas

        //---------------------------- Start 语音播报 ----------------------------------------------
        /** 语音播报 - 行驶语音播报 */
            "25" -> if (DataServer.mSwitchMessage) {
                // With mSwitchMessage on, the notification is shown even when report is empty;
                // only the speech is skipped.
                if (report.isNotEmpty()) {
                    Log.d(TAG, report)
                    SpeechUtil.speak(report)
                }
                true
            } else false

        /** 语音播报 - 作业语音播报 */
            "26" -> if (DataServer.mSwitchMessage) {
                if (report.isNotEmpty()) {
                    Log.d(TAG, report)
                    SpeechUtil.speak(report)
                }
                true
            } else false
        /** 语音播报 - 报警语音播报 */
            "27" -> if (DataServer.mSwitchMessage) {
                // Type 27 speaks nothing here; it hands params and the raw message body to
                // NoticeEvent subscribers.
                EventBus.getDefault().post(NoticeEvent(params, customMessage.message))
                true
            } else false

        "28" -> true    // 其他类型（语音播报）

        //---------------------------- End 语音播报 -----------------------------------------------
            else -> false
        }
        /** 推送消息是否显示 */
        if (isShowNotification) {
            showNotification(context, title, content, type, params)
        }
    }


    /**
     *  通知
     */
    private fun showNotification(context: Context, title: String?, content: String?, type: String, params: String) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("content", content)
        intent.putExtra("type", type)
        intent.putExtra("params", params)
        // NEW_TASK is required to start an activity from a receiver's non-activity context, and
        // CLEAR_TASK drops any existing task so MainActivity starts fresh.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = getDefaultIntent(context, Notification.FLAG_AUTO_CANCEL, intent)
        // The channel id is the package name, so every push notification shares one
        // high-importance channel named after the app.
        val channelId = context.packageName
        val channelName = context.getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val style = NotificationCompat.BigTextStyle()
        style.setBigContentTitle(title)
        style.bigText(content)
        val notification: Notification
        // Channels exist only from Android O; older versions use the channel-less builder, where
        // priority and defaults carry the alert level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationManager.createNotificationChannel(notificationChannel)
            notification = NotificationCompat.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setStyle(style)
                    .setSmallIcon(R.mipmap.ic_launcher) // 必须
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)    // 声音 - 灯光 - 震动
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build()
        } else {
            notification = NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher) // 必须
                    .setStyle(style)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)    // 声音 - 灯光 - 震动
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build()
        }
        // The id is the current uptime cut to Int, so each notification normally gets a new id and
        // stacks instead of replacing the previous one.
        notificationManager.notify(SystemClock.uptimeMillis().toInt(), notification)
    }

    private fun getDefaultIntent(context: Context, flags: Int, intent: Intent): PendingIntent {
        // PendingIntents are matched by request code and intent but not extras, so a fresh request
        // code keeps one notification's extras from being reused for another.
        return PendingIntent.getActivity(context, SystemClock.uptimeMillis().toInt(), intent, flags)
    }
}
