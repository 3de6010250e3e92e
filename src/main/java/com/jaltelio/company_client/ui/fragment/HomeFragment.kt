package com.jaltelio.company_client.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.event.AlarmMessageEvent
import com.jaltelio.company_client.data.model.event.NeedUpdateUnReadMessageEvent
import com.jaltelio.company_client.data.model.response.BannerData
import com.jaltelio.company_client.data.model.response.BannerModel
import com.jaltelio.company_client.ui.adapter.ImageAdapter
import com.jaltelio.company_client.ui.base.BaseFragment
import com.jaltelio.company_client.ui.modular.common_functions.activity.AlarmActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.BannerDetailActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.DeviceRepairActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.MortarManageActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.NoticeListActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.PassApprovalActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.RecordApprovalActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.RouteRecordingActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.RoutesManageActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.SiteManageActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.VehiclesManagerActivity
import com.jaltelio.company_client.ui.modular.order_scheduling.activity.OrderActivity
import com.jaltelio.company_client.ui.modular.order_scheduling.activity.TaskActivity
import com.jaltelio.company_client.ui.modular.order_scheduling.activity.TransportPoolActivity
import com.jaltelio.company_client.utils.NotificationUtils
import com.jaltelio.company_client.utils.RetrofitManager
import com.jaltelio.company_client.utils.UpdateAppManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class HomeFragment : BaseFragment(), View.OnClickListener {

    private lateinit var banner: Banner<BannerData, ImageAdapter>
    /**
     * Bound in initView to the notice tile of the current view; null until a view exists.
     */
    private var noticeBadgeView: Badge? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        banner = view.findViewById(R.id.bannerView)
        return view
    }

    override fun initView() {
        // Registered here and unregistered only in onDestroy, so events can arrive while the view
        // is gone; the handlers must not need it then.
        EventBus.getDefault().register(this)
        requireView().findViewById<LinearLayout>(R.id.layOrderList).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layOrderCheck).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layOrderPool).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layOrderTransport).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layManagerVehicle).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layManagerMortar).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layManagerSite).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layManagerRoute).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layFuncPass).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layFuncRepair).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layFuncRecord).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layFuncTrack).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layFuncAlarm).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layFuncNotice).setOnClickListener(this)
        noticeBadgeView = QBadgeView(context).bindTarget(requireView().findViewById(R.id.layFuncNotice)).setGravityOffset(
            5F,
            -2F, true
        )

        getBanner()
        NotificationUtils.setNotification(context)
        showAppUpdate()
        // Pull-to-refresh only reloads the banner; both the success and error paths must call
        // finishRefresh or the spinner keeps running.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener { getBanner() }

        // Restores the alarm dot from shared state, since an alarm event may have arrived before
        // this view was created.
        if (DataServer.mUnReadAlarmMessage) {
            requireView().findViewById<View>(R.id.alarmView).visibility = View.VISIBLE
        }
    }

    private fun showAppUpdate() {
        // The context null check guards the force-unwrap below.
        if (DataServer.mNeedUpdate && context != null) {
            UpdateAppManager.util.showUpdateDialog(
                context!!,
                DataServer.mUpdateContent,
                DataServer.mUpdateForce ,
                DataServer.mUpdateVersion,
                DataServer.mUpdateUrl)
        }
    }

    private fun getBanner() {
        addDisposables(
            RetrofitManager.apiOrderHelper
                .getBanners(DataServer.mUserEnterpriseId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    showBanners(model)
                }, { e ->
                    e.printStackTrace()
                    // Uses requireView, so an error delivered after the view is destroyed throws
                    // unless the disposable was cleared first.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                })
        )
    }

    private fun showBanners(model: BannerModel) {
        // Stops the refresh before checking the code, so a non-1 response still ends the spinner
        // but leaves the old banner in place.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        // Only code 1 replaces the banner content; any other code is ignored silently.
        if (model.code == 1) {
            val adapter = ImageAdapter(model.list.toMutableList())
            banner.setAdapter(adapter)
                .setOnBannerListener(object : OnBannerListener<Any> {
                    override fun OnBannerClick(data: Any?, position: Int) {
                        // The cast assumes every banner item is a BannerData, which holds because
                        // the adapter is built from model.list.
                        var bannerData = data as BannerData
                        var jumpUrl = bannerData.bannerJumpUrl
                        var title = bannerData.title
                        // Banners with an empty jump URL are not clickable.
                        if (jumpUrl.isNotEmpty()) {
                            val intent = Intent(context, BannerDetailActivity::class.java)
                            intent.putExtra("url", jumpUrl)
                            intent.putExtra("title", title)
                            context?.startActivity(intent)
                            // Zero animations suppress the activity transition; forwardWith does
                            // the same.
                            activity?.overridePendingTransition(0, 0)
                        }
                    }

                })
                .addBannerLifecycleObserver(this)
                .setIndicator(RectangleIndicator(context))
        }
    }

    override fun onClick(view: View?) {
        // Drops taps that come too close together, so double-tapping a tile does not open the
        // screen twice.
        if(ViewUtil.isFastClick()){
            return
        }
        when(view?.id){
            // An empty state and "0" both open OrderActivity; the value is read by OrderActivity
            // from the "state" extra.
            R.id.layOrderList -> forwardWith(OrderActivity::class.java, "")
            R.id.layOrderCheck -> forwardWith(OrderActivity::class.java, "0")
            R.id.layOrderPool -> forward(TransportPoolActivity::class.java)
            R.id.layOrderTransport -> forward(TaskActivity::class.java)
            R.id.layManagerVehicle -> forward(VehiclesManagerActivity::class.java)
            R.id.layManagerMortar -> forward(MortarManageActivity::class.java)
            R.id.layManagerSite -> forward(SiteManageActivity::class.java)
            R.id.layManagerRoute -> forward(RoutesManageActivity::class.java)
            R.id.layFuncPass -> forward(PassApprovalActivity::class.java)
            R.id.layFuncRepair -> forward(DeviceRepairActivity::class.java)
            R.id.layFuncRecord -> forward(RecordApprovalActivity::class.java)
            R.id.layFuncTrack -> forward(RouteRecordingActivity::class.java)
            R.id.layFuncAlarm -> {
                // The flag is cleared before navigating so that the dot stays hidden when this
                // view is recreated.
                DataServer.mUnReadAlarmMessage = false
                requireView().findViewById<View>(R.id.alarmView).visibility = View.GONE
                forward(AlarmActivity::class.java)
            }
            R.id.layFuncNotice -> forward(NoticeListActivity::class.java)
        }
    }


    private fun forwardWith(clazz: Class<*>, state: String) {
        val intent = Intent(context, clazz)
        intent.putExtra("state", state)
        startActivity(intent)
        activity?.overridePendingTransition(0,0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceive(message: NeedUpdateUnReadMessageEvent) {
        // Reads the count from DataServer rather than from the event, which carries no data here.
        noticeBadgeView?.setBadgeNumber(DataServer.mUnReadNoticeCount)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceive(event: AlarmMessageEvent) {
        // Sets the shared flag as well as the dot, so the dot survives this view being rebuilt.
        DataServer.mUnReadAlarmMessage = true
        view?.findViewById<View>(R.id.alarmView)?.visibility = View.VISIBLE
    }
    override fun onDestroy() {
        // Unregisters before super.onDestroy so that no events are delivered during teardown.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
