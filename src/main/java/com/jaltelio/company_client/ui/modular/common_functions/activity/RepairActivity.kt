/*
 * Repair-report form screen: the user picks vehicle or mortar tank, chooses a device through
 * DeviceNoFragmentDialog, and fills in a description, contact person and phone. Every field change
 * leads into initMod, which toggles the submit button and binds its click handler again. A click
 * builds a string map and hands it to DoRepairPresenter.doRepair. The presenter replies through
 * showDoRepairResult, which on success posts a refresh event over EventBus and closes the screen.
 * The presenter is attached in onCreate and detached in onDestroy.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RadioGroup
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.MessageEvent
import com.jaltelio.company_client.data.model.CommonModel
import com.jaltelio.company_client.data.model.DeviceNoModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.presenter.DoRepairPresenter
import com.jaltelio.company_client.ui.view.DeviceNoFragmentDialog
import com.jaltelio.company_client.utils.setAlphaEnabled
import kotlinx.android.synthetic.main.activity_repair.*
import org.greenrobot.eventbus.EventBus

/**
 * 报修
 * */
class RepairActivity : BaseActivity(), Contract.DoRepairView {
    private var isRequesting = false
    override fun dismissLoading() {
    }

    override fun showLoading() {
    }

    internal val mPresenter: DoRepairPresenter by lazy {
        DoRepairPresenter()
    }
    /**
     * Device category, sent as the "type" field and passed to the picker dialog: 1 for vehicle
     * (the default, matching the initial label) and 2 for mortar tank.
     */
    var type: Int = 1
    /**
     * deviceNo and version are set only from the picker dialog and must both be non-empty to
     * enable submit; equipmentNo is what the form displays and what is sent as "equipmentNo".
     */
    var deviceNo: String = ""
    var version: String = ""
    var equipmentNo: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair)
        tv_back.visibility = View.VISIBLE
        tv_back.setOnClickListener { onBackPressed() }
        tv_title.text = "新增报修"
        // Attached before any listener is wired, so no user action can reach the presenter before
        // it has a view.
        mPresenter.attachView(this)
        initDefaultShowView()
    }

    private fun initDefaultShowView() {
        tv_no.text = "车辆编号  "
        // Clears the selection; initMod then disables submit until a new device is chosen.
        image_clean.setOnClickListener {
            deviceNo = ""
            version = ""
            equipmentNo = ""
            etDeviceNo.text = ""
            initMod()
        }
        // Switching category drops the current selection; clearing deviceNo and version makes
        // initMod disable submit until a device of the new type is picked.
        rbGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    //砂浆罐
                    R.id.rb_mor -> {
                        type = 2
                        tv_no.text = "砂浆罐编号"
                        // Unchecks the sibling explicitly so the two buttons never both show as
                        // selected.
                        rb_veh.isChecked = false
                        deviceNo = ""
                        version = ""
                        etDeviceNo.text = ""
                        etDesc.hint = "请输入砂浆罐编号，并描述故障内容"
                        initMod()
                    }
                    //车辆
                    R.id.rb_veh -> {
                        type = 1
                        tv_no.text = "车辆编号  "
                        rb_mor.isChecked = false
                        deviceNo = ""
                        version = ""
                        etDeviceNo.text = ""
                        etDesc.hint = "请输入车牌号，并描述故障内容"
                        initMod()
                    }
                }
            }
        })
        etDesc.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Caps the description at 100 characters: pasting 120 keeps the first 100 and puts
                // the cursor at position 100. The setText call enters this callback again, but the
                // length is then 100, so the branch is skipped and no loop arises.
                if (etDesc.text.toString().length > 100) {
                    toast("故障描述最多输入100字")
                    etDesc.setText(etDesc.text.subSequence(0, 100).toString())
                    etDesc.setSelection(etDesc.text.subSequence(0, 100).toString().length)
                }
                initMod()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        etPerson.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                initMod()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                initMod()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        lay_deviceNo.setOnClickListener {
            // A new dialog is built on each click with the current type, so a category switch
            // takes effect the next time it opens.
            var dialog = DeviceNoFragmentDialog(mPresenter, type)
            dialog.setResultCallBack(object : DeviceNoFragmentDialog.ResultCallBack {
                override fun onResultSure(deviceNo1: String, version1: String, equipmentNo1: String) {
                    deviceNo = deviceNo1
                    version = version1
                    equipmentNo = equipmentNo1
                    etDeviceNo.text = equipmentNo
                    initMod()
                }
            })
            dialog.show(supportFragmentManager, "device_no")
        }
    }

    /**
     * Enables submit only when deviceNo, version, description, contact person and phone are all
     * non-empty. Each call also sets the click listener again, replacing the previous one. The
     * listener reads the fields when clicked, so the map holds current values. Until the first
     * call the button has no handler.
     */
    internal fun initMod() {
        if (TextUtils.isEmpty(deviceNo) || TextUtils.isEmpty(version) || TextUtils.isEmpty(etDesc.text) || TextUtils.isEmpty(etPerson.text) || TextUtils.isEmpty(
                etPhone.text
            )
        ) {
            btn_submit.setAlphaEnabled(false)
        } else {
            btn_submit.setAlphaEnabled(true)
        }
        btn_submit.setOnClickListener {
            var map = hashMapOf<String, String>()
            map["equipmentNo"] = equipmentNo
            // type is sent as its decimal string, "1" or "2".
            map["type"] = "$type"
            map["issueDescription"] = etDesc.text.toString()
            map["contacts"] = etPerson.text.toString()
            map["contactPhone"] = etPhone.text.toString()
            map["deviceNo"] = deviceNo
            map["version"] = version
            mPresenter.doRepair(map)
        }
    }

    override fun showDoRepairResult(commonModel: CommonModel) {
        if (commonModel.isSuccess) {
            // Posted before finish so that any subscriber to this message can reload the repair
            // list.
            EventBus.getDefault().post(MessageEvent("refresh_repair_list"))
            toast("申报成功")
            finish()
        } else {
            // On failure the screen stays open with the inputs intact and the model's msg is
            // shown.
            toast(commonModel.msg)
        }
    }

    override fun showDeviceNo(it: DeviceNoModel) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        mPresenter.detachView()
    }
}
