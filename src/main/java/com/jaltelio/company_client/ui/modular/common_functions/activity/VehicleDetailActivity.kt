/*
 * Shows one vehicle's details, loaded by the numeric id passed in the launching intent. On
 * creation the activity reads its extras, wires its click handlers and, when an id was given,
 * starts a background request whose result is written to the detail fields on the main thread. A
 * loading dialog stays up from the start of the request until a result, an error or the activity's
 * destruction. The location button hands the plate number on to the map screen.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.VehicleDetailModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.MapActivity
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_ent_vehicle_detail.*

class VehicleDetailActivity : BaseActivity(), View.OnClickListener {

    // Minus one means no id was passed, and then no request is made.
    private var id: Int = -1
    private var plateNo = ""
    private var status = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ent_vehicle_detail)
        initDefaultShowView()
    }

    private fun initDefaultShowView() {
        id = intent.getIntExtra("id", -1)
        // Missing string extras become empty strings, so later uses never see null.
        plateNo = intent.getStringExtra("plateNo") ?: ""
        status = intent.getStringExtra("status") ?: ""

        tv_title.text = "车辆详情"
        tv_back.visibility = View.VISIBLE
        tv_back.setOnClickListener(this)
        image_location.setOnClickListener(this)
        // With no id the screen keeps its layout defaults and shows no loading dialog.
        if (id != -1) {
            getVehDetail()
        }

    }

    private fun getVehDetail() {
        loadingDialog.show()
        // The request runs on the IO scheduler and its callbacks run on the main thread, so the
        // views can be set directly in them.
        RetrofitManager.apiHelper.getVehicleDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    showVehDetail(it)
                }, Consumer {
                    // A failed request keeps the layout defaults and says so in a toast.
                    it.printStackTrace()
                    loadingDialog.dismiss()
                    toast("获取车辆详情失败")
                }, Action {
                    // Completion also dismisses the dialog, after the success handler has already
                    // done so.
                    loadingDialog.dismiss()
                })
    }

    override fun onClick(v: View?) {
        // Taps that follow too quickly after an earlier one are dropped, so a double tap does not
        // open the map twice.
        if (ViewUtil.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.tv_back -> onBackPressed()
            R.id.image_location -> {
                val intent = Intent(this, MapActivity::class.java)
                intent.putExtra("type", "3")
                // The map screen receives the plate number, not the numeric id, under this key.
                intent.putExtra("vehicle_id", plateNo)
                startActivity(intent)
            }
        }
    }

    private fun showVehDetail(model: VehicleDetailModel) {
        loadingDialog.dismiss()
        // The fields are filled only when the server reports success; otherwise the server's
        // message is shown as a toast.
        if (model.isSuccess) {
            tv_no.text = model.data.plateNo
            tv_lx.text = model.data.type
            tv_ys.text = model.data.plateColor
            tv_pf.text = model.data.emissionStandard
            tv_rw.text = model.data.netTime
            tv_qx.text = model.data.serviceDeadline
            tv_zt.text = model.data.onLine
            tv_ct.text = model.data.normalEndDate
            tv_hj.text = model.data.yellowEndDate
            tv_cj.text = model.data.orangeEndDate
            tv_red.text = model.data.redEndDate
            // Each date row is hidden when its date is empty. For example, if only redEndDate is
            // set, only lay_red stays visible.
            if (TextUtils.isEmpty(model.data.normalEndDate)) {
                lay_ct.visibility = View.GONE
            } else {
                lay_ct.visibility = View.VISIBLE
            }

            if (TextUtils.isEmpty(model.data.yellowEndDate)) {
                lay_hj.visibility = View.GONE
            } else {
                lay_hj.visibility = View.VISIBLE
            }

            if (TextUtils.isEmpty(model.data.orangeEndDate)) {
                lay_cj.visibility = View.GONE
            } else {
                lay_cj.visibility = View.VISIBLE
            }

            if (TextUtils.isEmpty(model.data.redEndDate)) {
                lay_red.visibility = View.GONE
            } else {
                lay_red.visibility = View.VISIBLE
            }
        } else {
            toast(model.msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here covers a request that is still running when the screen closes.
        loadingDialog.dismiss()
    }
}
