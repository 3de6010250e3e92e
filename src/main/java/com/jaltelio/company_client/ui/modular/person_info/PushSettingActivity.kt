/*
 * Shows seven notification switches that take their starting state from fields on DataServer and
 * write every change straight back to them. The initial values are set before any listener is
 * attached, so filling in the switches does not call onCheckedChanged and reassign the same
 * values.
 */
package com.jaltelio.company_client.ui.modular.person_info

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.ui.base.BaseActivity

/**
 *  Describe :消息推送设置
 */
class PushSettingActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actviity_push_setting)
        initShowDefaultView()
    }

    private fun initShowDefaultView() {
        findViewById<TextView>(R.id.tv_title).text = "消息推送设置"
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        //设置初始值
        findViewById<Switch>(R.id.sprinkling).isChecked = DataServer.mSwitchSprinkling
        // Each switch mirrors one DataServer field with a matching name. Adding a switch means
        // adding a line here, a listener registration below and a branch in onCheckedChanged.
        findViewById<Switch>(R.id.illegalUnloading).isChecked = DataServer.mSwitchIllegalUnloading
        findViewById<Switch>(R.id.deviate).isChecked = DataServer.mSwitchDeviate
        findViewById<Switch>(R.id.overSpeed).isChecked = DataServer.mSwitchOverSpeed
        findViewById<Switch>(R.id.offline).isChecked = DataServer.mSwitchOffline
        findViewById<Switch>(R.id.message).isChecked = DataServer.mSwitchMessage
        findViewById<Switch>(R.id.adas).isChecked = DataServer.mSwitchAdas

        //设置监听事件
        findViewById<Switch>(R.id.sprinkling).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.illegalUnloading).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.deviate).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.overSpeed).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.offline).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.message).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.adas).setOnCheckedChangeListener(this)
    }

    /**
     * One listener serves all seven switches. The view id decides which DataServer field receives
     * the new checked state, and an id that matches no branch is ignored. The change takes effect
     * as soon as the switch flips, with no separate save step.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView?.id){
            R.id.sprinkling->DataServer.mSwitchSprinkling = isChecked
            R.id.illegalUnloading->DataServer.mSwitchIllegalUnloading = isChecked
            R.id.deviate->DataServer.mSwitchDeviate = isChecked
            R.id.overSpeed->DataServer.mSwitchOverSpeed = isChecked
            R.id.offline->DataServer.mSwitchOffline = isChecked
            R.id.message->DataServer.mSwitchMessage = isChecked
            R.id.adas->DataServer.mSwitchAdas = isChecked
        }
    }
}
