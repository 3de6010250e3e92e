/*
 * Bottom dialog for one device that shows its platform number and remaining capacity and offers
 * two exclusive choices, clear or calibrate with a typed weight. Tapping a choice image sets
 * settingType, and Sure dispatches on it to cleanData or calibrateWeight, which each post a
 * setMorSetting map with deviceNo and settingType. A successful reply shows its message and
 * dismisses the dialog, while a failed reply shows the message and leaves it open. The optional
 * hidden-change listener hears false when the view is created and true on destroy, where the held
 * requests are also disposed.
 */
package com.jaltelio.company_client.ui.dialog

import android.os.Bundle
import android.view.View
import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.common_library.utils.DecimalDigitsInputFilter
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.MorInfoModel
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.view_mor_setting.*

class MorSettingView(private val morInfoModel: MorInfoModel, bottomMargin: Int) : BaseBottomDialogFragment(ScreenUtils.dpToPx(5), bottomMargin), View.OnClickListener {

    // The latest clear and calibrate subscriptions are kept only so onDestroy can dispose them.
    private var cleanRequest: Disposable? = null
    private var calibrateRequest: Disposable? = null
    private var mHiddenChangedListener: OnHiddenChangedListener? = null
    // Stays -1 until one of the choice images is tapped, and until then Sure only shows a prompt.
    private var settingType = -1 //1 标定  2 清零

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with onHiddenChanged(true) in onDestroy, so a listener set before the view exists
        // sees both ends of the dialog's life.
        mHiddenChangedListener?.onHiddenChanged(false)
        showMorInfo()
    }

    private fun showMorInfo() {
        tvNo.text = morInfoModel.data.platformNo
        tvYu.text = "余量：${morInfoModel.data.remainCapacity}"
        // The weight field starts disabled, and only tapping the calibrate image enables it.
        etWeight.isEnabled = false
        etWeight.filters = arrayOf(DecimalDigitsInputFilter(2, 2))
        imageClean.setOnClickListener(this)
        imageWeight.setOnClickListener(this)
        btnSure.setOnClickListener(this)
    }

    override fun getLayoutRes() = R.layout.view_mor_setting

    override fun onClick(v: View?) {
        // Taps that ViewUtil.isFastClick flags are dropped for all three buttons.
        if (ViewUtil.isFastClick()) return
        when (v?.id) {
            R.id.imageClean -> {
                settingType = 2
                imageClean.setImageResource(R.mipmap.icon_checked)
                imageWeight.setImageResource(R.mipmap.icon_unchecked)
                // Clearing sends no weight, so the field is locked again; text already typed
                // stays, but cleanData ignores it.
                etWeight.isEnabled = false
            }
            R.id.imageWeight -> {
                settingType = 1
                imageClean.setImageResource(R.mipmap.icon_unchecked)
                imageWeight.setImageResource(R.mipmap.icon_checked)
                etWeight.isEnabled = true
            }
            R.id.btnSure -> {
                // settingType can only be -1, 1 or 2, so each value has a branch.
                when (settingType) {
                    1 -> {
                        calibrateWeight()
                    }
                    2 -> {
                        cleanData()
                    }
                    -1 -> {
                        showTip("请选择清零或者标定!")
                    }
                }
            }
        }
    }

    private fun cleanData() {
        val map = HashMap<String, String>()
        map["deviceNo"] = morInfoModel.data.deviceNo
        map["settingType"] = "2"
        // The call runs on the io scheduler and delivers its result on the main thread, where
        // showTip and dismiss touch the UI.
        cleanRequest = RetrofitManager.apiHelper.setMorSetting(map).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.success) {
                    showTip(it.msg)
                    dismiss()
                } else {
                    showTip(it.msg)
                }
            }, {
                it.printStackTrace()
            })
    }

    private fun calibrateWeight() {
        if (etWeight.text.toString().toDoubleOrNull() == null) {
            showTip("请标定数值!")
            return
        }
        val map = HashMap<String, String>()
        map["deviceNo"] = morInfoModel.data.deviceNo
        map["settingType"] = "1"
        // Entered weight times 1000, rounded to an integer, for example 1.25 gives 1250.
        map["weight"] = (etWeight.text.toString().toDouble() * 1000).roundToInt().toString()
        calibrateRequest = RetrofitManager.apiHelper.setMorSetting(map).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.success) {
                    showTip(it.msg)
                    dismiss()
                } else {
                    showTip(it.msg)
                }
            }, {
                it.printStackTrace()
            })
    }

    private fun showTip(tip: String) {
        DialogUtil.showTipDialog(context, tip, "确定", null)
    }

    override fun onDestroy() {
        // The listener is told first, then both requests are disposed so a late reply is not
        // delivered to a destroyed dialog.
        mHiddenChangedListener?.onHiddenChanged(true)
        cleanRequest?.dispose()
        calibrateRequest?.dispose()
        super.onDestroy()
    }

    // This must be called before the view is created for the listener to get the false call from
    // onViewCreated.
    fun setOnHiddenChangedListener(hiddenChangedListener: OnHiddenChangedListener) {
        mHiddenChangedListener = hiddenChangedListener
    }

    interface OnHiddenChangedListener {
        fun onHiddenChanged(hidden: Boolean)
    }


}
