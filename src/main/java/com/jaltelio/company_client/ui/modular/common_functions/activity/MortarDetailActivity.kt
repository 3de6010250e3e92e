/*
 * Shows the details of one mortar tank, found by the "id" intent extra, and lets the user navigate
 * to it, move it to another site or open its remote settings. onCreate wires up the click
 * listeners, prepares a one-shot location client and requests the detail. The response fills the
 * text views and caches the site id, state, device number, capacity and coordinates in fields. It
 * also draws a discharge or a charge bar chart, chosen by a radio group. Moving the tank and
 * remote settings are offered only when the cached state is 1; a picked site is sent together with
 * the cached current site id, and on success an event is posted and the screen closes.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.amap.api.navi.AmapPageType
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.MyApplication
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.MortarEvent
import com.jaltelio.company_client.data.model.CommonModel
import com.jaltelio.company_client.data.model.MortarDetailModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.dialog.MorDetailSettingView
import com.jaltelio.company_client.ui.dialog.MortarSitePickView
import com.jaltelio.company_client.utils.ChartUtils
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import java.util.ArrayList
import java.util.HashMap

class MortarDetailActivity:BaseActivity() ,View.OnClickListener{
    /**
     * Start point for navigation: it stays null until the location listener gets a fix with error
     * code 0, and is then passed as it is to showNavigation.
     */
    private var startLoc:LatLng? = null
    /**
     * Read lazily from the launching intent; -1 means no id was passed, and getDetail then sends
     * no request.
     */
    private val mortarId:Int by lazy { intent.getIntExtra("id",-1) }
    /**
     * Replaced from a successful detail response and sent as nowSiteIds when the tank is moved;
     * -100 remains until that response arrives.
     */
    private var oldSiteId = -100  //目前绑定工地id
    private var mDeviceNo = ""
    private var mRemainCapacity = ""
    /**
     * Drives showChangeSite and showRemoteSetting; any value other than 1, 2 or 3, including the
     * initial 0, makes both do nothing.
     */
    private var mState = 0 //1在线  2离线  3欠费停机
    /**
     * Kept as strings from the response; navigation parses them and treats an empty string or 0.0
     * as no coordinates.
     */
    private var mLatitude = ""
    private var mLongitude = ""
    /**
     * Set by the site pick dialog callback, then read by inAndOutBuilding and, after success, by
     * showInAndOutResult.
     */
    private var newId = ""
    private var newName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mortar_detail)
        initDefaultShowView()
    }

    private fun initDefaultShowView() {
        findViewById<TextView>(R.id.tv_title).text = "砂浆罐详情"
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn).setOnClickListener(this)
        findViewById<Button>(R.id.btn_new).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_navi).setOnClickListener(this)
        initLocation()
        getDetail()
    }

    //定位客户端
    private var locationClient: AMapLocationClient? = null

    /**
     * Built on the application context with isOnceLocation, so it delivers a single fix; the
     * client is released in onDestroy.
     */
    private fun initLocation() {
        locationClient = AMapLocationClient(MyApplication.context)
        //设置定位回调监听
        locationClient!!.setLocationListener { location ->
            if (location != null && location.errorCode == 0) {
                val lat = location.latitude
                val lon = location.longitude
                startLoc = LatLng(lat, lon)
            }
        }
        val option = AMapLocationClientOption()
        option.isOnceLocation = true
        locationClient!!.setLocationOption(option)
    }

    /**
     * The request runs on the io scheduler and the result is handled on the main thread, because
     * showMortarDetail touches views. The subscription is registered through addDisposables.
     * Errors are only printed, so the cached fields keep their defaults.
     */
    private fun getDetail(){
        if (mortarId==-1)return
        addDisposables(RetrofitManager.apiHelper.getMortarDetail(mortarId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data:MortarDetailModel ->
                showMortarDetail(data)
            },{throwable ->
                throwable.printStackTrace()
            }))
    }

    override fun onClick(v: View?) {
        // When ViewUtil.isFastClick reports a rapid repeat, the tap is dropped before any action
        // runs.
        if (ViewUtil.isFastClick())return
        when(v?.id){
            R.id.tv_back->{
                onBackPressed()
            }
            R.id.btn->{
                showChangeSite()
            }
            R.id.btn_navi->{
                navigation()
            }
            R.id.btn_new->{
                showRemoteSetting()
            }
        }
    }

    private fun navigation(){
        // Checked in two stages: empty strings return here before parsing, and parse failures are
        // caught below. For example, a latitude of "0" and a longitude of "113.2" parse to 0.0 and
        // 113.2, and the 0.0 shows the same tip.
        if (mLatitude.isEmpty()|| mLongitude.isEmpty()){
            showTip("暂无GPS坐标，无法导航")
            return
        }
        try {
            if (mLatitude.toDouble()==0.0 || mLongitude.toDouble()==0.0){
                showTip("暂无GPS坐标，无法导航")
                return
            }
            val end = LatLng(mLatitude.toDouble(), mLongitude.toDouble())
            // startLoc may still be null here if no location fix has arrived yet.
            showNavigation(startLoc, end)
        }catch (e:Exception){
            e.printStackTrace()
        }


    }
    private fun showChangeSite(){
        when(mState){
            1->{showSitePick()}
            2->{ showTip("该砂浆罐当前为离线状态，无法进行进出工地")}
            3->{ showTip("该砂浆罐当前为欠费状态，无法进行进出工地")}
        }
    }

    private fun showMortarDetail(model:MortarDetailModel){
        // The cached fields and text views are updated only on success; otherwise the server
        // message is shown as a toast.
        if (model.isSuccess){

            findViewById<TextView>(R.id.tv_id).text = model.data.mortarNo
            findViewById<TextView>(R.id.tv_address).text = model.data.address
            findViewById<TextView>(R.id.tv_rl).text = model.data.maxCapacity
            findViewById<TextView>(R.id.tv_yl).text = model.data.remainCapacity
            findViewById<TextView>(R.id.tv_szgd).text = model.data.siteName
            findViewById<TextView>(R.id.tv_rwsj).text = model.data.netTime
            findViewById<TextView>(R.id.tv_fwqx).text = model.data.serviceEndDate

            oldSiteId = model.data.siteId
            mState = model.data.state
            mDeviceNo = model.data.deviceNo
            mRemainCapacity = model.data.remainCapacity
            mLatitude = model.data.latitude
            mLongitude = model.data.longitude

        }else{
            toast(model.msg)
        }
        // The first view matches the discharge tab and uses usageAmount. A null or empty list
        // shows the hint text and hides both charts.
        val usageAmount = model.data.usageAmount
        if (usageAmount == null || usageAmount.isEmpty()){
            findViewById<TextView>(R.id.tv_desc)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_desc).text = "该砂浆罐未绑定工地,暂无出料数据"
            findViewById<BarChart>(R.id.mortar_bar_chart)?.visibility = View.GONE
            findViewById<BarChart>(R.id.mortar_bar_chart2)?.visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_desc)?.visibility = View.GONE
            findViewById<BarChart>(R.id.mortar_bar_chart)?.visibility = View.VISIBLE
            findViewById<BarChart>(R.id.mortar_bar_chart2)?.visibility = View.GONE
            showMortarBarData(model.data.usageAmount)
        }


        // The listener captures this model, so switching tabs redraws from the last response
        // without a new request. The rb_jin tab uses chargeAmount and the second chart, and only
        // one chart is visible at a time.
        findViewById<RadioGroup>(R.id.rbGroup).setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.rb_chu->{
                    val usageAmount = model.data.usageAmount
                    if (usageAmount == null || usageAmount.isEmpty()){
                        findViewById<TextView>(R.id.tv_desc)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_desc).text = "该砂浆罐未绑定工地,暂无出料数据"
                        findViewById<BarChart>(R.id.mortar_bar_chart)?.visibility = View.GONE
                        findViewById<BarChart>(R.id.mortar_bar_chart2)?.visibility = View.GONE
                    }else{
                        findViewById<TextView>(R.id.tv_desc)?.visibility = View.GONE
                        findViewById<BarChart>(R.id.mortar_bar_chart)?.visibility = View.VISIBLE
                        findViewById<BarChart>(R.id.mortar_bar_chart2)?.visibility = View.GONE
                        showMortarBarData(model.data.usageAmount)
                    }
                }
                R.id.rb_jin->{
                    val chargeAmount = model.data.chargeAmount
                    if (chargeAmount == null || chargeAmount.isEmpty()){
                        findViewById<TextView>(R.id.tv_desc)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_desc).text = "该砂浆罐未绑定工地,暂无进料数据"
                        findViewById<BarChart>(R.id.mortar_bar_chart)?.visibility = View.GONE
                        findViewById<BarChart>(R.id.mortar_bar_chart2)?.visibility = View.GONE
                    }else{
                        findViewById<TextView>(R.id.tv_desc)?.visibility = View.GONE
                        findViewById<BarChart>(R.id.mortar_bar_chart)?.visibility = View.GONE
                        findViewById<BarChart>(R.id.mortar_bar_chart2)?.visibility = View.VISIBLE
                        showMortarBarData2(model.data.chargeAmount)
                    }
                }
            }
        }
    }

    /**
     * Both points are wrapped in Poi objects with empty strings. The page opens in driving mode on
     * the navigation page, with built-in voice and multiple-route mode turned on.
     */
    private fun showNavigation(start: LatLng?, end: LatLng) {
        val sPoi = Poi("", start, "")
        val ePoi = Poi("", end, "")
        val params =
            AmapNaviParams(sPoi, null, ePoi, AmapNaviType.DRIVER, AmapPageType.NAVI)
        params.setUseInnerVoice(true)
        params.isMultipleRouteNaviMode = true
        AmapNaviPage.getInstance()
            .showRouteActivity(MyApplication.context, params, null)
    }

    /**
     * Each item becomes one bar at x equal to its index, with its value converted by toFloat. For
     * example, values 3 and 5 give bars at (0, 3) and (1, 5), and the item names become the axis
     * labels in the same order.
     */
    private fun showMortarBarData(usageAmount:List<MortarDetailModel.DataBean.UsageAmountBean>){
        val labels = Array(usageAmount.size) { "" }
        val entries: MutableList<BarEntry> = ArrayList()
        for (i in usageAmount.indices){
            entries.add(BarEntry(i*1.0f,usageAmount[i].value.toFloat()))
            labels[i] = usageAmount[i].name
        }
        val set1 = BarDataSet(entries, "近一周出料情况")
        val data = BarData(set1)
        set1.setGradientColor(Color.parseColor("#01E2BB"),Color.parseColor("#53C7FA"))
        // The colour lines below read the data that was set on the chart, so they come after
        // ChartUtils.initBarChart.
        ChartUtils.initBarChart(findViewById(R.id.mortar_bar_chart), labels, data, false, false)
        findViewById<BarChart>(R.id.mortar_bar_chart).data.setValueTextColor(Color.parseColor("#040D2E"))
        findViewById<BarChart>(R.id.mortar_bar_chart).xAxis.textColor = Color.parseColor("#040D2E")
        findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#040D2E"))
    }

    /**
     * Same construction as showMortarBarData, but for charge data, drawn into the second chart
     * with its own legend text.
     */
    private fun showMortarBarData2(chargeAmount:List<MortarDetailModel.DataBean.ChargeAmountBean>){
        val labels = Array(chargeAmount.size) { "" }
        val entries: MutableList<BarEntry> = ArrayList()
        for (i in chargeAmount.indices){
            entries.add(BarEntry(i*1.0f,chargeAmount[i].value.toFloat()))
            labels[i] = chargeAmount[i].name
        }
        val set1 = BarDataSet(entries, "近一周进料情况")
        val data = BarData(set1)
        set1.setGradientColor(Color.parseColor("#01E2BB"),Color.parseColor("#53C7FA"))
        ChartUtils.initBarChart(findViewById(R.id.mortar_bar_chart2), labels, data, false, false)
        findViewById<BarChart>(R.id.mortar_bar_chart2).data.setValueTextColor(Color.parseColor("#040D2E"))
        findViewById<BarChart>(R.id.mortar_bar_chart2).xAxis.textColor = Color.parseColor("#040D2E")
        findViewById<TextView>(R.id.tv_unit).setTextColor(Color.parseColor("#040D2E"))

    }


    /**
     * On success it posts a MortarEvent with the tank id, the new site id converted to Int and the
     * new site name, so EventBus subscribers learn of the move. It then shows a tip and closes the
     * screen.
     */
    private fun showInAndOutResult(commonModel: CommonModel){
        if (commonModel.isSuccess){
            EventBus.getDefault().post(MortarEvent(mortarId,newId.toInt(),newName))
            showTip("砂浆罐进出场操作成功")
            finish()
        }else{
            toast(commonModel.msg)
        }
    }

    /**
     * Only state 1 opens MorDetailSettingView, with the cached device number and remaining
     * capacity; states 2 and 3 show why the setting is blocked.
     */
    private fun showRemoteSetting(){
        when(mState){
            1->{
                MorDetailSettingView(mDeviceNo,mRemainCapacity,0).show(supportFragmentManager,"setting")
            }
            2->{showTip("该砂浆罐当前为离线状态，无法进行远程设置")}
            3->{showTip("该砂浆罐当前为欠费状态，无法进行远程设置")}
        }
    }

    private fun showTip(tip:String){
        DialogUtil.showTipDialog(this, tip,"确定",null)
    }

    /**
     * The confirm callback stores the chosen id and name and submits the move right away, with no
     * further step.
     */
    private fun showSitePick() {
        val dialog =
            MortarSitePickView(0)
        dialog.setResultCallBack(object : MortarSitePickView.ResultCallBack {
            override fun onResultSure(id: String, name: String) {
                newId = id
                newName = name
                inAndOutBuilding()
            }
        })
        dialog.show(supportFragmentManager, "site")
    }

    /**
     * Sends the cached current site id, the tank id and the chosen site id as string form fields.
     * An empty newId stops with a tip before any request is made, and request errors are only
     * printed.
     */
    private fun inAndOutBuilding(){
        val params = HashMap<String,String>()
        params["nowSiteIds"] = oldSiteId.toString()
        params["mortarPotIds"] = mortarId.toString()
        if (newId.isEmpty()){
            showTip("请选择要进出的工地")
            return
        }
        params["newSiteId"] = newId

       addDisposables( RetrofitManager.apiHelper.inAndOutBuilding(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({data:CommonModel ->
                showInAndOutResult(data)
            },{throwable ->
                throwable.printStackTrace()
            }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location client created in initLocation; the safe call covers the case
        // where it was never created.
        locationClient?.onDestroy()
    }
}
