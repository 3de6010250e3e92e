/*
 * Shows one alarm's details, taken from Intent extras, and pages through its media files in a
 * ViewPager. initView copies the extras into fields and fills the text views. When an alarm number
 * is present, it requests the file list on an io thread and hands the result to showFiles on the
 * main thread. showFiles builds the pager adapter and collects image URLs into imgUrls. The page
 * listener and onClick read that adapter to update the arrows and index and to step pages.
 * findBigImage later hands imgUrls to ImageViewer.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.lxj.xpopup.core.BasePopupView
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.AlarmFileModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.common_functions.adapter.AlarmPagerAdapter
import com.jaltelio.company_client.ui.view.ImageViewer
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_alarm_detail.*

class AlarmDetailActivity : BaseActivity(), View.OnClickListener {
    private var alarmNumStr: String? = ""
    private var alarmTypeName: String? = ""
    private var plateNo: String? = ""
    private var enterpriseName: String? = ""
    private var driverName = ""
    private var phone = ""
    private var alarmCarSpeed: String? = ""
    private var drivingDirection: String? = ""
    private var alarmDateTime: String? = ""
    private var alarmLocation: String? = ""
    private var loadingPopup: BasePopupView? = null
    private var adapter: AlarmPagerAdapter? = null
    // Reads the page count from adapter on every scroll callback and does nothing while adapter is
    // still null, before the file request returns.
    private val listener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int, positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            adapter?.apply {
                val count = this.count
                // Each arrow is hidden at its own end, so a single page shows neither.
                flLeft.visibility = if (position == 0) View.GONE else View.VISIBLE
                flRight.visibility = if (position == count - 1) View.GONE else View.VISIBLE
                // For example, with 3 pages, position 0 shows "1/3" with the left arrow hidden and
                // the right shown, and position 2 hides the right arrow.
                tvIndex.text = "${(position + 1)}/$count"
            }
        }

        override fun onPageSelected(position: Int) {

        }

    }
    // Holds only the URLs of type-1 files, in file order, so an index into it is not the same as a
    // pager position when other file types are mixed in.
    private val imgUrls = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_detail)
        initView()
    }

    private fun initView() {
        tv_title.text = "报警信息"
        tv_back.visibility = View.VISIBLE
        tv_back.setOnClickListener { onBackPressed() }

        alarmNumStr = intent.getStringExtra("alarmNumStr")
        alarmTypeName = intent.getStringExtra("alarmTypeName")
        plateNo = intent.getStringExtra("plateNo")
        enterpriseName = intent.getStringExtra("enterpriseName")
        driverName = intent.getStringExtra("driverName") ?: ""
        phone = intent.getStringExtra("phone") ?: ""
        alarmCarSpeed = intent.getStringExtra("alarmCarSpeed")
        drivingDirection = intent.getStringExtra("drivingDirection")
        alarmDateTime = intent.getStringExtra("alarmDateTime")
        alarmLocation = intent.getStringExtra("alarmLocation")

        tvAlarmTypeName.text = alarmTypeName ?: "-"
        tvPlateNo.text = plateNo ?: "-"
        tvEnterpriseName.text = enterpriseName ?: "-"
        tvAlarmCarSpeed.text = "${alarmCarSpeed}km/h"
        tvDrivingDirection.text = drivingDirection ?: "-"
        tvAlarmDateTime.text = alarmDateTime ?: "-"
        tvAlarmLocation.text = alarmLocation ?: "-"
        // driverName and phone fall back to "" rather than null, so a missing extra leaves a blank
        // part instead of the word null.
        tvDriverName.text = driverName + "  " + phone

        viewPager.addOnPageChangeListener(listener)
        flLeft.setOnClickListener(this)
        flRight.setOnClickListener(this)
        tvDriverName.setOnClickListener(this)
        imgPhone.setOnClickListener(this)

        // The icon is hidden exactly when onClick would refuse to dial, so the two checks must
        // stay in step.
        if (phone.isNullOrEmpty()) {
            imgPhone.visibility = View.GONE
        } else {
            imgPhone.visibility = View.VISIBLE
        }
        // Without an alarm number no request is made and only the empty layout is shown.
        if (!alarmNumStr.isNullOrEmpty()) {
            getAdasAlarmFile()
        } else {
            layEmpty.visibility = View.VISIBLE
        }

    }

    override fun onClick(view: View?) {
        // Taps that ViewUtil.isFastClick reports as too quick are dropped before any branch runs.
        if (ViewUtil.isFastClick()) {
            return
        }
        when (view?.id) {
            R.id.tvDriverName, R.id.imgPhone -> {
                if (!phone.isNullOrEmpty()) {
                    callPhone(phone)
                }
            }

            R.id.flLeft -> {
                val currentItem = viewPager.currentItem
                if (currentItem >= 1) {
                    viewPager.currentItem = currentItem - 1
                }
            }
            R.id.flRight -> {
                val currentItem = viewPager.currentItem
                adapter?.let {
                    // A step is made only when another page follows. With count 3, current 1 moves
                    // to 2, but current 2 stays put. Taps are ignored while adapter is null.
                    if (currentItem <= it.count - 2)
                        viewPager.currentItem = currentItem + 1
                }
            }
        }
    }

    private fun getAdasAlarmFile() {
        // This is called only after initView has found alarmNumStr non-empty. Results are observed
        // on the main thread because showFiles changes views.
        RetrofitManager.apiHelper.getAdasAlarmFile(alarmNumStr!!).subscribeOn(Schedulers.io())
                .observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(Consumer {
                    // The popup is dismissed on both the success and error paths, and this is a
                    // no-op while loadingPopup is null.
                    loadingPopup?.dismiss()
                    showFiles(it)
                }, Consumer {
                    // The error path only logs and dismisses, so the screen keeps the state that
                    // initView set.
                    it.printStackTrace()
                    loadingPopup?.dismiss()
                })
    }

    /**
     * 展示所有多媒体
     */
    private fun showFiles(model: AlarmFileModel) {
        if (model.success) {
            //多媒体
            adapter = AlarmPagerAdapter(supportFragmentManager, model.data)
            viewPager.adapter = adapter
            if (model.data.isNullOrEmpty()) {
                tvIndex.visibility = View.GONE
                layEmpty.visibility = View.VISIBLE
                flLeft.visibility = View.GONE
                flRight.visibility = View.GONE
            } else {
                tvIndex.visibility = View.VISIBLE
                // The first label is set here directly, and later labels come from the page
                // listener as the user scrolls.
                tvIndex.text = "1/${model.data.size}"
                model.data.forEach {
                    if (it.type == 1) {
                        //图片
                        imgUrls.add(it.lookUri ?: "")
                    }
                }
            }
        } else {
            toast(model.msg)
            flLeft.visibility = View.GONE
            flRight.visibility = View.GONE
            layEmpty.visibility = View.VISIBLE
        }
    }

    /**
     * 放大看图片
     */
    fun findBigImage(position: Int) {
        // Passes the whole image list plus the starting index, which counts within imgUrls and not
        // within pager positions.
        val intent = Intent(this, ImageViewer::class.java)
        intent.putStringArrayListExtra("urls", imgUrls)
        intent.putExtra("position", position)
        startActivity(intent)
    }


}
