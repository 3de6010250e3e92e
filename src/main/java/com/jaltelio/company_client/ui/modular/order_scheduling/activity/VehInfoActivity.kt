/*
 * Shows one vehicle's details, loaded by the vehicleId extra when the screen opens. initView wires
 * every clickable view to onClick and then starts getVehInfo. The request runs on the io scheduler
 * and hands its VehDetailModel to showResult on the main thread. showResult fills the views and
 * stores the phone, plate number and licence photo URL in fields, which onClick reads on later
 * taps.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.luck.picture.lib.entity.LocalMedia
import com.jaltelio.common_library.utils.ImageUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.response.VehDetailModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.MapActivity
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_veh_info.*

class VehInfoActivity: BaseActivity(), View.OnClickListener {

    // Filled only by showResult after a successful response; until then each holds an empty
    // string.
    private var phone = ""
    private var taskNo = ""
    private var plateNo = ""
    private var drivingLicensePhoto = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_veh_info)
        initView()
    }

    private fun initView() {
        tvTitle.text = "车辆信息"
        imgBack.setOnClickListener(this)
        tvLook.setOnClickListener(this)
        tvNickname.setOnClickListener(this)
        imgPhone.setOnClickListener(this)
        vehNo.setOnClickListener(this)
        imgLocation.setOnClickListener(this)

        getVehInfo()
    }

    // One handler serves all six views, and each pair of views shares a branch: the phone icon and
    // nickname both dial, and the plate and location icon both open the map.
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.imgPhone,R.id.tvNickname -> {
                callPhone(phone)
            }
            R.id.vehNo,R.id.imgLocation -> {
                // The map screen receives the plate number under the key vehicle_id, not the
                // vehicleId extra this screen was opened with.
                startActivity(Intent(this,MapActivity::class.java).apply {
                    putExtra("type","3")
                    putExtra("vehicle_id",plateNo)
                })
                overridePendingTransition(0,0)
            }
            R.id.tvLook -> {
                // The viewer takes a list, so the single licence photo URL is wrapped as a
                // one-item list and opened at index 0.
                val selectList: MutableList<LocalMedia> = ArrayList()
                selectList.add(
                    LocalMedia.parseHttpLocalMedia(
                        drivingLicensePhoto, "MIME_TYPE_JPEG"
                    )
                )
                ImageUtils.lookPic(this,0,selectList)
            }
        }
    }

    private fun getVehInfo() {
        val vehicleId = intent.getStringExtra("vehicleId")
        // With no vehicleId, no request is sent and the loading dialog is never shown.
        if (vehicleId.isNullOrEmpty()) {
            toast("缺少必要参数")
            return
        }
        loadingDialog.show()

        // The dialog is dismissed in both the error and the completion callbacks, since a stream
        // ends through only one of them; the success callback leaves it open.
        addDisposables(
            RetrofitManager
                .apiOrderHelper
                .getVehDetail(DataServer.mUserEnterpriseId,vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showResult(it)
                }, {
                    it.printStackTrace()
                    loadingDialog.dismiss()
                }, {
                    loadingDialog.dismiss()
                }))

    }

    private fun showResult(data:VehDetailModel) {
        // A code of 1 means success; any other code shows the server message and leaves every view
        // and field unchanged.
        if (data.code == 1) {

            tvState.text = data.data.getState()
            vehNo.text = data.data.getVehNo()
            vehType.text = data.data.getVehType()
            tvCount.text = data.data.transportCapacity
            tvStandard.text = data.data.getVehStandard()
            tvColor.text = data.data.getVehColor()
            ownerName.text = data.data.ownerName
            tvNickname.text = data.data.nickname
            tvPhone.text = data.data.phone ?: ""

            plateNo = data.data.plateNo
            phone = data.data.phone ?: ""
            taskNo = data.data.taskNo
            drivingLicensePhoto = data.data.getDrivingLicenseUrl()

            // The call icon is hidden when no phone number came back, and the licence link is
            // hidden when no photo URL did.
            if (phone.isEmpty()) {
                imgPhone.visibility = View.GONE
            } else {
                imgPhone.visibility = View.VISIBLE
            }

            if (drivingLicensePhoto.isEmpty()) {
                tvLook.visibility = View.GONE
            } else {
                tvLook.visibility = View.VISIBLE
            }

        } else {
            toast(data.message)
        }
    }
}
