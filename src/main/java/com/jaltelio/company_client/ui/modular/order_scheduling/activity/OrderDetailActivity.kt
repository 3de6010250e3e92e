/*
 * Shows one order, fetched by the "orderNo" intent extra, and switches its sections by the order
 * state returned from the server. When the detail response arrives, showDetail fills the shared
 * fields and may start a second request: contract figures for state 0 or the task list for states
 * 3 and 4. Pull-to-refresh reruns the detail request, and isRefreshing lets finishRefreshing stop
 * the spinner only for refreshes the user started. In state 0 the accept and reject buttons both
 * lead to approve, which reads rejectReason and orderNo from the activity. A successful approval
 * posts an OrderListEvent and closes the screen once the tip dialog is confirmed.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.ExceptionHandler
import com.jaltelio.company_client.data.model.event.OrderListEvent
import com.jaltelio.company_client.data.model.request.QueryTaskListBody
import com.jaltelio.company_client.data.model.response.ContractInfoModel
import com.jaltelio.company_client.data.model.response.OrderInfoModel
import com.jaltelio.company_client.data.model.response.StandardModel
import com.jaltelio.company_client.data.model.response.TaskListData
import com.jaltelio.company_client.data.model.response.TaskListModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.order_scheduling.adapter.TaskAdapter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.greenrobot.eventbus.EventBus

/**
 * Task rows go to onItemClick; the phone views and the review buttons share the one onClick
 * handler.
 */
class OrderDetailActivity : BaseActivity(),OnItemClickListener,View.OnClickListener{

    /**
     * Set from the "status" extra in initView, with -1 when the extra is absent; reading it before
     * onCreate assigns it throws IllegalStateException.
     */
    private var status by Delegates.notNull<Int>()
    /**
     * True only from a pull-to-refresh until the request ends, so the first load never calls
     * finishRefresh on the layout.
     */
    private var isRefreshing = false
    /**
     * The adapter holds this same list object, so showTaskResult changes it in place and then
     * notifies the adapter; putting a new list here would leave the adapter showing the old one.
     */
    private val taskList = ArrayList<TaskListData>()
    private val taskAdapter by lazy { TaskAdapter(taskList, false) }

