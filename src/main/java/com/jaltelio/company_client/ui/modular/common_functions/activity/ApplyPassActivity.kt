/*
 * Collects a pass application. The user picks vehicles on a separate screen, chooses one of four
 * pass categories, and fills in a contact person, phone and route. Contracts arrive as EventBus
 * events and build up in a list. Submit validates these inputs in a fixed order, packs them into a
 * string map and hands it to DoApplyPassPresenter, whose doApplyPassResult callback either closes
 * the screen or shows the returned message. The form widgets sit in a list header and footer
 * rather than the activity layout, and the presenter and EventBus registration are bound in
 * onCreate and released in onDestroy.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.ContractEvent
import com.jaltelio.company_client.data.bean.MessageEvent
import com.jaltelio.company_client.data.model.CommonModel
import com.jaltelio.company_client.data.model.UpLoadResultModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.adapter.ApplyPassAdapter
import com.jaltelio.company_client.ui.modular.common_functions.adapter.ContractAdapter
import com.jaltelio.company_client.ui.modular.common_functions.presenter.DoApplyPassPresenter
import kotlinx.android.synthetic.main.activity_apply_pass.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

/**
 * @Description:通行证申请
 */

class ApplyPassActivity : BaseActivity(), Contract.DoApplyPassView, View.OnClickListener {

