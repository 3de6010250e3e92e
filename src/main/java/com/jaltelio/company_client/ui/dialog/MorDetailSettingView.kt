/*
 * Shows a bottom-sheet dialog that either clears or calibrates the device given by deviceNo, and
 * sends that choice to the server. Two image toggles set settingType, and the weight field is
 * enabled only for calibration. The confirm button dispatches on settingType to cleanData or
 * calibrateWeight. Each builds a string map and subscribes to setMorSetting on an IO thread, with
 * results delivered on the main thread. On success the server message is shown and the dialog
 * dismisses; otherwise the message is shown and the dialog stays open.
 */
package com.jaltelio.company_client.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.common_library.utils.DecimalDigitsInputFilter
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.math.roundToInt

class MorDetailSettingView(
    private val deviceNo: String,
    private val remainCapacity: String,
    bottomMargin: Int
) : BaseBottomDialogFragment(ScreenUtils.dpToPx(5), bottomMargin), View.OnClickListener {

    /**
     * Starts at -1, so pressing confirm before choosing shows a tip instead of sending anything;
     * only 1 and 2 lead to a request.
     */
    private var settingType = -1 // 1:标定重量,2:清零

    /**
     * Handles kept so onDestroy can dispose in-flight requests; each new request overwrites the
     * earlier handle in its field.
     */
    private var cleanRequest: Disposable? = null
    private var calibrateRequest: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener must be set through setOnHiddenChangedListener before the view is created,
        // or this false notice is skipped; onDestroy sends the matching true.
        mHiddenChangedListener?.onHiddenChanged(false)
        showMorInfo()
    }

    private fun showMorInfo() {
        requireView().findViewById<TextView>(R.id.tvYu).text = "余量：$remainCapacity"
        // Stays disabled until the calibration toggle is picked.
        requireView().findViewById<EditText>(R.id.etWeight).isEnabled = false
        requireView().findViewById<EditText>(R.id.etWeight).filters =
            arrayOf(DecimalDigitsInputFilter(2, 2))
        requireView().findViewById<ImageView>(R.id.imageClean).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imageWeight).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnSure).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // Returns early when ViewUtil.isFastClick reports true, so that click changes no selection
        // and sends nothing.
        if (ViewUtil.isFastClick()) return
        when (v?.id) {
            R.id.imageClean -> {
                // Choosing clear disables the weight field; text already typed stays there but is
                // never sent for this type.
                settingType = 2
                requireView().findViewById<ImageView>(R.id.imageClean)
                    .setImageResource(R.mipmap.icon_checked)
                requireView().findViewById<ImageView>(R.id.imageWeight)
                    .setImageResource(R.mipmap.icon_unchecked)

                requireView().findViewById<EditText>(R.id.etWeight).isEnabled = false
            }

            R.id.imageWeight -> {
                settingType = 1
                requireView().findViewById<ImageView>(R.id.imageWeight)
                    .setImageResource(R.mipmap.icon_checked)
                requireView().findViewById<ImageView>(R.id.imageClean)
                    .setImageResource(R.mipmap.icon_unchecked)

                requireView().findViewById<EditText>(R.id.etWeight).isEnabled = true
            }

            R.id.btnSure -> {
                when (settingType) {
                    -1 -> showTip("请选择清零或者标定!")
                    // Any settingType other than -1, 1 or 2 falls through with no action.
                    1 -> calibrateWeight()
                    2 -> cleanData()
                }
            }
        }
    }

    private fun cleanData() {
        val map = HashMap<String, String>()
        map["deviceNo"] = deviceNo
        // The clear request carries only deviceNo and settingType, no weight.
        map["settingType"] = "2"
        // A thrown error is only printed, so the dialog stays open with no tip.
        cleanRequest = RetrofitManager.apiHelper
            .setMorSetting(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model ->
                    if (model.success) {
                        showTip(model.msg)
                        dismiss()
                    } else {
                        showTip(model.msg)
                    }
                }, { it.printStackTrace() }
            )
    }

    private fun calibrateWeight() {
        // Non-numeric text such as "abc" parses to null, which shows a tip and returns before any
        // request is built.
        if (requireView().findViewById<EditText>(R.id.etWeight).text.toString().toDoubleOrNull() == null) {
            showTip("请标定数值!")
            return
        }
        val map = HashMap<String, String>()
        map["deviceNo"] = deviceNo
        map["settingType"] = "1"
        // Kilograms typed by the user are sent as integer grams, rounded: "1.25" becomes 1250.
        map["weight"] = (requireView().findViewById<EditText>(R.id.etWeight).text.toString()
            .toDouble() * 1000).roundToInt().toString()
        // Same response handling as cleanData: success shows the message and dismisses, failure
        // only shows the message.
        calibrateRequest = RetrofitManager.apiHelper
            .setMorSetting(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model ->
                    if (model.success) {
                        showTip(model.msg)
                        dismiss()
                    } else {
                        showTip(model.msg)
                    }
                }, { it.printStackTrace() }
            )
    }

    private fun showTip(tip: String) {
        // Passes a null callback, so the tip just closes when confirmed.
        DialogUtil.showTipDialog(context, tip, "确定", null)
    }

    override fun onDestroy() {
        mHiddenChangedListener?.onHiddenChanged(true)
        // Disposing before super cancels the subscriptions, so their callbacks cannot run against
        // a destroyed fragment.
        cleanRequest?.dispose()
        calibrateRequest?.dispose()
        super.onDestroy()
    }

    interface OnHiddenChangedListener {
        fun onHiddenChanged(hidden: Boolean)
    }

    private var mHiddenChangedListener: OnHiddenChangedListener? = null

    fun setOnHiddenChangedListener(hiddenChangedListener: OnHiddenChangedListener) {
        mHiddenChangedListener = hiddenChangedListener
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_mor_setting
    }
}
