/*
 * Delivers custom pushes to MyReceiver through JPushInterface and checks what follows: the report
 * is spoken, alarm types are posted on EventBus, and notifications appear depending on the type,
 * its switch and the stored token. The test instance subscribes to EventBus and records each
 * posted type in alarms. Before each test, setUp stores a non-empty token and registers the
 * instance.
 */
package com.jaltelio.company_client.push

import android.app.NotificationManager
import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import com.iflytek.cloud.SpeechSynthesizer
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.event.AlarmMessageEvent
import com.jaltelio.company_client.ui.activity.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushes as the push service hands them to MyReceiver: spoken, posted and shown by their type. */
@RunWith(RobolectricTestRunner::class)
class MyReceiverTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each read lists the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private val alarms = ArrayList<String>()

    @Subscribe
    fun onAlarm(event: AlarmMessageEvent) {
        alarms.add(event.type)
    }

    @Before
    fun setUp() {
        JPushInterface.init(context)
        DataServer.mUserToken = "token"
        EventBus.getDefault().register(this)
    }

    /**
     * Every push has the same title and message; only the extra JSON changes, carrying type,
     * params and report.
     */
    private fun push(extra: String) =
        JPushInterface.deliverCustomMessage(context, MyReceiver(), CustomMessage("车辆报警", "豫A12345 超速", extra))

    @Test
    fun spokenReportAndNotificationThatOpensTheMainScreenWithItsTarget() {
        push("""{"type":"26","params":"RW202612010001","report":"豫A12345 已到达工地"}""")
        // Waits until the synthesizer has spoken the report text before reading the single
        // notification.
        TestLooper.waitUntil { SpeechSynthesizer.getSynthesizer()?.spokenTexts?.contains("豫A12345 已到达工地") == true }
        // Reads the Intent inside the notification's PendingIntent, which is what a tap would
        // start: MainActivity carrying the push's type and params.
        val tap = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("26", tap.getStringExtra("type"))
        assertEquals("RW202612010001", tap.getStringExtra("params"))
    }

    @Test
    fun alarmsArePostedAndShownOnlyWhenTheirSwitchIsOnAndLoggedIn() {
        // Type 1 is pushed with mSwitchOverSpeed off: it is still posted as an event, but no
        // notification appears. Type 4 with mSwitchDeviate on then shows one.
        DataServer.mSwitchOverSpeed = false
        push("""{"type":"1","params":"","report":""}""")
        assertEquals(listOf("1"), alarms)
        assertTrue(notifications.isEmpty())

        DataServer.mSwitchDeviate = true
        push("""{"type":"4","params":"","report":""}""")
        assertEquals(1, notifications.size)

        // With the token emptied, another type 4 push adds neither an event nor a notification:
        // alarms keeps two entries and notifications one.
        DataServer.mUserToken = ""
        push("""{"type":"4","params":"","report":""}""")
        assertEquals(listOf("1", "4"), alarms)
        assertEquals(1, notifications.size)
    }
}
