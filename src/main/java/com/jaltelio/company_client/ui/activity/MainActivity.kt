/*
 * Hosts four tab fragments in one container, showing one and hiding the rest, and records the
 * chosen tab in DataServer.currentIndex. On create it adds every fragment hidden, selects the
 * first tab, asks the presenter for the latest version and fetches the unread counts. It then
 * opens any screen named by the launch intent's push extras. Counts are fetched again whenever an
 * UnReadMessageEvent or NoticeEvent arrives; each fetch stores them in DataServer, badges the
 * message tab and posts NeedUpdateUnReadMessageEvent for other listeners. Version results fill the
 * DataServer update fields.
 */
package com.jaltelio.company_client.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.jaltelio.common_library.utils.AppUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.bean.NetVersionModel
import com.jaltelio.company_client.data.model.event.NeedUpdateUnReadMessageEvent
import com.jaltelio.company_client.data.model.event.NoticeEvent
import com.jaltelio.company_client.data.model.event.UnReadMessageEvent
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.fragment.HomeFragment
import com.jaltelio.company_client.ui.fragment.MessageFragment
import com.jaltelio.company_client.ui.fragment.MonitorFragment
import com.jaltelio.company_client.ui.fragment.PersonFragment
import com.jaltelio.company_client.ui.modular.common_functions.activity.AlarmActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.NoticeDetailActivity
import com.jaltelio.company_client.ui.modular.common_functions.presenter.MainPresenter
import com.jaltelio.company_client.ui.modular.order_scheduling.activity.OrderActivity
import com.jaltelio.company_client.ui.modular.order_scheduling.activity.OrderDetailActivity
import com.jaltelio.company_client.ui.modular.order_scheduling.activity.TaskDetailActivity
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import q.rorbin.badgeview.QBadgeView

/**
 * The tab host every start path leads to: home, monitor (index 1, which MonitorFragment's polling
 * checks through DataServer.currentIndex), messages and the person centre. It keeps the unread
 * counts, checks for a new version and opens the screen of a tapped push notification.
 */
class MainActivity : BaseActivity(), Contract.MainView {

    /**
     * Created on first use in onCreate, which attaches this activity as its view; onDestroy
     * detaches it.
     */
    private val presenter by lazy { MainPresenter() }

    /**
     * Kept in the same order as tabs, since selectTab pairs a tab and a fragment by index. The
     * list is built once, so each tab always shows the same instance.
     */
    private val fragments: List<Fragment> by lazy { listOf(HomeFragment(), MonitorFragment(), MessageFragment(), PersonFragment()) }

    private val tabs: List<TextView> by lazy { listOf(tabHome, tabMonitor, tabMessage, tabPerson) }

    /**
     * Lazy, so the badge view is created and bound to the message tab on the first count update.
     */
    private val messageBadge by lazy { QBadgeView(this).bindTarget(tabMessage) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Needed for the two onEventReceive handlers, and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        presenter.attachView(this)
        val transaction = supportFragmentManager.beginTransaction()
        // Each fragment is added and hidden in one transaction, so nothing shows until selectTab
        // picks one.
        fragments.forEach { transaction.add(R.id.flContent, it).hide(it) }
        // commitNow applies the adds at once, before selectTab queues its show and hide.
        transaction.commitNow()
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
        selectTab(0)
        presenter.getNetVersion()
        getUnReadCount()
        // A cold start from a notification brings the push extras on this launch intent. A plain
        // launch has no type and opens nothing.
        openPushTarget(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An activity that is already running receives a later notification here. The new intent
        // is passed in directly, while getIntent still returns the old one.
        openPushTarget(intent)
    }

    private fun selectTab(index: Int) {
        // Set before the transaction, so code polling currentIndex sees the new tab at once.
        DataServer.currentIndex = index
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment -> if (i == index) transaction.show(fragment) else transaction.hide(fragment) }
        transaction.commit()
        tabs.forEachIndexed { i, tab ->
            tab.setTextColor(ContextCompat.getColor(this, if (i == index) R.color.colorBlue else R.color.colorBlack4))
        }
    }

    /** Unread messages and announcements; the message tab shows the first, the home tab the second. */
    private fun getUnReadCount() {
        addDisposables(RetrofitManager.apiOrderHelper.getMsgUnreadCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any other code keeps the old counts and badge, and a failed request is only
                // printed.
                if (it.code == 1) {
                    DataServer.mUnReadMessageCount = it.data.unReadMessageCount
                    DataServer.mUnReadNoticeCount = it.data.unReadNoticeCount
                    messageBadge.setBadgeNumber(DataServer.mUnReadMessageCount)
                    // Posted after DataServer is written, so subscribers can read the fresh counts
                    // from it.
                    EventBus.getDefault().post(NeedUpdateUnReadMessageEvent())
                }
            }, { it.printStackTrace() }))
    }

    /** The extras MyReceiver puts on a notification: its type picks the screen, params names the record. */
    private fun openPushTarget(intent: Intent) {
        val params = intent.getStringExtra("params") ?: ""
        // Type "25" with params "A1" opens OrderDetailActivity with orderNo "A1". A null or
        // unlisted type returns before startActivity.
        val target = when (intent.getStringExtra("type")) {
            "1", "3", "4", "8", "24", "30" -> Intent(this, AlarmActivity::class.java)
            "5", "6", "7" -> Intent(this, OrderActivity::class.java).putExtra("state", "")
            "25" -> Intent(this, OrderDetailActivity::class.java).putExtra("orderNo", params)
            "26" -> Intent(this, TaskDetailActivity::class.java).putExtra("taskNo", params)
            "27" -> Intent(this, NoticeDetailActivity::class.java).putExtra("id", params)
            else -> return
        }
        startActivity(target)
    }

    /**
     * Each event fetches both counts from the server again instead of adjusting them locally.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceive(event: UnReadMessageEvent) {
        getUnReadCount()
    }

    /** A pushed announcement: the counts change. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceive(event: NoticeEvent) {
        getUnReadCount()
    }

    override fun showNetVersion(netVersionModel: NetVersionModel) {
        dismissLoading()
        // A reply with success false leaves every update field, mNeedUpdate included, as it was.
        if (netVersionModel.success) {
            // Same rule as the splash: the update fields are written only for a newer version.
            if (AppUtils.getVersionCode(this) < netVersionModel.data.version) {
                DataServer.mNeedUpdate = true
                DataServer.mUpdateUrl = netVersionModel.data.apkUrl
                DataServer.mUpdateContent = netVersionModel.data.content
                DataServer.mUpdateVersion = netVersionModel.data.version.toString()
                // Only isForce 1 makes the update forced.
                DataServer.mUpdateForce = netVersionModel.data.isForce == 1
            } else {
                // Only the flag is reset; any URL, content and version written earlier stay in
                // DataServer.
                DataServer.mNeedUpdate = false
            }
        }
    }

    /**
     * Errors just close the loading dialog, and nothing is shown to the user.
     */
    override fun showError(msg: String, errorCode: Int) {
        dismissLoading()
    }

    override fun showLoading() {
        loadingDialog.show()
    }

    override fun dismissLoading() {
        loadingDialog.dismiss()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        presenter.detachView()
        super.onDestroy()
    }
}
