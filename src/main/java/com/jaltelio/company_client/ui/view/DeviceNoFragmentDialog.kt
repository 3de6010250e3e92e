/*
 * Shows a bottom-sheet list of devices for the user to pick one, where `type` both sets the title
 * and is sent with every query. When the activity is created it loads the unfiltered list, then
 * queries again whenever the search box holds non-blank text. Each response replaces the contents
 * of the shared `list` and builds a new adapter over it. A click marks the row, passes its device
 * fields to the registered `ResultCallBack`, and dismisses the dialog, so `setResultCallBack` has
 * to be called before the user picks.
 */
package com.jaltelio.company_client.ui.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.luck.picture.lib.tools.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.DataDevice
import com.jaltelio.company_client.data.model.DeviceNoModel
import com.jaltelio.company_client.ui.modular.common_functions.adapter.DeviceNoAdapter
import com.jaltelio.company_client.ui.modular.common_functions.presenter.DoRepairPresenter
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * `type` 1 and 2 each have their own title text; any other value keeps the layout's default title
 * but is still sent as the query's type.
 */
class DeviceNoFragmentDialog(var presenter: DoRepairPresenter, var type: Int) : BaseBottomDialogFragment(){

    /**
     * Replaced with a fresh adapter on every response, so the click listener is set again each
     * time.
     */
    private var deviceNoAdapter: DeviceNoAdapter? = null

    private var resultCallBack: ResultCallBack? = null
    /**
     * The same list instance is handed to every adapter, so `clear`/`addAll` here change what the
     * RecyclerView shows.
     */
    private val list = arrayListOf<DataDevice>()
    /**
     * These three hold the last picked row and are written only in the item click handler.
     */
    private var deviceNo = ""
    private var version = ""
    private var equipmentNo = ""

    override fun getHeight(): Int {
        // The sheet height is fixed at 335 dp, converted to pixels for the current screen.
        return ScreenUtils.dip2px(context, 335f)
    }

    override fun getLeftRightMargin(): Int {
        return 0
    }

    override fun getBottomMargin(): Int {
        return 0
    }

    override fun getLayoutRes(): Int {
        return R.layout.layout_work_site_drop
    }


    /**
     * Runs after the view exists, so each `requireView()` lookup below can find the layout's
     * widgets.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        when(type){
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_type).text = "选择要报修的车辆"
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_type).text = "选择要报修的砂浆罐"
            }
        }

        // An empty keyword asks for the full, unfiltered list.
        getDeviceNo("")
        requireView().findViewById<EditText>(R.id.et_search).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Blank or whitespace-only text sends no request, so clearing the box leaves the
                // last results on screen.
                if (!requireView().findViewById<EditText>(R.id.et_search).text.isNullOrBlank()){
                    getDeviceNo(requireView().findViewById<EditText>(R.id.et_search).text.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }
    private fun getDeviceNo(keyword: String) {

        // Both values go to the request as strings, with `type` turned to text, for example 2
        // becomes "2".
        val map = hashMapOf(
            "equipmentNo" to keyword,
            "type" to type.toString()
        )

        // The request runs on the IO scheduler and the result arrives on the main thread, because
        // `showDevice` touches views.
        RetrofitManager.apiHelper
            .getDeviceNoList(map)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    showDevice(it)

                },
                {
                    // A failed request is only printed, and the list keeps its previous rows.
                    it.printStackTrace()
                })
    }

    private fun showDevice(deviceModel: DeviceNoModel) {
        list.clear()
        list.addAll(deviceModel.data)

        requireView().findViewById<RecyclerView>(R.id.popRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@DeviceNoFragmentDialog.context, LinearLayoutManager.VERTICAL, false)
            deviceNoAdapter = DeviceNoAdapter(R.layout.item__work_site, list)
            adapter = deviceNoAdapter
        }
        deviceNoAdapter?.run {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // The tag works as a selection flag: clicking position 2 of three rows leaves
                    // the tags 0, 0, 1.
                    list.forEach {
                        it.tag = 0
                    }
                    adapter.notifyDataSetChanged()
                    list[position].tag = 1
                    deviceNo = list[position].deviceNo
                    version = list[position].version
                    equipmentNo = list[position].equipmentNo
                    // If no callback was set, the pick is dropped but the dialog still closes.
                    resultCallBack?.onResultSure(deviceNo, version, equipmentNo)
                    dismiss()
                }
            })
        }
    }

    fun setResultCallBack(resultCallBack: ResultCallBack) {
        this.resultCallBack = resultCallBack
    }

    interface ResultCallBack {
        fun onResultSure(deviceNo: String, version: String, equipmentNo: String)
    }
}
