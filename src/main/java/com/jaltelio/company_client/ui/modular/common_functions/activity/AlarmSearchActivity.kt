/*
 * Runs a keyword search over one of two remote alarm lists (vehicle or ADAS) and shows the results
 * page by page in a RecyclerView inside a SmartRefreshLayout. Intent extras read in onCreate
 * choose the list and the fixed filters; a search, a pull-to-refresh or a load-more sets the
 * shared page index and calls the matching get method. That method sends an RxJava request, and
 * its success callback merges the returned page into the backing list. The isRefreshing and
 * isLoadingMore flags, together with index, tell the handlers and finishLoading which
 * refresh-layout state to close and whether to roll back a page.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.VehicleAlarmModel
import com.jaltelio.company_client.data.model.response.AdasDataX
import com.jaltelio.company_client.data.model.response.AdasModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.common_functions.adapter.AdasAlarmAdapter
import com.jaltelio.company_client.ui.modular.common_functions.adapter.VehAlarmAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_vehicle_alarm_search.*

import java.util.ArrayList

/**
 * The activity is also the click listener for the back, search and clear icons, which are all
 * routed through onClick.
 */
class AlarmSearchActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set by the load-more listener and cleared by a show handler or finishLoading, so only the
     * request that started a load-more closes the footer.
     */
    private var isLoadingMore = false
    private var isRefreshing = false
    // 1 = vehicle alarm list, anything else = ADAS alarm list
    private var mShowAlarmType = 1
    /**
     * The three filters below come from the intent and stay fixed for the life of the screen; an
     * empty or null value leaves its key out of the request map.
     */
    private var mVehType: String? = ""
    private var mAlarmSystemCode: String? = ""
    private var mAlarmTypeCode: String? = ""
    /**
     * A 1-based page number that both requests send as pageNumber. Every new search and every
     * refresh resets it to 1, and each load-more raises it by one.
     */
    private var index = 1
    /**
     * Each list is the adapter's own backing data, so the handlers change it in place and then
     * call notifyDataSetChanged instead of handing over a new list.
     */
    private var mVehList = ArrayList<VehicleAlarmModel.DataBean.RecordBean>()
    /**
     * Both adapters are created lazily on first access, but initDefaultShowView touches both, so
     * each is built even though only one is attached.
     */
    private val mVehAdapter by lazy { VehAlarmAdapter(mVehList) }
    private var mAdasList = ArrayList<AdasDataX>()
    private val mAdasAdapter by lazy { AdasAlarmAdapter(mAdasList) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_alarm_search)
        initDefaultShowView()
        initRefreshLayout()
    }

    /**
     * Both listeners are properties that are initialised when the activity is constructed, so they
     * already exist when they are registered here.
     */
    private fun initRefreshLayout() {
        smartRefreshLayout
                .setOnLoadMoreListener(mLoadingMoreListener)
                .setOnRefreshListener(mRefreshListener)
    }

    private fun initDefaultShowView() {
        // When the extra is missing, the screen defaults to the vehicle list; any other value
        // selects the ADAS list for the whole session.
        mShowAlarmType = intent.getIntExtra("ShowAlarmType", 1)
        mVehType = intent.getStringExtra("VehType")
        mAlarmSystemCode = intent.getStringExtra("AlarmSystemCode")
        mAlarmTypeCode = intent.getStringExtra("AlarmTypeCode")

        imgBack.setOnClickListener(this)
        imgSearch.setOnClickListener(this)
        imgClean.setOnClickListener(this)

        etSearch.addTextChangedListener(mWatcher)
        etSearch.setOnEditorActionListener(mEditorActionListener)

        // Each adapter needs its own inflated empty view, because one View instance cannot have
        // two parents.
        val emptyView1 = View.inflate(this, R.layout.empty_view, null)
        val emptyView2 = View.inflate(this, R.layout.empty_view, null)
        mVehAdapter.setEmptyView(emptyView1)
        mVehAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        mAdasAdapter.setEmptyView(emptyView2)
        mAdasAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        if (mShowAlarmType == 1) {
            recyclerView.adapter = mVehAdapter
        } else {
            recyclerView.adapter = mAdasAdapter
        }
    }

    /**
     * The clear icon is hidden while the box holds only whitespace; for example, "  " hides it and
     * " a " shows it.
     */
    private val mWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            val key = etSearch.text.toString()
            if (TextUtils.isEmpty(key.trimStart().trimEnd())) {
                imgClean.visibility = View.GONE
            } else {
                imgClean.visibility = View.VISIBLE
            }
        }

        override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}

        override fun onTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
    }

    /**
     * Only the IME search action is handled. The lambda returns false in every case, so the
     * keyboard's default handling still runs after the request is sent.
     */
    private val mEditorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                val key = etSearch.text.toString()
                // A blank keyword is rejected with a toast and sends no request; a valid one
                // resets the page to 1, so the results replace the current list.
                if (!TextUtils.isEmpty(key.trimStart().trimEnd())) {
                    closeInputKeyboard(etSearch)
                    index = 1
                    if (mShowAlarmType == 1) {
                        getVehAlarmList()
                    } else {
                        getAdasAlarmList()
                    }
                } else {
                    toast("请输入关键字查询")
                    return@OnEditorActionListener false
                }
            }
        }
        false
    }

    /**
     * A refresh repeats the current keyword from page 1. Because it does not check for a blank
     * keyword, it can also run with an empty search box.
     */
    private val mRefreshListener = OnRefreshListener {
        isRefreshing = true
        index = 1
        if (mShowAlarmType == 1) {
            getVehAlarmList()
        } else {
            getAdasAlarmList()
        }
    }

    private val mLoadingMoreListener = OnLoadMoreListener {
        isLoadingMore = true
        // The index is raised before the request and lowered again if the request fails, so a
        // failed load-more asks for the same page on the next try.
        ++index
        if (mShowAlarmType == 1) {
            getVehAlarmList()
        } else {
            getAdasAlarmList()
        }
    }

    /**
     * Runs on the main thread. Page 1 clears the list and closes the refresh header before the new
     * rows are appended; later pages append to what is already there.
     */
    private fun showVehAlarmList(model: VehicleAlarmModel) {
        loadingDialog.dismiss()
        if (model.isSuccess) {
            if (index == 1) {
                mVehList.clear()
                isRefreshing = false
                smartRefreshLayout.finishRefresh()
            }
            // An empty page during a load-more marks the footer as having no more data. For
            // example, after 40 rows, page 3 coming back empty stops further load-more requests.
            if (isLoadingMore) {
                isLoadingMore = false
                if (model.data.record.isNullOrEmpty()) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    smartRefreshLayout.finishLoadMore()
                }
            }
            // A null record list adds no rows, as in the ADAS handler.
            mVehList.addAll(model.data.record ?: emptyList())
            // The adapter receives the raw search text here, including any surrounding spaces,
            // whereas the ADAS handler trims it first.
            mVehAdapter.name = etSearch.text.toString()
            mVehAdapter.notifyDataSetChanged()
        } else {
            toast(model.msg)
            // A response that reports failure is handled like a network error, so a failed
            // load-more gives back its page.
            finishLoading()
        }
    }

    /**
     * Builds the query map for one page of 20 vehicle alarms. The trimmed keyword is always sent,
     * while type is added only when the intent provided one.
     */
    private fun getVehAlarmList() {
        loadingDialog.show()
        val map = hashMapOf<String, String>()
        map["pageSize"] = "20"
        map["pageNumber"] = index.toString()
        if (!TextUtils.isEmpty(mVehType)) {
            map["type"] = mVehType!!
        }
        val key = etSearch.text.toString()
        map["plateNoOrName"] = key.trimStart().trimEnd()
        // The request runs on the IO scheduler and both callbacks run on the main thread, so they
        // can touch views. The returned Disposable is not kept.
        RetrofitManager.apiHelper
                .getVehicleAlarmList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            showVehAlarmList(it)
                        },
                        Consumer {
                            it.printStackTrace()
                            loadingDialog.dismiss()
                            toast("获取报警失败")
                            finishLoading()
                        }
                )
    }

    /**
     * Same paging as the vehicle request, but the keyword key is added only when it is non-blank,
     * and the two filter codes are added only when present.
     */
    private fun getAdasAlarmList() {
        loadingDialog.show()
        val map = hashMapOf<String, String>()
        map["pageSize"] = "20"
        map["pageNumber"] = index.toString()
        if (!TextUtils.isEmpty(mAlarmSystemCode)) {
            map["alarmSystemCode"] = mAlarmSystemCode!!
        }
        if (!TextUtils.isEmpty(mAlarmTypeCode)) {
            map["alarmTypeCode"] = mAlarmTypeCode!!
        }
        if (!TextUtils.isEmpty(etSearch.text.toString().trimStart().trimEnd())) {
            map["plateNoOrEnterpriseName"] = etSearch.text.toString().trimStart().trimEnd()
        }
        RetrofitManager.apiHelper
                .getAdasAlarmList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            showAdasAlarmList(it)
                        },
                        Consumer {
                            it.printStackTrace()
                            loadingDialog.dismiss()
                            toast("获取报警失败")
                            finishLoading()
                        }
                )
    }

    /**
     * Mirrors showVehAlarmList, but uses the success field and the dataList of the ADAS model.
     */
    private fun showAdasAlarmList(model: AdasModel) {
        loadingDialog.dismiss()
        if (model.success) {
            if (index == 1) {
                mAdasList.clear()
                isRefreshing = false
                smartRefreshLayout.finishRefresh()
            }
            if (isLoadingMore) {
                isLoadingMore = false
                if (model.data.dataList.isNullOrEmpty()) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    smartRefreshLayout.finishLoadMore()
                }
            }
            // A null or empty dataList adds nothing, so on page 1 the list simply stays cleared
            // and the adapter's empty view appears.
            if (!model.data.dataList.isNullOrEmpty()) {
                mAdasList.addAll(model.data.dataList)
            }
            // The trimmed keyword is passed to the adapter before the redraw.
            mAdasAdapter.setName(etSearch.text.toString().trimStart().trimEnd())
            mAdasAdapter.notifyDataSetChanged()
        } else {
            toast(model.msg)
            finishLoading()
        }
    }

    /** Ends a refresh or load-more that failed; a failed load-more gives its page back. */
    private fun finishLoading() {
        // Passing false to finishRefresh and finishLoadMore marks the attempt as failed in the
        // refresh layout. A load-more that fails at index 3 puts index back to 2, so the next pull
        // asks for page 3 again.
        if (isRefreshing) { isRefreshing = false; smartRefreshLayout.finishRefresh(false) }
        if (isLoadingMore) { isLoadingMore = false; index--; smartRefreshLayout.finishLoadMore(false) }
    }

    override fun onClick(v: View?) {
        // Returns early when ViewUtil.isFastClick() reports true, so a rapid second tap does
        // nothing.
        if (ViewUtil.isFastClick()) return
        when (v?.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.imgClean -> {
                // Clearing the text fires afterTextChanged, which hides this clear icon again. The
                // current results stay on screen.
                etSearch.setText("")
            }
            R.id.imgSearch -> {
                // Follows the same rules as the keyboard search action: hide the keyboard, reject
                // a blank keyword, otherwise reload from page 1.
                closeInputKeyboard(imgSearch)
                val key = etSearch.text.toString()
                if (!TextUtils.isEmpty(key.trimStart().trimEnd())) {
                    index = 1
                    if (mShowAlarmType == 1) {
                        getVehAlarmList()
                    } else {
                        getAdasAlarmList()
                    }
                } else {
                    toast("请输入关键字查询")
                }
            }
        }
    }


}
