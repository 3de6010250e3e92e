/*
 * Loads one order's details from the order API and fills a detail screen with them. onCreate sets
 * the layout and calls initView, which reads the intent extras, sets the title and back button,
 * and starts getOrderDetail. That request runs on an IO thread and hands its response to
 * showDetail on the main thread, which writes each field into its view. showDetail also stores the
 * contact phone, and only there do the phone icon and phone text get this activity as click
 * listener, so onClick can dial only after a successful response has been shown. Optional order
 * attributes are shown or hidden row by row, together with their dividers.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.response.OrderInfoModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates

class OrderInfoActivity : BaseActivity(),View.OnClickListener {

    /**
     * The notNull delegate throws IllegalStateException if this is read before initView assigns
     * it. initView sets it to -1 when the intent has no "status" extra.
     */
    private var status:Int by Delegates.notNull()
    /**
     * Starts empty and is filled only when showDetail receives a response with code 1.
     */
    private var orderNo = ""
    /**
     * Number dialled by onClick. showDetail sets it, storing a null contactPhone as "".
     */
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail_inner)

        initView()
    }

    private fun initView() {
        status = intent.getIntExtra("status",-1)
        findViewById<TextView>(R.id.tvTitle).text = "订单信息"
        // A missing "orderNo" extra becomes "", which getOrderDetail treats as nothing to load.
        getOrderDetail(intent.getStringExtra("orderNo") ?: "")

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun getOrderDetail(orderNo:String) {
        // This returns before the dialog is shown, so an empty order number opens no dialog and
        // makes no request. The views keep their layout defaults.
        if (orderNo.isEmpty()) return

        loadingDialog.show()
        // subscribeOn moves the network call to the IO scheduler, and observeOn brings the
        // callbacks back to the main thread. showDetail needs the main thread because it changes
        // views.
        addDisposables(RetrofitManager.apiOrderHelper.getOrderInfo(DataServer.mUserEnterpriseId,orderNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDetail(it)
            },{
                // RxJava calls either onError or onComplete, not both, so the error callback
                // dismisses loadingDialog too.
                it.printStackTrace()
                loadingDialog.dismiss()
                toast("获取订单信息失败")
            },{
                // On success the dialog is dismissed in onComplete, which runs after showDetail
                // has handled the single response.
                loadingDialog.dismiss()
            }))
    }

    private fun showDetail(response: OrderInfoModel) {
        // Only code 1 counts as success. Any other code shows the server message and leaves the
        // views, the stored phone and the click listeners as they were.
        if (response.code != 1) {
            toast(response.message)
            return
        }
        orderNo = response.data.orderNo
        phone = response.data.contactPhone ?:""

        findViewById<TextView>(R.id.tvCreateTime).text = response.data.createTime
        findViewById<TextView>(R.id.tvSchedulingCreateTime).text = response.data.createTime
        findViewById<TextView>(R.id.tvOrderNo).text = response.data.orderNo
        findViewById<TextView>(R.id.tvBuildUnit).text = response.data.buildUnit
        findViewById<TextView>(R.id.tvSiteName).text = response.data.siteName
        findViewById<TextView>(R.id.tvAddress).text = response.data.address
        findViewById<TextView>(R.id.tvConstrucLocation).text = response.data.construcLocation
        findViewById<TextView>(R.id.tvConstrucTime).text = response.data.construcTime
        // The grade gets a "C" prefix, so a grade of "30" shows as "C30".
        findViewById<TextView>(R.id.tvGrade).text = "C"+response.data.grade
        findViewById<TextView>(R.id.tvFieldName).text = "计划方量"
        findViewById<TextView>(R.id.tvOrderCubeCount).text = response.data.orderCubeCount
        // This write replaces the one on the line above, so the field shows the count with its
        // unit. For example, "12" becomes "12m³".
        findViewById<TextView>(R.id.tvOrderCubeCount).text = response.data.orderCubeCount+"m³"
        // The scheduling total reuses the same orderCubeCount, shown without a unit.
        findViewById<TextView>(R.id.tvSchedulingAllCount).text = response.data.orderCubeCount
        findViewById<TextView>(R.id.tvSchedulingCompletedCount).text = response.data.orderDoneCubeCount
        findViewById<TextView>(R.id.tvSlump).text = response.data.slump
        findViewById<TextView>(R.id.tvConstrucType).text = response.data.construcType
        findViewById<TextView>(R.id.tvContact).text = response.data.contact
        findViewById<TextView>(R.id.tvContactPhone).text = response.data.contactPhone ?:""
        findViewById<TextView>(R.id.tvRemark).text = response.data.remark
        // The call icon is only shown when there is a number to call
        if (response.data.contactPhone.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.imgPhone).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.imgPhone).visibility = View.VISIBLE
        }
        // Listeners are attached only here, after phone was assigned above, so a tap dials the
        // number from the response currently on screen.
        findViewById<ImageView>(R.id.imgPhone).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContactPhone).setOnClickListener(this)

        // Most optional attributes below follow one rule. An empty value or the literal "无" hides
        // the row and its divider, and any other value sets the text and makes them visible.
        val specialConcrete = response.data.specialConcrete
        val fibre = response.data.fibre
        val expansive = response.data.expansive
        val imperviousLevel = response.data.imperviousLevel
        val refuseLap = response.data.refuseLap
        val earlyStrength = response.data.earlyStrength
        val otherType = response.data.otherType
        val togeInfor = response.data.togeInfor
        val startInterval = response.data.startInterval

        if (specialConcrete.isEmpty() || ("无"==specialConcrete)){
            findViewById<LinearLayout>(R.id.laySpecialConcrete).visibility = View.GONE
            findViewById<View>(R.id.dividerSpecialConcrete).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvSpecialConcrete).text = specialConcrete
            findViewById<LinearLayout>(R.id.laySpecialConcrete).visibility = View.VISIBLE
            findViewById<View>(R.id.dividerSpecialConcrete).visibility = View.VISIBLE
        }

        if (fibre.isEmpty()||("无"==fibre)){
            findViewById<LinearLayout>(R.id.layFibre).visibility = View.GONE
            findViewById<View>(R.id.dividerFibre).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvFibre).text = fibre
            findViewById<LinearLayout>(R.id.layFibre).visibility = View.VISIBLE
            findViewById<View>(R.id.dividerFibre).visibility = View.VISIBLE
        }

        if (expansive.isEmpty() || ("无"==expansive)){
            findViewById<LinearLayout>(R.id.layExpansive).visibility = View.GONE
            findViewById<View>(R.id.dividerExpansive).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvExpansive).text = expansive
            findViewById<LinearLayout>(R.id.layExpansive).visibility = View.VISIBLE
            findViewById<View>(R.id.dividerExpansive).visibility = View.VISIBLE
        }

        if (imperviousLevel.isEmpty() ||("无"==imperviousLevel)){
            findViewById<LinearLayout>(R.id.layImperviousLevel).visibility = View.GONE
            findViewById<View>(R.id.dividerImperviousLevel).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvImperviousLevel).text = imperviousLevel
            findViewById<TextView>(R.id.tvImperviousLevel).visibility = View.VISIBLE
            findViewById<View>(R.id.dividerImperviousLevel).visibility = View.VISIBLE
        }

        if (refuseLap.isEmpty() ||("无"==refuseLap)){
            findViewById<LinearLayout>(R.id.layRefuseLap).visibility = View.GONE
            findViewById<View>(R.id.dividerRefuseLap).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvRefuseLap).text = refuseLap
            findViewById<LinearLayout>(R.id.layRefuseLap).visibility = View.VISIBLE
            findViewById<View>(R.id.dividerRefuseLap).visibility = View.VISIBLE
        }

        if (earlyStrength.isEmpty() || ("无"==earlyStrength)){
            findViewById<LinearLayout>(R.id.layEarlyStrength).visibility = View.GONE
            findViewById<View>(R.id.dividerEarlyStrength).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvEarlyStrength).text = earlyStrength
            findViewById<LinearLayout>(R.id.layEarlyStrength).visibility = View.VISIBLE
            findViewById<View>(R.id.dividerEarlyStrength).visibility = View.VISIBLE
        }

        if (otherType.isEmpty() ||("无"==otherType)){
            // This row is a RelativeLayout in the layout, so it is looked up with that type,
            // unlike the LinearLayout rows. The type argument must match the layout's view.
            findViewById<RelativeLayout>(R.id.layOtherType).visibility = View.GONE
            findViewById<View>(R.id.dividerOtherType).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvOtherType).text = otherType
            findViewById<RelativeLayout>(R.id.layOtherType).visibility = View.VISIBLE
            findViewById<View>(R.id.dividerOtherType).visibility = View.VISIBLE
        }

        // togeInfor is an integer flag. Exactly 1 shows "需要", and any other value, such as 0,
        // shows "不需要".
        if (togeInfor==1){
            findViewById<TextView>(R.id.tvTogeInfor).text = "需要"
        }else{
            findViewById<TextView>(R.id.tvTogeInfor).text = "不需要"
        }

        if (startInterval.isEmpty()||("无"==startInterval)){
            findViewById<LinearLayout>(R.id.layStartInterval).visibility = View.GONE
            findViewById<View>(R.id.dividerStartInterval).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvStartInterval).text = startInterval
            findViewById<LinearLayout>(R.id.layStartInterval).visibility = View.VISIBLE
            findViewById<View>(R.id.dividerStartInterval).visibility = View.VISIBLE
        }

    }

    override fun onClick(v: View?) {
        // When ViewUtil.isFastClick() reports true, the tap is ignored and callPhone is not
        // reached for it.
        if (ViewUtil.isFastClick()) return
        when(v?.id) {
            // The icon and the number text both dial the same stored phone. Other ids, or a null
            // view, match no branch and do nothing.
            R.id.imgPhone,R.id.tvContactPhone -> callPhone(phone)
        }
    }
}
