/*
 * Shows a search screen whose single RecyclerView switches between saved search history and search
 * results. Typing text reveals the clear and search buttons, while emptying the field rebuilds the
 * history list. A search sends the keyword to the API off the main thread and shows the reply with
 * matches highlighted. Only keywords that returned data are saved, under record type 5, which is
 * also the type the history list reads. Subscriptions are collected so they can be cleared in
 * onDestroy.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.RecordsDao
import com.jaltelio.company_client.data.bean.SearchBean
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.monitor_realtime.adapter.SearchHistoryAdapter
import com.jaltelio.company_client.ui.modular.monitor_realtime.adapter.SearchResultAdapter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), View.OnClickListener {

    // Created on first use, which is the showHistoryList call in initView, so no DAO exists before
    // the layout is set.
    private val mRecordsDao by lazy { RecordsDao(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initView()
    }

    private fun initView() {
        img_clean.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        tv_back.setOnClickListener(this)
        // History is shown immediately, before the user types, so the list is never blank on open.
        showHistoryList()
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchContent()
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after the search starts.
                return false
            }
        })
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Clearing the field, whether by the clean icon or by deleting text, swaps the
                // result adapter back out for a freshly built history list.
                if (!TextUtils.isEmpty(editable.toString())) {
                    img_clean.visibility = View.VISIBLE
                    tv_search.visibility = View.VISIBLE
                } else {
                    showHistoryList()
                }

            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    // Reads the field's current text and sends it to the API; both the search button and the
    // keyboard's search action call it.
    private fun searchContent() {
        val param = et_search.text.toString()
        // An empty keyword shows a prompt and sends no request.
        if (param.isNullOrEmpty()) {
            toast("输入关键字")
            return
        }
        // The request runs on the IO scheduler and the reply is delivered on the main thread,
        // because showSearchResult touches views.
        val disposable = RetrofitManager.apiHelper.searchContentofParam(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ searchBean ->
                    showSearchResult(searchBean, param)
                    // A search with no matches still shows the result list with its empty view,
                    // but the keyword is not saved to history.
                    if (!searchBean.data.isNullOrEmpty()) {
                        //搜索内容不为空，保存
                        mRecordsDao.addRecords(5, param)
                    }
                }, {
                    // A failed request is only logged, so whichever list was showing stays on
                    // screen.
                    it.printStackTrace()
                })
        addSubscription(disposable)
    }

    // Builds a new adapter each time from the DAO, so the list reflects any records added by
    // earlier searches.
    private fun showHistoryList() {
        //显示历史记录
        val recordsListByType = mRecordsDao.getRecordsListByType(5)
        //历史记录顺序相反
        val historyList = ArrayList<String>()
        if (!recordsListByType.isNullOrEmpty()) {
            val reversedList = recordsListByType.reversed()
            // Only the first 10 entries of the reversed list are kept; for 14 stored records,
            // positions 13 down to 4 of the original list are shown.
            if (recordsListByType.size > 10) {
                //历史记录大于10
                historyList.addAll(reversedList.subList(0, 10))
            } else {
                historyList.addAll(reversedList)
            }
        }
        val searchHistoryAdapter = SearchHistoryAdapter(historyList)
        searchHistoryAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Fills the field and puts the cursor at its end; this triggers afterTextChanged
                // but does not start a search.
                et_search.setText(historyList[position])
                et_search.setSelection(historyList[position].length)
            }
        })
        // The footer holds the clear-history button and is attached below the history rows.
        val view = View.inflate(this, R.layout.foot_view, null)
        view.findViewById<TextView>(R.id.tv_cleanHistory)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Clears the stored records and the local list that the adapter shares,
                        // then refreshes the list so it shows as empty right away.
                        mRecordsDao.deleteAllRecords()
                        historyList.clear()
                        searchHistoryAdapter.notifyDataSetChanged()
                    }

                })
        searchHistoryAdapter.setFooterView(view)
        recyclerView.adapter = searchHistoryAdapter
    }

    private fun showSearchResult(searchBean: SearchBean, param: String) {
        val result: MutableList<SearchBean.DataBean> = searchBean.data
        // The keyword is passed in so the adapter can highlight it in each title.
        val searchResultAdapter = SearchResultAdapter(param, result)

        // The inflated empty view appears when the reply's data list has no items.
        val emptyView = View.inflate(this, R.layout.empty_view, null)
        searchResultAdapter.setEmptyView(emptyView)
        recyclerView.adapter = searchResultAdapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                onBackPressed()
            }
            R.id.img_clean -> {
                // Setting empty text fires the TextWatcher, which rebuilds the history list.
                et_search.setText("")
            }
            R.id.tv_search -> {
                searchContent()
            }
            else -> {
            }
        }
    }

    // Holds every search subscription so replies arriving after the screen is destroyed are not
    // delivered to its views.
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        //RxJava取消注册
        if (!compositeDisposable.isDisposed) {
            // clear disposes the held subscriptions but leaves the container usable.
            compositeDisposable.clear()
        }
    }
    
}