    /**
     * Created on first use; attachView in initDefaultShowView binds it to this view before any
     * submit click can reach doApplyPass.
     */
    private val mPresenter by lazy { DoApplyPassPresenter() }
    private var lay_chooseVehicles: LinearLayout? = null //选择车辆
    private var tv_vehicles: TextView? = null //车辆名称
    private var tv_ct: TextView? = null //ct
    private var tv_yellow: TextView? = null //黄牌
    private var tv_orange: TextView? = null //橙牌
    private var tv_red: TextView? = null //红牌
    private var tv_add: TextView? = null //添加
    private var et_person: EditText? = null //车队负责人
    private var et_phone: EditText? = null //联系方式
    private var et_route: EditText? = null //路线
    /**
     * Holds the vehicleIds extra returned by ChooseVehiclesActivity and is sent back to it when
     * the chooser is reopened; empty means nothing is chosen and blocks submission.
     */
    private var vehicleIds: String = ""
    private var adapter: ContractAdapter? = null
    /**
     * Contracts received through receiveContract, passed to applyPassAdapter when it is created,
     * and serialized into the contracts parameter on submit.
     */
    private var list: ArrayList<ContractEvent> = ArrayList()
    private var applyPassAdapter: ApplyPassAdapter? = null
    /**
     * -1 means no category chosen yet and fails validation; the four category click branches set 1
     * to 4, which is sent in string form as the type parameter.
     */
    private var type = -1 //通行证类别 1：ct, 2：黄牌, 3：橙牌, 4：红牌
    /**
     * Raised after the request is handed to the presenter and cleared in doApplyPassResult, so
     * repeated submit clicks in between are ignored.
     */
    private var isSubmitting: Boolean = false//按钮防重复提交

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so contract events are received
        // for the activity's whole life.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_apply_pass)
        initDefaultShowView()
    }

    private fun initDefaultShowView() {
        tv_back.visibility = View.VISIBLE
        tv_title.text = "通行证申请"
        tv_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)

        mPresenter.attachView(this)
        // The header and footer are inflated separately and attached to the adapter, so their
        // widgets are looked up on these views; that is why these fields are nullable and accessed
        // with safe calls.
        val headerView = View.inflate(this, R.layout.header_view, null)
        val footerView = View.inflate(this, R.layout.footer_view, null)
        lay_chooseVehicles = headerView.findViewById(R.id.lay_chooseVehicles)
        tv_ct = headerView.findViewById(R.id.tv_ct)
        tv_vehicles = headerView.findViewById(R.id.tv_vehicles)
        tv_yellow = headerView.findViewById(R.id.tv_yellow)
        tv_orange = headerView.findViewById(R.id.tv_orange)
        tv_red = headerView.findViewById(R.id.tv_red)
        et_person = headerView.findViewById(R.id.et_person)
        et_phone = headerView.findViewById(R.id.et_phone)
        et_route = headerView.findViewById(R.id.et_route)
        tv_add = footerView.findViewById(R.id.tv_add)
        lay_chooseVehicles?.setOnClickListener(this)
        tv_ct?.setOnClickListener(this)
        tv_yellow?.setOnClickListener(this)
        tv_orange?.setOnClickListener(this)
        tv_red?.setOnClickListener(this)
        tv_add?.setOnClickListener(this)

        //初始化列表
        applyPassAdapter = ApplyPassAdapter(R.layout.item_push_contract, list)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        recyclerView.adapter = applyPassAdapter
        // The header sits above the contract rows and the footer, holding the add button, sits
        // below them.
        applyPassAdapter?.addHeaderView(headerView)
        applyPassAdapter?.addFooterView(footerView)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> onBackPressed()

            // Request code 100 is matched in onActivityResult to read back the chosen vehicles.
            R.id.lay_chooseVehicles -> {
                val intent = Intent(this, ChooseVehiclesActivity::class.java)
                intent.putExtra("vehicleIds", vehicleIds)
                startActivityForResult(intent, 100)
            }

            // Each category branch sets type, gives its own label the selected background and text
            // color, and resets the other three to the unselected style, so only one label looks
            // chosen.
            R.id.tv_ct -> {
                type = 1
                tv_ct?.setBackgroundResource(R.drawable.shape_selected1)
                tv_ct?.setTextColor(Color.parseColor("#FFFFFF"))
                tv_yellow?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_orange?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_red?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_yellow?.setTextColor(Color.parseColor("#018AFF"))
                tv_orange?.setTextColor(Color.parseColor("#018AFF"))
                tv_red?.setTextColor(Color.parseColor("#018AFF"))
            }

            R.id.tv_yellow -> {
                type = 2
                tv_yellow?.setBackgroundResource(R.drawable.shape_selected1)
                tv_yellow?.setTextColor(Color.parseColor("#FFFFFF"))
                tv_ct?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_orange?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_red?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_ct?.setTextColor(Color.parseColor("#018AFF"))
                tv_orange?.setTextColor(Color.parseColor("#018AFF"))
                tv_red?.setTextColor(Color.parseColor("#018AFF"))
            }

            R.id.tv_orange -> {
                type = 3
                tv_orange?.setBackgroundResource(R.drawable.shape_selected1)
                tv_orange?.setTextColor(Color.parseColor("#FFFFFF"))
                tv_ct?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_yellow?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_red?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_ct?.setTextColor(Color.parseColor("#018AFF"))
                tv_yellow?.setTextColor(Color.parseColor("#018AFF"))
                tv_red?.setTextColor(Color.parseColor("#018AFF"))
            }

            R.id.tv_red -> {
                type = 4
                tv_red?.setBackgroundResource(R.drawable.shape_selected1)
                tv_red?.setTextColor(Color.parseColor("#FFFFFF"))
                tv_ct?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_yellow?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_orange?.setBackgroundResource(R.drawable.shape_unselect1)
                tv_ct?.setTextColor(Color.parseColor("#018AFF"))
                tv_yellow?.setTextColor(Color.parseColor("#018AFF"))
                tv_orange?.setTextColor(Color.parseColor("#018AFF"))
            }

            // This activity adds contracts only in receiveContract, not from a result of this
            // launch.
            R.id.tv_add -> startActivity(Intent(this, ApplyPassNextActivity::class.java))

            R.id.btn_submit -> {
                // Checks stop at the first failure, in the order vehicles, category, person,
                // phone, route, contracts, with a toast naming what is missing.
                if (isSubmitting) return
                if (TextUtils.isEmpty(vehicleIds)) {
                    toast("请选择要申请通行证的车辆")
                    return
                } else if (type == -1) {
                    toast("请选择通行证类别")
                    return
                } else if (TextUtils.isEmpty(et_person!!.text.toString())) {
                    toast("请填写车队负责人")
                    return
                } else if (TextUtils.isEmpty(et_phone!!.text.toString())) {
                    toast("请输入负责人联系方式")
                    return
                } else if (TextUtils.isEmpty(et_route!!.text.toString())) {
                    toast("请输入行驶路线")
                    return
                } else if (list.size == 0) {
                    toast("请先添加工地合同")
                    return
                }

                //处理合同参数
                val buffer = StringBuffer()
                // Joins each contract's toString() with commas inside brackets; for three
                // contracts A, B, C the result is "[A,B,C]". The check above guarantees at least
                // one element, so the closing bracket is always appended.
                if (list.isNotEmpty()) {
                    buffer.append("[")
                    for (i in 0 until list.size) {
                        if (i == list.size - 1) {
                            buffer.append(list[i].toString())
                            buffer.append("]")
                        } else {
                            buffer.append(list[i].toString())
                            buffer.append(",")
                        }
                    }
                }
                val contracts = buffer.toString()

                /**创建参数对象*/
                val params = HashMap<String, String>()
                params["type"] = type.toString() //通行证类别
                params["contacts"] = et_person!!.text.toString() //车队负责人
                params["contactPhone"] = et_phone!!.text.toString() //负责人联系方式
                params["runningRoute"] = et_route!!.text.toString() //行驶路线
                params["vehicleIds"] = vehicleIds //车辆id字符串
                params["contracts"] = contracts //合同列表

                /**执行申请通行证*/
                mPresenter.doApplyPass(params)
                isSubmitting = true
            }
        }
    }

    override fun doUploadFileResult(upLoadResultModel: UpLoadResultModel, netImg: MutableList<String>) {}

    /**执行申请通行证返回结果*/
    override fun doApplyPassResult(commonModel: CommonModel) {
        // Cleared before the outcome is checked, so a failed request can be submitted again.
        isSubmitting = false
        if (commonModel.isSuccess) {
            toast("提交申请成功，请耐心等待审核...")
            // Posts "refresh_pass_list" as a MessageEvent so other subscribers can reload pass
            // lists, then closes this screen.
            EventBus.getDefault().post(MessageEvent("refresh_pass_list"))
            finish()
        } else
            toast(commonModel.msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request from lay_chooseVehicles is handled. A non-OK result clears the
        // selection, OK with null data keeps the previous one, and a missing vehicleIds extra
        // becomes empty.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    vehicleIds = data.getStringExtra("vehicleIds") ?: ""
                    tv_vehicles?.text = data.getStringExtra("vehicleNames")
                }
            } else {
                vehicleIds = ""
                tv_vehicles?.text = ""
            }
        }
    }


    /**
     * Delivered on the main thread because it changes the list and notifies the adapter, which
     * updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveContract(contractEvent: ContractEvent) {
        list.add(contractEvent)
        applyPassAdapter?.notifyDataSetChanged()
        // Scrolls to adapter position list.size, for example position 3 after the third contract
        // is added.
        recyclerView.smoothScrollToPosition(list.size)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter binding made in initDefaultShowView and stops EventBus delivery
        // to this instance.
        mPresenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }
}
