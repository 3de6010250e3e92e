/*
 * Shows the detail of one pass application. The id arrives as an Intent extra, the presenter
 * fetches the record, and the result comes back through showApplyPassDetail. That callback sets a
 * status header from the application state, fills the text fields and shows vehicles in a grid
 * whose checkbox switches between the first six and the full list. Contracts are listed through
 * the inner BaseAdapter, and each row nests a four-column image grid that opens ImageViewer on
 * tap. The presenter is attached before the request and detached in onDestroy, while cList and
 * shownVehicles are the lists the adapters read.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.PassDetailModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.adapter.PassVehicleAdapter
import com.jaltelio.company_client.ui.modular.common_functions.presenter.ApplyPassDetailPresenter
import com.jaltelio.company_client.ui.view.ImageViewer
import com.jaltelio.company_client.ui.view.MyGridView
import com.jaltelio.company_client.ui.view.MyListView

class PassDetailActivity : BaseActivity(), Contract.ApplyPassDetailView {

    /**
     * Lazy, so the presenter is built on first use in showDefaultView.
     */
    private val mPresenter by lazy { ApplyPassDetailPresenter() }

    /**
     * -1 is both the default and the Intent fallback, and it means no request is sent and the
     * screen keeps its layout defaults.
     */
    private var passId = -1
    /**
     * Backing list for MyContractsAdapter, read by position in getView and getCount.
     */
    private var cList = java.util.ArrayList<PassDetailModel.DataBean.ContractListBean>()
    /**
     * Vehicles the grid currently shows: at most six unless the checkbox is checked.
     */
    private var shownVehicles = java.util.ArrayList<PassDetailModel.DataBean.VehicleListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pass_detail)
        showDefaultView()
    }

    private fun showDefaultView() {
        findViewById<TextView>(R.id.tv_title).text = "申请详情"
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_back).setOnClickListener {
            onBackPressed()
        }
        passId = intent.getIntExtra("id", -1)
        // Attaching before the request gives the presenter a view to deliver the result to.
        mPresenter.attachView(this)
        if (passId != -1)
            mPresenter.getApplyPassDetail(passId)
    }

    override fun showApplyPassDetail(passDetailModel: PassDetailModel) {
        // The adapter is bound to shownVehicles itself, so the clear and refill below and the checkbox
        // toggles reach the grid through this same list without a new adapter.
        val adapter = PassVehicleAdapter(this, shownVehicles)
        // Both lists are emptied on every response, so a repeated result replaces rows instead of
        // appending duplicates.
        cList.clear()
        shownVehicles.clear()
        if (passDetailModel.isSuccess) {
            // Only states 0, 1 and 2 change the header; any other value leaves it as laid out.
            when (passDetailModel.data.applyState) {
                0 -> {
                    findViewById<LinearLayout>(R.id.lay_top).setBackgroundColor(Color.parseColor("#FF8B0F"))
                    findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.sqxq_dsp)
                    findViewById<TextView>(R.id.tv_status).text = "待审批"
                    findViewById<TextView>(R.id.tv_desc).text = "请耐心等待..."
                }
                1 -> {
                    // isPass is compared as a string, and a value other than "0" or "1" leaves the
                    // header unchanged.
                    when (passDetailModel.data.isPass) {
                        "0" -> {
                            findViewById<LinearLayout>(R.id.lay_top).setBackgroundColor(Color.parseColor("#018AFF"))
                            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.sqxq_dcz)
                            // A non-empty approveNum is appended in parentheses after the status
                            // text.
                            if (TextUtils.isEmpty(passDetailModel.data.approveNum))
                                findViewById<TextView>(R.id.tv_status).text = "待出证"
                            else
                                findViewById<TextView>(R.id.tv_status).text = "待出证(${passDetailModel.data.approveNum})"
                            findViewById<TextView>(R.id.tv_desc).text = "请耐心等待..."
                        }
                        "1" -> {
                            findViewById<LinearLayout>(R.id.lay_top).setBackgroundColor(Color.parseColor("#1DCA76"))
                            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.sqxq_ycz)
                            if (TextUtils.isEmpty(passDetailModel.data.approveNum))
                                findViewById<TextView>(R.id.tv_status).text = "已出证"
                            else
                                findViewById<TextView>(R.id.tv_status).text = "已出证(${passDetailModel.data.approveNum})"
                            findViewById<TextView>(R.id.tv_desc).text = "恭喜您出证成功!"
                        }
                    }
                }
                2 -> {
                    findViewById<LinearLayout>(R.id.lay_top).setBackgroundColor(Color.parseColor("#FF0052"))
                    findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.sqxq_bh)
                    findViewById<TextView>(R.id.tv_status).text = "审批驳回"
                    // A null reason falls back to a fixed text instead of printing "null".
                    if (passDetailModel.data.rejectedReason != null)
                        findViewById<TextView>(R.id.tv_desc).text = "驳回原因:${passDetailModel.data.rejectedReason}"
                    else
                        findViewById<TextView>(R.id.tv_desc).text = "驳回原因:无"
                }
            }

            findViewById<TextView>(R.id.tv_time).text = passDetailModel.data.submitTime
            findViewById<TextView>(R.id.tv_type).text = passDetailModel.data.type
            findViewById<TextView>(R.id.tv_person).text = passDetailModel.data.contacts
            findViewById<TextView>(R.id.tv_phone).text = passDetailModel.data.contactPhone
            findViewById<TextView>(R.id.tv_route).text = passDetailModel.data.runningRoute

            val vehicleList = passDetailModel.data.vehicleList
            // A null or empty list leaves the grid empty and lay_more as the layout set it.
            if (!vehicleList.isNullOrEmpty()) {
                // For example, 9 vehicles show lay_more and indices 0 to 5, and 4 vehicles hide
                // lay_more and show all four.
                if (vehicleList.size > 6) {
                    findViewById<LinearLayout>(R.id.lay_more).visibility = View.VISIBLE
                    shownVehicles.addAll(vehicleList.subList(0, 6))
                } else {
                    findViewById<LinearLayout>(R.id.lay_more).visibility = View.GONE
                    shownVehicles.addAll(vehicleList)
                }
            }
            // The listener captures this response's vehicleList: checked shows every vehicle, and
            // unchecked goes back to the same six-item cut as above.
            findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
                shownVehicles.clear()
                if (isChecked)
                    shownVehicles.addAll(vehicleList)
                else {
                    if (vehicleList.size > 6) {
                        shownVehicles.addAll(vehicleList.subList(0, 6))
                    } else {
                        shownVehicles.addAll(vehicleList)
                    }
                }
                // The list is changed in place, so the grid only redraws after this notify.
                adapter.notifyDataSetChanged()
            }
            // Each response sets a new adapter, replacing the one from any earlier result.
            findViewById<MyGridView>(R.id.myGridView).adapter = adapter


            val contractList = passDetailModel.data.contractList
            // The list is filled before the adapter is created, so its first getCount already sees
            // every contract.
            cList.addAll(contractList)
            findViewById<MyListView>(R.id.myListView).adapter = MyContractsAdapter()
        } else toast(passDetailModel.msg)
    }

    /**
     * Left empty, so no loading indicator is shown by this screen.
     */
    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching lets the presenter drop its reference to this destroyed activity.
        mPresenter.detachView()
    }

    /**
     * Reads cList of the enclosing activity, so the row count follows that list.
     */
    inner class MyContractsAdapter : BaseAdapter() {
        private val mInflater = LayoutInflater.from(this@PassDetailActivity)

        /**
         * Uses view-holder recycling: a new row is inflated once and its child views are cached in
         * the tag, and a recycled row reuses that holder.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var holder: ViewHolder
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                // Inflating with a null parent does not attach the row to the list.
                view = mInflater.inflate(R.layout.item_contract, null)!!
                holder.tvNumber = view.findViewById<View>(R.id.tv_number) as TextView
                holder.tvBuilding = view.findViewById<View>(R.id.tv_building) as TextView
                holder.myRecyclerView = view.findViewById<View>(R.id.myRecyclerView) as RecyclerView
                view.tag = holder

            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }

            holder.tvNumber!!.text = cList[position].textNo
            // trimStart drops leading whitespace from the project name.
            holder.tvBuilding!!.text = cList[position].prjName.trimStart()
            // The cast yields the ArrayList type that putStringArrayListExtra below accepts.
            val list = cList[position].picture as java.util.ArrayList<String>
            // the grid sits inside a list row, so it must not scroll on its own
            holder.myRecyclerView?.layoutManager = object : GridLayoutManager(this@PassDetailActivity, 4) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            holder.myRecyclerView?.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_img, list) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    val img = helper.getView<ImageView>(R.id.img)
                    // Width and height come from the screen width minus 25 in a 3:4 ratio, e.g.
                    // 1080 gives 1055 * 3 / 12 = 263 and 1055 * 4 / 12 = 351 after integer
                    // division.
                    val width = (ScreenUtils.getScreenWidth() - 25) * 3 / 12
                    val height = (ScreenUtils.getScreenWidth() - 25) * 4 / 12
                    // Width is set only when the view and its params exist, and height is set
                    // directly.
                    img?.layoutParams?.apply {
                        this.width = width
                    }
                    img.layoutParams.height = height
                    // override makes Glide load the image at the cell size, and centerCrop fills
                    // the cell without distortion.
                    Glide.with(this@PassDetailActivity).load(item).override(width, height).centerCrop().into(img)
                    helper.itemView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The position is read when clicked, so it matches the image's current
                            // place in this row's list.
                            val position = helper.layoutPosition
                            val intent = Intent(this@PassDetailActivity, ImageViewer::class.java)
                            // The whole row's URL list is passed with the index, so ImageViewer
                            // can open at the tapped image.
                            intent.putStringArrayListExtra("urls", list)
                            intent.putExtra("position", position)
                            // The comparison is strictly greater, so API 21 itself takes the plain
                            // start; above it the image is shared in the transition under its URL
                            // as the name.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        this@PassDetailActivity,
                                        img,
                                        item)
                                startActivity(intent, options.toBundle())
                            } else
                                startActivity(intent)
                        }
                    })


                }
            }
            return view

        }

        /**
         * getItem returns the contract bean, and getItemId uses the position as the id.
         */
        override fun getItem(position: Int): PassDetailModel.DataBean.ContractListBean {
            return cList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return cList.size
        }


        /**
         * The fields stay null until a row is first inflated, which is why getView dereferences
         * them with !! or ?.
         */
        inner class ViewHolder {
            var tvNumber: TextView? = null
            var tvBuilding: TextView? = null
            var myRecyclerView: RecyclerView? = null
        }
    }
}
