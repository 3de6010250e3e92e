/*
 * Lets the user tick several vehicles from a list that a presenter fetches, and returns their ids
 * and plate numbers to the caller. onCreate attaches the presenter, reads any preselected ids from
 * the "vehicleIds" extra and requests the list. showVehicleList then marks the matching entries
 * and builds the RecyclerView adapter. Selection lives in each item's tag, and every tap rebuilds
 * the comma-joined vehicleIds and vehicleNames from the whole list. The confirm button returns
 * both strings with RESULT_OK, and onDestroy detaches the presenter.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.OnlineVehicleModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.presenter.ChooseVehicleListPresenter
import kotlinx.android.synthetic.main.activity_choose_vehicle.*

/**
 * 选择车辆
 */
class ChooseVehiclesActivity : BaseActivity(), Contract.ChooseVehicleListView, View.OnClickListener {
    // Holds the caller's ids until the list arrives, then is rebuilt on every tap; the confirm
    // button refuses to finish while it is empty.
    private var vehicleIds = ""//车辆的ids
    private var vehicleNames = ""//车辆的车牌
    // This same list object backs the adapter, so tag changes made on items are what the rows
    // render.
    private var list: ArrayList<OnlineVehicleModel.DataBean> = arrayListOf()
    override fun showLoading() {
    }

    override fun showVehicleList(vehiclePopListModel: OnlineVehicleModel) {
        if (vehiclePopListModel.isSuccess) {
            list.clear()
            list.addAll(vehiclePopListModel.data)
            // Preselection is applied when the caller passed ids; their plate numbers are gathered
            // too, so confirming at once returns names that match the ids.
            if (vehicleIds.isNotEmpty()) {
                // Each item id's string form is checked against the pieces, so "3,7" gives
                // ["3","7"] and an item with id 7 gets tag 1.
                var ids = vehicleIds.split(",")
                var i = 0
                val names = arrayListOf<String>()
                list.forEach {
                    if (ids.contains(it.id.toString())) {
                        it.tag = 1
                        names.add(it.plateNo)
                        i++
                    }
                }
                // Ids with no entry in the fetched list are neither counted nor named, but
                // vehicleIds keeps them until the first tap rebuilds it.
                vehicleNames = names.joinToString(",")
                tv_number.text = "已选择${i}辆"
            } else {
                tv_number.text = "已选择0辆"
            }
            // A new adapter is built for each successful response, wrapping the shared list.
            recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            recyclerView.adapter = object : BaseQuickAdapter<OnlineVehicleModel.DataBean, BaseViewHolder>(
                R.layout.item_choose_car,
                list
            ) {
                override fun convert(helper: BaseViewHolder, item: OnlineVehicleModel.DataBean) {
                    helper.setText(
                        R.id.tv_plateNo,
                        item.plateNo
                    )
                    val checkView: ImageView? = helper.getView(R.id.iv_check)
                    // A tag other than 0 or 1 leaves the check image as it was.
                    when (item.tag) {
                        0 -> {
                            checkView?.setImageResource(R.mipmap.icon_unchecked)
                        }
                        1 -> {
                            checkView?.setImageResource(R.mipmap.icon_checked)
                        }
                    }
                    helper.itemView?.setOnClickListener {
                        // Any tag other than 0 counts as selected and flips to 0.
                        if (item.tag == 0) {
                            item.tag = 1
                        } else {
                            item.tag = 0
                        }
                        // The whole list is rescanned after each toggle, so ids and plates stay in
                        // the same order; selected ids 3 and 7 give "3,7," and then the trimmed
                        // "3,7".
                        val ids = StringBuilder()
                        val plateNo = StringBuilder()
                        var n = 0
                        list.forEach {
                            if (it.tag == 1) {
                                ids.append(it.id).append(",")
                                plateNo.append(it.plateNo).append(",")
                                n++
                            }
                        }
                        // A single id such as "5," has length 2, so it is trimmed to "5"; when
                        // nothing is selected the builder is empty and the result is "".
                        vehicleIds = if (ids.length > 1) ids.substring(0, ids.length - 1).toString() else ""
                        vehicleNames = if (plateNo.length > 1) plateNo.substring(0, plateNo.length - 1).toString() else ""
                        // Every row is redrawn so that each check icon follows its item's tag.
                        notifyDataSetChanged()
                        tv_number.text = "已选择${n}辆"
                    }
                }

            }
        } else
            toast(vehiclePopListModel.msg)

    }

    private val mPresenter by lazy { ChooseVehicleListPresenter() }

    override fun dismissLoading() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_vehicle)
        initDefaultShowView()
    }


    /**
     * 基本的UI初始化
     */
    private fun initDefaultShowView() {
        mPresenter.attachView(this)
        tv_back.visibility = View.VISIBLE
        tv_title.text = "选择办通行证的车辆"
        tv_back.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        // Read before the list request, so that showVehicleList can preselect from it.
        vehicleIds = intent.getStringExtra("vehicleIds") ?: ""
        mPresenter.getVehicleList()
    }


    override fun onClick(v: View?) {
        val intent = Intent()
        when (v?.id) {
            R.id.tv_back -> {
                onBackPressed()
            }
            R.id.tv_cancel -> {
                // Callers see a cancel with no extras.
                setResult(Activity.RESULT_CANCELED, intent)
                finish()
            }
            R.id.tv_sure -> {
                // With nothing selected a toast is shown and the screen stays open.
                if (TextUtils.isEmpty(vehicleIds)) {
                    toast("选择办通行证的车辆")
                } else {
                    // Both extras come from the same pass over the list or the same preselection
                    // loop, so the nth id matches the nth plate.
                    intent.putExtra("vehicleIds", vehicleIds)
                    intent.putExtra("vehicleNames", vehicleNames)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here releases the view the presenter was given in initDefaultShowView.
        mPresenter.detachView()
    }
}
