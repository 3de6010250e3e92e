/*
 * Shows one site's details, using the id passed in the launching intent, along with lists of its
 * mortar pots and routes. initView reads the id and calls getSiteDetail, which fetches the detail
 * off the main thread. showDetail then fills the text views, stores the name and phone for the
 * click handlers, and attaches both adapters. The location and phone click listeners are set only
 * after a successful response, so tapping those icons earlier does nothing. Tapping a mortar item
 * opens that item's detail screen by its id.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.MortarPotVo
import com.jaltelio.company_client.data.model.response.RouteVo
import com.jaltelio.company_client.data.model.response.SiteDetailModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.common_functions.adapter.MortarOfSiteAdapter
import com.jaltelio.company_client.ui.modular.common_functions.adapter.RouteAdapter
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.MapActivity
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_site_detail.*

/**
 * description：工地详情
 */
class SiteDetailActivity : BaseActivity(), OnItemClickListener, View.OnClickListener {

    // Site id from the intent's "id" extra; it is empty when the extra is missing, and then no
    // request is made.
    private var detailId = ""
    private var siteId = ""
    private var siteName = ""
    // Number dialled by the phone icon; it is an empty string when the response has none.
    private var phone = ""

    // The lists are handed to their adapters by reference and filled in showDetail before the
    // adapters are attached.
    private val mortarList = ArrayList<MortarPotVo>()
    private val mortarAdapter by lazy {
        MortarOfSiteAdapter(mortarList)
    }

    private val routeList = ArrayList<RouteVo>()
    private val routeAdapter by lazy {
        RouteAdapter(routeList)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_detail)

        initView()
    }

    private fun initView() {
        detailId = intent.getStringExtra("id") ?: ""

        tvTitle.text = "工地详情"
        imgBack.setOnClickListener {
            onBackPressed()
        }

        getSiteDetail()
    }

    private fun getSiteDetail() {
        // With no id, the screen shows only its title and back button, and the loading dialog
        // never appears.
        if (detailId.isEmpty()) {
            return
        }

        loadingDialog.show()
        // The subscription is registered through addDisposables, and the dialog closes on error or
        // on completion rather than when the item arrives.
        addDisposables(
            RetrofitManager.apiHelper.getSiteDetail(detailId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showDetail(it)
                },{
                    it.printStackTrace()
                    loadingDialog.dismiss()
                },{
                    loadingDialog.dismiss()
                })
        )
    }

    private fun showDetail(model: SiteDetailModel) {
        // Only a response code equal to 9200 is shown; any other code shows its msg as a toast.
        if (9200 == model.code) {
            siteId = model.data.id
            siteName = model.data.name
            tvSiteName.text = model.data.name
            tvAddress.text = model.data.address

            tvBuildUnit.text = model.data.buildingUnit
            tvContract.text = model.data.contacts
            tvContactPhone.text = model.data.contactPhone

            phone = model.data.contactPhone ?: ""
            // The icon is hidden when there is no number, so the screen offers no way to call
            // callPhone with an empty string.
            if (model.data.contactPhone.isNullOrEmpty()) {
                imgPhone.visibility = View.GONE
            } else {
                imgPhone.visibility = View.VISIBLE
            }
            imgLocation.setOnClickListener(this)
            imgPhone.setOnClickListener(this)

            // The items are in place before the adapter is attached, so the first layout already
            // shows them.
            mortarList.addAll(model.data.mortarPotVos)
            mortarsView.hasFixedSize()
            mortarsView.adapter = mortarAdapter
            mortarAdapter.setOnItemClickListener(this)

            routeList.addAll(model.data.routeVos)
            recyclerView.hasFixedSize()
            recyclerView.adapter = routeAdapter
        } else {
            toast(model.msg)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(this, MortarDetailActivity::class.java)
        // The position indexes mortarList directly, which matches because the adapter was built on
        // that same list.
        intent.putExtra("id", mortarList[position].id)
        startActivity(intent)
        // Zero for both the enter and exit animations, so the new screen appears without a
        // transition.
        overridePendingTransition(0, 0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgLocation -> {
                locationSite()
            }
            R.id.imgPhone -> {
                callPhone(phone)
            }
        }
    }

    private fun locationSite() {
        val intent = Intent(this, MapActivity::class.java)
        intent.putExtra("type", "2")
        intent.putExtra("site_id", siteName)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }




}
