/*
 * Shows one enterprise's profile: onCreate reads the id extra and requests the enterprise info,
 * and showEntInfo fills the text views from the reply. A reply with success false only shows its
 * message as a toast and leaves the views empty. A network error is just printed.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.os.Bundle
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.EntInfoModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_enterprise_detail.*

/**
 * 企业详情: the enterprise of the "id" extra (EntInfoView's "more" link), read with flag 1.
 */
class EnterpriseDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_detail)
        tv_back.setOnClickListener { onBackPressed() }
        val id = intent.getStringExtra("id") ?: ""
        // A missing id extra is sent as an empty string.
        addDisposables(RetrofitManager.apiHelper.getEntInfo("1", id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showEntInfo(it) }, { it.printStackTrace() }))
    }

    private fun showEntInfo(model: EntInfoModel) {
        if (!model.success) {
            toast(model.msg)
            return
        }
        val data = model.data
        tvName.text = data.name
        tvAddress.text = data.registeredAddress
        tvScope.text = data.businessScope
        tvPerson.text = data.contact
        tvPhone.text = data.contactPhone
        // The three counts are numbers and are converted to text before display.
        tvVehicleNum.text = data.vehicleNum.toString()
        tvPotNum.text = data.potNum.toString()
        tvFactoryNum.text = data.factoryNum.toString()
    }
}