    /**
     * Contact phone from the latest detail response, or empty when the server sends null; both the
     * phone icon and the phone text dial it.
     */
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initView()
    }

    private fun initView() {
        status = intent.getIntExtra("status",-1)
        tvTitle.text = "订单信息"
        // orderNo is declared further down, but property initializers run at construction, before
        // onCreate, so it already holds "" here; a missing extra keeps it empty, and
        // getOrderDetail then sends no request.
        orderNo = intent.getStringExtra("orderNo") ?: ""
        getOrderDetail(orderNo)

        imgBack.setOnClickListener {
            onBackPressed()
        }

        taskAdapter.setOnItemClickListener(this)
        recyclerView.hasFixedSize()
        taskAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        recyclerView.adapter = taskAdapter

        // The flag must be set before the request so that its end, in any of the three callbacks,
        // stops the spinner.
        refreshLayout.setOnRefreshListener {
            isRefreshing = true
            getOrderDetail(orderNo)
        }

    }

    private var orderNo = ""
    /**
     * Kept across openings of the reject dialog so that earlier text is prefilled, and also sent
     * by an accept.
     */
    private var rejectReason = ""
    /**
     * Page number for task queries, sent with a page size of 50; nothing in this class changes it
     * from 1.
     */
    private var page = 1

    /**
     * Shows the loading dialog, runs the request on the IO scheduler and handles results on the
     * main thread, registering the subscription through addDisposables. A success goes to
     * showDetail; an error dismisses the dialog, shows a toast and ends any refresh; completion
     * does the same cleanup without the toast.
     */
    private fun getOrderDetail(orderNo: String) {
        if (orderNo.isEmpty()){
            finishRefreshing()
            return
        }
        loadingDialog.show()
        addDisposables(RetrofitManager.apiOrderHelper.getOrderInfo(DataServer.mUserEnterpriseId,orderNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showDetail(it)
            },{
                it.printStackTrace()
                loadingDialog.dismiss()
                toast("获取订单信息失败")
                finishRefreshing()
            },{
                loadingDialog.dismiss()
                finishRefreshing()
            }))
    }

    /**
     * Stops the refresh spinner once and clears the flag, so later calls from other requests do
     * nothing.
     */
    private fun finishRefreshing(){
        if (isRefreshing){
            isRefreshing = false
            refreshLayout.finishRefresh()
        }
    }

    /**
     * String count from the detail response, "0" until one arrives. It is assigned before
     * getContractInfo is started, so showContractInfo always compares against the current order.
     */
    private var mOrderCubeCount = "0"

    /**
     * A response code other than 1 only shows its message and leaves the previous content on
     * screen; the loading dialog is still dismissed by the completion callback.
     */
    private fun showDetail(model: OrderInfoModel) {
        if (model.code != 1){
            toast(model.message)
            return
        }

        phone = model.data.contactPhone ?: ""
        mOrderCubeCount = model.data.orderCubeCount

        // Puts every state-specific section back as the layout has it first, so switching state on
        // refresh cannot leave a section shown or hidden by the previous state.
        resetView()

        // the order state decides which sections are shown
        when(model.data.state){
            // State 0 is the only branch that shows the review buttons and the contract figures,
            // and the only place btnReject and btnAccept are wired to onClick.
            0 -> {
                tvOrderStatus.text = "待审核"
                addressLine.visibility = View.GONE
                layAddress.visibility = View.GONE
                layoutCheckingHeader.visibility = View.VISIBLE
                layoutOrderInfo.visibility = View.VISIBLE
                bottomCheck.visibility = View.VISIBLE
                getContractInfo(model.data.siteId)
                btnReject.setOnClickListener(this)
                btnAccept.setOnClickListener(this)
            }
            // States 1 and 2 show the same sections and differ only in the status text.
            1 -> {
                tvOrderStatus.text = "计划安排中"
                addressLine.visibility = View.VISIBLE
                layAddress.visibility = View.VISIBLE
                layoutOrderInfo.visibility = View.VISIBLE
            }
            2 -> {
                tvOrderStatus.text = "实验室配比中"
                addressLine.visibility = View.VISIBLE
                layAddress.visibility = View.VISIBLE
                layoutOrderInfo.visibility = View.VISIBLE
            }
            // States 3 and 4 open OrderInfoActivity for the same orderNo with the transition
            // animation turned off, and load the task list.
            3 -> {
                tvOrderStatus.text = "调度中"
                layoutScheduling.visibility = View.VISIBLE
                layoutScheduling.setOnClickListener {
                    val i = Intent(this,OrderInfoActivity::class.java)
                    i.putExtra("orderNo",orderNo)
                    startActivity(i)
                    overridePendingTransition(0,0)
                }
                getOrderTask()
                recyclerView.visibility = View.VISIBLE
            }
            4 -> {
                tvOrderStatus.text = "已完成"
                layoutScheduling.visibility = View.VISIBLE
                layoutScheduling.setOnClickListener {
                    val i = Intent(this,OrderInfoActivity::class.java)
                    i.putExtra("orderNo",orderNo)
                    startActivity(i)
                    overridePendingTransition(0,0)
                }
                getOrderTask()
                recyclerView.visibility = View.VISIBLE
            }
            // Any state outside 0 to 5 keeps the defaults set by resetView and the status text
            // from the previous load.
            5 -> {
                tvOrderStatus.text = "已关闭"
                layoutOrderInfo.visibility = View.VISIBLE
                layoutClosed.visibility = View.VISIBLE
                tvReason.text = model.data.getReason()
            }
        }

        // These fields are filled in every state, whether or not their section is visible.
        tvCompletedCount.text = model.data.orderDoneCubeCount
        tvOrderNumber.text = model.data.orderNo
        tvCreateTime.text = model.data.createTime
        tvTime11.text = model.data.createTime
        tvOrderNo.text = model.data.orderNo
        tvBuildUnit.text = model.data.buildUnit
        tvSiteName.text = model.data.siteName
        tvCredSiteName.text = model.data.siteName
        tvProjectName.text = model.data.siteName
        tvAddress.text = model.data.address
        tvTopAddress.text = model.data.address
        tvConstrucLocation.text = model.data.construcLocation
        tvConstrucTime.text = model.data.construcTime
        // The grade gets a "C" prefix, so a grade of "30" shows as "C30"; the volume gets a unit,
        // so "12.5" shows as "12.5m³".
        tvGrade.text = "C${model.data.grade}"
        tvSumGrade.text = "C${model.data.grade}"
        tvOrderCubeCount.text = "${model.data.orderCubeCount}m³"
        tvSumCount.text = model.data.orderCubeCount
        tvSlump.text = model.data.slump
        tvConstrucType.text = model.data.construcType
        tvContact.text = model.data.contact
        tvContactPhone.text = model.data.contactPhone
        tvRemark.text = model.data.remark
        tvContactPhone.setOnClickListener(this)
        imgPhone.setOnClickListener(this)
        // The icon is hidden when there is no number, but the phone text stays clickable.
        if (phone.isNullOrEmpty()){
            imgPhone.visibility = View.GONE
        }else
            imgPhone.visibility = View.VISIBLE

        val specialConcrete = model.data.specialConcrete
        val fibre = model.data.fibre
        val expansive = model.data.expansive
        val imperviousLevel = model.data.imperviousLevel
        val refuseLap = model.data.refuseLap
        val earlyStrength = model.data.earlyStrength
        val otherType = model.data.otherType
        val togeInfor = model.data.togeInfor
        val startInterval = model.data.startInterval

        // Each optional attribute follows the same rule: an empty value or the literal 无 hides the
        // row and its divider, and any other value is shown. isEmpty is called directly, so these
        // fields cannot be null.
        if (specialConcrete.isEmpty() || "无" == specialConcrete){
            laySpecialConcrete.visibility = View.GONE
            dividerSpecialConcrete.visibility = View.GONE
        }else{
            tvSpecialConcrete.text = specialConcrete
            laySpecialConcrete.visibility = View.VISIBLE
            dividerSpecialConcrete.visibility = View.VISIBLE
        }

        if (fibre.isEmpty() || "无" == fibre){
            layFibre.visibility = View.GONE
            dividerFibre.visibility = View.GONE
        }else{
            tvFibre.text = fibre
            layFibre.visibility = View.VISIBLE
            dividerFibre.visibility = View.VISIBLE
        }

        if (expansive.isEmpty() || "无" == expansive){
            layExpansive.visibility = View.GONE
            dividerExpansive.visibility = View.GONE
        }else{
            tvExpansive.text = expansive
            layExpansive.visibility = View.VISIBLE
            dividerExpansive.visibility = View.VISIBLE
        }

        if (imperviousLevel.isEmpty() || "无" == imperviousLevel){
            layImperviousLevel.visibility = View.GONE
            dividerImperviousLevel.visibility = View.GONE
        }else{
            tvImperviousLevel.text = imperviousLevel
            tvImperviousLevel.visibility = View.VISIBLE
            dividerImperviousLevel.visibility = View.VISIBLE
        }

        if (refuseLap.isEmpty() || "无" == refuseLap){
            layRefuseLap.visibility = View.GONE
            dividerRefuseLap.visibility = View.GONE
        }else{
            tvRefuseLap.text = refuseLap
            layRefuseLap.visibility = View.VISIBLE
            dividerRefuseLap.visibility = View.VISIBLE
        }

        if (earlyStrength.isEmpty() || "无" == earlyStrength){
            layEarlyStrength.visibility = View.GONE
            dividerEarlyStrength.visibility = View.GONE
        }else{
            tvEarlyStrength.text = earlyStrength
            layEarlyStrength.visibility = View.VISIBLE
            dividerEarlyStrength.visibility = View.VISIBLE
        }

        if (otherType.isEmpty() || "无" == otherType){
            layOtherType.visibility = View.GONE
            dividerOtherType.visibility = View.GONE
        }else{
            tvOtherType.text = otherType
            layOtherType.visibility = View.VISIBLE
            dividerOtherType.visibility = View.VISIBLE
        }

        // Only a value of 1 counts as needed; any other value, including 0 or an unknown code,
        // shows the other text.
        if (togeInfor == 1)
            tvTogeInfor.text = "需要"
        else
            tvTogeInfor.text = "不需要"

        if (startInterval.isEmpty() || "无" == startInterval){
            layStartInterval.visibility = View.GONE
            dividerStartInterval.visibility = View.GONE
        }else{
            tvStartInterval.text = startInterval
            layStartInterval.visibility = View.VISIBLE
            dividerStartInterval.visibility = View.VISIBLE
        }

        // The done count is parsed as a double, so "0" or "0.0" hides the row and "3.5" shows it.
        // A string that cannot be parsed throws NumberFormatException, which is caught, and the
        // row then keeps its previous visibility.
        try{
            tvCompletedCount.text = model.data.orderDoneCubeCount
            if (model.data.orderDoneCubeCount.toDouble() > 0){
                layDoneCount.visibility = View.VISIBLE
            }else
                layDoneCount.visibility = View.GONE
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Asks for page `page` with a size of "50" and leaves the other filters null. A success goes
     * to showTaskResult; the completion callback is the one that dismisses the loading dialog.
     */
    private fun getOrderTask(){
        loadingDialog.show()
        val body = QueryTaskListBody(orderNo,page.toString(),"50",null,null,
            null,null,null,null,null)
        addDisposables(RetrofitManager.apiOrderHelper.getTaskList(DataServer.mUserEnterpriseId,body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showTaskResult(it)
            },{
                it.printStackTrace()
            },{
                loadingDialog.dismiss()
            }))
    }

    /**
     * Replaces the whole list with this response's rows. The badge shows how many rows were
     * returned, and INVISIBLE keeps its space in the layout when the list is empty.
     */
    private fun showTaskResult(model: TaskListModel) {
        if (model.code == 1){
            taskList.clear()
            taskList.addAll(model.list)
            taskAdapter.notifyDataSetChanged()
            if (taskList.size > 0){
                layNumber.visibility = View.VISIBLE
                tvTaskNumber.text = taskList.size.toString()
            }else
                layNumber.visibility = View.INVISIBLE
        }else{
            toast(model.message)
        }
    }

    /**
     * An empty siteId only ends a pending refresh. Otherwise this runs alongside the detail
     * request, sharing the same loading dialog and refresh flag, so the first of the two to finish
     * stops the spinner.
     */
    private fun getContractInfo(siteId : String){
        if (siteId.isEmpty()){
            finishRefreshing()
            return
        }
        loadingDialog.show()
        addDisposables(RetrofitManager.apiOrderHelper.getContractInfo(DataServer.mUserEnterpriseId,siteId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showContractInfo(it)
            },{
                it.printStackTrace()
                finishRefreshing()
            },{
                loadingDialog.dismiss()
                finishRefreshing()
            }))
    }

    /**
     * Compares the order volume with the credit balance as integers. For example, an order of
     * "120" against a balance of "100" is marked in red, while "80" or "100" against "100" is
     * marked in black. A decimal such as "12.5" makes toInt throw; the exception is caught, and
     * the label keeps its earlier text.
     */
    private fun showContractInfo(model: ContractInfoModel){
        if (model.code == 1){
            val credCubeBalance = model.data.credCubeBalance
            tvCredCubeCount.text = "${model.data.credCubeCount}m³"
            tvCredCubeBalance.text = "${credCubeBalance}m³"
            tvContractCubeCount.text = "${model.data.contractDoneCubeCount}m³"
            try{
                if (mOrderCubeCount.toInt() > credCubeBalance.toInt()){
                    tvIsOverCount.text = "超额"
                    tvIsOverCount.setTextColor(resources.getColor(R.color.colorRed))
                }else{
                    tvIsOverCount.text = "未超额"
                    tvIsOverCount.setTextColor(resources.getColor(R.color.colorBlack0))
                }
            }catch (e : Exception){
                e.printStackTrace()
            }
        }else{
            toast(model.message)
        }
    }

    /**
     * position indexes taskList, which is the adapter's own list, so it always points at the
     * tapped row.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val i = Intent(this,TaskDetailActivity::class.java)
        i.putExtra("taskNo",taskList[position].taskNo)
        startActivity(i)
        overridePendingTransition(0,0)
    }

    override fun onClick(v: View?) {
        // Rapid repeat clicks are dropped before dispatch; a null view or an unknown id does
        // nothing.
        if (ViewUtil.isFastClick()) return
        when(v?.id){
            R.id.tvContactPhone,R.id.imgPhone ->{
                callPhone(phone)
            }
            R.id.btnReject ->{
                reject()
            }
            R.id.btnAccept ->{
                accept()
            }
        }
    }

    /**
     * The dialog starts with the last confirmed reason. Cancelling discards any new text, because
     * rejectReason changes only on confirm, and confirm sends state 2.
     */
    private fun reject() {
        val dialog = Dialog(this,R.style.dialog)
        dialog.setContentView(R.layout.dialog_reject)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        val etContent = dialog.findViewById<TextView>(R.id.etContent)
        val btnConfirm = dialog.findViewById<TextView>(R.id.btn_confirm)
        etContent.text = rejectReason
        btnConfirm.text = "确定拒绝"
        btnConfirm.setOnClickListener {
            dialog.dismiss()
            // The reason is stored before approve runs, because approve reads rejectReason as
            // the reason it sends.
            rejectReason = etContent.text.toString()
            approve(2)
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Confirming sends state 1; the second lambda leaves cancel with no action.
     */
    private fun accept() {
        DialogUtil.showNoTitleDialog(this ,"确定通过审核?", "通过审核", "取消", {
            approve(1)
        },{
        })
    }

    /**
     * approveState goes to the server as a string, together with orderNo and the constant 1.
     */
    private fun approve(approveState: Int) {
        loadingDialog.show()
        // The same rejectReason is sent on accept too; it is empty unless a reason was typed in an
        // earlier reject dialog.
        addDisposables(RetrofitManager.apiOrderHelper.approveOrder(DataServer.mUserEnterpriseId,approveState.toString(),orderNo,1,rejectReason)

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showApproveResult(it)
            },{
                it.printStackTrace()
                loadingDialog.dismiss()
                toast("操作失败")
            },{
                loadingDialog.dismiss()
            }))
    }

    /**
     * On success, subscribers to OrderListEvent are notified before the tip dialog appears, and
     * the activity finishes only when that dialog's button is pressed. Any other code is turned
     * into a message by ExceptionHandler.
     */
    private fun showApproveResult(model: StandardModel){
        if (model.code == 1){
            EventBus.getDefault().post(OrderListEvent())
            DialogUtil.showTipDialog(this,"操作成功","我知道了",{
                finish()
            })
        }else{
            toast(ExceptionHandler.handleException(model.code,model.message))
        }
    }

    /**
     * Sets the baseline the state branches build on: address shown, every state section hidden. No
     * branch shows layoutTime again.
     */
    private fun resetView(){
        addressLine.visibility = View.VISIBLE
        layAddress.visibility = View.VISIBLE
        bottomCheck.visibility = View.GONE
        layoutCheckingHeader.visibility = View.GONE
        layoutOrderInfo.visibility = View.GONE
        layoutScheduling.visibility = View.GONE
        layoutClosed.visibility = View.GONE
        layoutTime.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }




}
