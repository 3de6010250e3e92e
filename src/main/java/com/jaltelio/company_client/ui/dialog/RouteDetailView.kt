/*
 * Shows one route's details in a bottom dialog and lets the user delete that route. initView fills
 * the text views from the model passed to the constructor and wires up the delete button. A tap on
 * the button goes through onClick, then confirmDelete, then deleteRoute, and the server's reply
 * reaches showResult. The loading dialog made in initView is shown while the request runs and
 * dismissed on completion or on error. An optional listener is told false once the view exists and
 * true when the fragment is destroyed.
 */
package com.jaltelio.company_client.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.ExceptionHandler
import com.jaltelio.company_client.data.model.event.RouteListEvent
import com.jaltelio.company_client.data.model.response.RouteContentModel
import com.jaltelio.company_client.data.model.response.StandardModel
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class RouteDetailView(bottomMargin: Int, private var mRouteContentModel: RouteContentModel?, private var routeType: String?) :
    BaseBottomDialogFragment(ScreenUtils.dpToPx(0), bottomMargin), View.OnClickListener {

    /**
     * Must be set before the view is created, or it misses the false notification sent from
     * onViewCreated.
     */
    private var mHiddenChangedListener: OnHiddenChangedListener? = null

    /**
     * Created in initView and used by deleteRoute, so no delete request may start before initView
     * has run.
     */
    private lateinit var loadingDialog: Dialog

    override fun getLayoutRes(): Int {
        return R.layout.view_route_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHiddenChangedListener?.onHiddenChanged(false)
        initView()
    }

    private fun initView(){
        context?.let {
            loadingDialog = DialogUtil.loadingDialog(it)
        }
        requireView().findViewById<TextView>(R.id.tvNo).text = mRouteContentModel?.data?.routeNo
        // The distance text is the model's miles value with a "Km" suffix appended.
        requireView().findViewById<TextView>(R.id.tvMils).text = mRouteContentModel?.data?.getMiles()+"Km"
        requireView().findViewById<TextView>(R.id.tvTime).text = mRouteContentModel?.data?.getTimes()
        requireView().findViewById<TextView>(R.id.tvRouteName).text = mRouteContentModel?.data?.routeName
        requireView().findViewById<TextView>(R.id.tvStart).text = mRouteContentModel?.data?.departureName
        requireView().findViewById<TextView>(R.id.tvSiteName).text = mRouteContentModel?.data?.siteName
        // A null or empty remark shows a fixed placeholder text instead of a blank field.
        mRouteContentModel?.data?.remark.let {
            if (it.isNullOrEmpty()){
                requireView().findViewById<TextView>(R.id.tvRemark).text = "无"
            }else{
                requireView().findViewById<TextView>(R.id.tvRemark).text = it
            }
        }
        // A route type of "2" hides the delete button; any other value, null included, shows it.
        if (routeType == "2"){
            requireView().findViewById<TextView>(R.id.tvDelete).visibility = View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.tvDelete).visibility = View.VISIBLE
        }

        // The fragment itself handles the click and dispatches it by view id in onClick.
        requireView().findViewById<TextView>(R.id.tvDelete).setOnClickListener(this@RouteDetailView)
    }

    @SuppressLint("CheckResult")
    private fun deleteRoute(){
        loadingDialog.show()
        // Asks the server to delete the route by the current enterprise id and the route's id. The
        // call runs on the io scheduler and its results arrive on the main thread.
        RetrofitManager.apiOrderHelper.deleteRoute(DataServer.mUserEnterpriseId, mRouteContentModel?.data?.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The loading dialog stays up here; the completion callback dismisses it.
                showResult(it)
            },{
                it.printStackTrace()
                loadingDialog.dismiss()
                toast("删除失败")
            },{
                loadingDialog.dismiss()
            })
    }

    private fun showResult(model: StandardModel){
        // Code 1 means success. The tip dialog's confirm action then posts RouteListEvent, so
        // EventBus subscribers can react to the removed route. Any other code is turned into a
        // message by ExceptionHandler and shown as a toast.
        if (model.code == 1){
            DialogUtil.showTipDialog(context, "删除成功!", "确定"){
                EventBus.getDefault().post(RouteListEvent())
            }
        }else{
            toast(ExceptionHandler.handleException(model.code, model.message))
        }
    }

    override fun onDestroy() {
        // The listener is notified before the base class's teardown runs.
        mHiddenChangedListener?.onHiddenChanged(true)
        super.onDestroy()
    }

    fun setOnHiddenChangedListener(hiddenChangedListener: OnHiddenChangedListener) {
        mHiddenChangedListener = hiddenChangedListener
    }

    // 隐藏监听接口
    interface OnHiddenChangedListener {
        fun onHiddenChanged(hidden: Boolean)
    }

    override fun onClick(v: View?) {
        // Clicks that ViewUtil.isFastClick flags are ignored before any dispatch.
        if (ViewUtil.isFastClick()) return
        when(v?.id){
            R.id.tvDelete ->{
                confirmDelete()
            }
        }
    }

    private fun confirmDelete(){
        context?.let {
            // Deletion runs only from the confirm action; the cancel action does nothing.
            DialogUtil.showNoTitleDialog(it, "确定删除此路线？", "确定", "取消", {
                deleteRoute()
            },{})
        }
    }
}
