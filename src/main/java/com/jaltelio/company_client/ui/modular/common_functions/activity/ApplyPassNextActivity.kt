/*
 * Collects a contract number, one chosen site and up to four images, then uploads the images as a
 * multipart form. If the upload succeeds and returns data, it posts a ContractEvent on EventBus
 * and closes. Site data reaches showControlSiteList, which refills the shared siteList that
 * SiteAdapter shows inside BottomPopSiteListView. A site is marked by tag 1 on its bean, and
 * confirming the popup copies that bean into controlDustSiteId and controlDustSiteName, which are
 * checked before upload. Picked images come back through onActivityResult into selectList, and
 * isUploading blocks repeat submits and leaving the screen until the upload result arrives.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.jaltelio.common_library.glide.GlideEngine
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.ContractEvent
import com.jaltelio.company_client.data.model.SiteControlModel
import com.jaltelio.company_client.data.model.UpLoadResultModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.presenter.BuildingListPresenter
import com.jaltelio.company_client.ui.view.FullyGridLayoutManager
import com.jaltelio.company_client.ui.view.GridImageAdapter

import java.io.File

import kotlinx.android.synthetic.main.activity_apply_pass_next.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.EasyPermissions

class ApplyPassNextActivity : BaseActivity(), View.OnClickListener,Contract.ShowBuildingListView{

    /**
     * Grid of picked images with an add cell; it is handed selectList again whenever
     * onActivityResult replaces that list.
     */
    private var adapter: GridImageAdapter? = null
    /**
     * True from the moment doUploadFile is requested until showUploadFileResult runs. While it is
     * true, btn_sure does nothing and tv_back shows a toast instead of leaving.
     */
    private var isUploading = false
    /**
     * Created in showLoading; dismissed by dismissLoading or at the end of showUploadFileResult.
     */
    private var loadingPopup: BasePopupView? = null
    /**
     * Created on first use in initDefaultShowView, where the view is attached, and detached in
     * onDestroy.
     */
    val mPresenter: BuildingListPresenter by lazy { BuildingListPresenter() }

    private val onAddPicClickListener: GridImageAdapter.onAddPicClickListener
            = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            // Opens the gallery directly only when both storage permissions are already granted.
            // Otherwise an explanation dialog is shown, whose confirm action also opens the
            // gallery while cancel does nothing.
            if (EasyPermissions.hasPermissions(this@ApplyPassNextActivity,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                addPic()
            } else {
                DialogUtil.showNoTitleDialog(this@ApplyPassNextActivity, "为提升使用体验，需申请获取相机和存储权限，用于读取设备上的图片，以便您上传照片","确定","取消",{
                    addPic()
                },{

                })
            }

        }
    }

    /**
     * Replaced as a whole by onActivityResult rather than changed in place. It is the source for
     * the preview, for the picker's preselection and for the upload parts.
     */
    private var selectList: List<LocalMedia> = ArrayList()
    /**
     * The same instance is given to SiteAdapter, so clearing and refilling it in
     * showControlSiteList updates the adapter without rebuilding it.
     */
    var siteList: ArrayList<SiteControlModel.DataBean> = ArrayList() //工地数据源
    private var siteAdapter: SiteAdapter?=null
    var mSiteControlModel: SiteControlModel?=null
    /**
     * -1 means no site has been confirmed yet, and onClick refuses to upload while it stays -1.
     */
    var controlDustSiteId:Int=-1 //工地ID
    var controlDustSiteName = "" //工地名

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_pass_next)
        initDefaultShowView()

    }

    private fun initDefaultShowView(){
        mPresenter.attachView(this)
        tv_back.visibility = View.VISIBLE
        tv_title.text = "新增合同"
        // Four columns, matching the four-image limit set on the adapter and on the picker.
        val manager = FullyGridLayoutManager(this@ApplyPassNextActivity, 4, GridLayoutManager.VERTICAL, false)
        recycler.layoutManager = manager
        adapter = GridImageAdapter(this@ApplyPassNextActivity, onAddPicClickListener)
        adapter!!.setSelectMax(4)
        adapter!!.setList(selectList)
        recycler.adapter = adapter
        // Tapping an existing image opens a full-screen preview of selectList starting at that
        // position.
        adapter!!.setOnItemClickListener { position, v ->
            PictureSelector.create(this@ApplyPassNextActivity)
                .themeStyle(R.style.picture_default_style)
                .openExternalPreview(position, selectList)
        }

        tv_back.setOnClickListener(this)
        btn_sure.setOnClickListener(this)
        lay_site.setOnClickListener(this)
        // The adapter is built before the first list request, so showControlSiteList can notify
        // it.
        siteAdapter = SiteAdapter(siteList)
        // An empty keyword asks for the unfiltered site list.
        mPresenter.getControlSiteList("")
    }

    /**
     * Single-choice list. A tag of 0 hides the check mark, and any other value shows it.
     */
    inner class SiteAdapter(data: MutableList<SiteControlModel.DataBean>) :
        BaseQuickAdapter<SiteControlModel.DataBean, BaseViewHolder>(R.layout.item_vehicle_choose, data) {

        override fun convert(helper: BaseViewHolder, item: SiteControlModel.DataBean) {
            val tvSiteName = helper.getView<TextView>(R.id.tv_vehicles_no)
            val choose_tag = helper.getView<ImageView>(R.id.choose_tag)

            tvSiteName.text = item.prjName?.trimStart()
            if (item.tag == 0) {
                choose_tag.visibility = View.GONE
            } else {
                choose_tag.visibility = View.VISIBLE
            }

            // A click sets every bean in siteList to 0 and then the clicked one to 1, so at most
            // one item is marked. notifyDataSetChanged redraws all the check marks. This choice is
            // only tentative until btn_sure_site is pressed.
            helper.itemView.setOnClickListener {
                tvSiteName.text = item?.prjName
                if (siteList.isNotEmpty()) {
                    for (bean in siteList) {
                        bean.tag = 0
                    }
                }
                item?.let { it.tag = 1 }

                notifyDataSetChanged()
            }

        }
    }
    /**
     * Allows up to four images with a camera option and compression, preselecting the current
     * selectList. The result returns to onActivityResult under CHOOSE_REQUEST.
     */
    fun addPic(){
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(4)
            .imageEngine(GlideEngine())
            .imageSpanCount(4)
            .isCamera(true)
            .minimumCompressSize(10)
            .isCompress(true)
            .selectionData(selectList)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * On failure siteList keeps its previous contents and the server message is shown. On success
     * siteList holds the same bean objects as mSiteControlModel.data, so tags set through the
     * adapter are visible when btn_sure_site scans data.
     */
    override fun showControlSiteList(siteControlModel: SiteControlModel) {
        if (siteControlModel.isSuccess){
            mSiteControlModel = siteControlModel
            siteList.clear()
            siteList.addAll(siteControlModel.data)
            siteAdapter?.notifyDataSetChanged()
        }else{
            toast(siteControlModel.msg)
        }
    }

    override fun showLoading() {
        loadingPopup = XPopup.Builder(this@ApplyPassNextActivity).asLoading("正在上传...").show()
    }

    override fun dismissLoading() {
        loadingPopup?.dismiss()
    }

    override fun showUploadFileResult(upLoadResultModel: UpLoadResultModel) {
        // Cleared first, whatever the outcome, so a failed upload can be retried.
        isUploading = false
        if (upLoadResultModel.isSuccess){
            // A success with null or empty data neither posts, finishes nor shows a toast, so the
            // screen stays open.
            if (upLoadResultModel.data!=null&&upLoadResultModel.data.isNotEmpty()){
                EventBus.getDefault().post(
                    ContractEvent(
                        et_number.text.toString(),
                        controlDustSiteId.toString(),
                        controlDustSiteName,
                        upLoadResultModel.data
                    )
                )
                finish()
            }
        }else{
            toast("上传图片失败，请重新上传...")
        }
        // Reached on every path, so the loading popup never outlives the result.
        loadingPopup?.dismiss()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_sure -> {
                // Checks run in order: contract number, then site, then at least one image. The
                // first failure shows a toast and returns without uploading.
                if (!isUploading){
                    if (TextUtils.isEmpty(et_number.text.toString())){
                        toast("请输入合同编号")
                        return
                    }
                    if (controlDustSiteId ==-1){
                        toast("请选择工地")
                        return
                    }
                    if (selectList.isEmpty()){
                        toast("请上传至少一张合同图片")
                        return
                    }
                    val builder = MultipartBody.Builder()
                    builder.setType(MultipartBody.FORM)
                    for (localMedia in selectList){
                        // Uses the compressed file when the picker produced one, and otherwise
                        // falls back to realPath.
                        val path = if (localMedia.compressPath.isNullOrEmpty()) localMedia.realPath else localMedia.compressPath
                        val file=File(path)
                        val requestBody = RequestBody.create("image/*".toMediaTypeOrNull(),file)
                        // Every image goes under the same part name "files", so the form carries
                        // one repeated field.
                        builder.addFormDataPart("files",file.name,requestBody)
                    }
                    val body = builder.build()
                    // Set right before the request, so a second tap on btn_sure is ignored.
                    isUploading = true
                    mPresenter.doUploadFile(body)
                }
            }

            R.id.lay_site -> {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(lay_site.windowToken,0)

                // The sheet is capped at two thirds of the screen height.
                XPopup.Builder(this@ApplyPassNextActivity).maxHeight(ScreenUtils.getScreenHeight() * 2 / 3)
                    .asCustom(BottomPopSiteListView(this@ApplyPassNextActivity)).show()

            }

            R.id.tv_back -> {
                if (isUploading){
                    toast("正在上传图片...")
                }else{
                    onBackPressed()
                }
            }




        }
    }

    /**
     * Bottom sheet that reuses the activity's siteAdapter and presenter, so a search here
     * refreshes the same siteList.
     */
    inner class BottomPopSiteListView (context: Context): BottomPopupView(context) {

        override fun onCreate() {
            super.onCreate()

            val rv_site_list = findViewById<RecyclerView>(R.id.rv_site_list)
            val btn_sure_site = findViewById<Button>(R.id.btn_sure_site)
            val et_search_site = findViewById<EditText>(R.id.et_search_site)
            val fl_close = findViewById<FrameLayout>(R.id.fl_close)
            val iv_search_site = findViewById<ImageView>(R.id.iv_search_site)

            // Searching needs a non-empty keyword; an empty field only shows a toast.
            iv_search_site.setOnClickListener {
                if (!TextUtils.isEmpty(et_search_site.text.toString())){
                    mPresenter.getControlSiteList(et_search_site.text.toString())
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(et_search_site.windowToken,0)
                }else{
                    toast("请输入关键字搜索")
                }
            }
            et_search_site.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH){
                        if (!TextUtils.isEmpty(et_search_site.text.toString())){
                            mPresenter.getControlSiteList(et_search_site.text.toString())
                            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(et_search_site.windowToken,0)
                        }else{
                            toast("请输入关键字搜索")
                        }
                    }
                    // Returning false lets the editor go on with its default handling of the
                    // action.
                    return false
                }

            })
            et_search_site?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Clearing the field reloads the full list without the user having to press
                    // search.
                    if (TextUtils.isEmpty(et_search_site.text.toString())){
                        mPresenter.getControlSiteList("")
                    }
                }

            })

            fl_close.setOnClickListener {
                dismiss()
            }
            val manager = LinearLayoutManager(this@ApplyPassNextActivity, LinearLayoutManager.VERTICAL, false)
            rv_site_list.layoutManager = manager

            rv_site_list.adapter = siteAdapter

            btn_sure_site.setOnClickListener {
                // Scans every bean and copies any with tag 1 into tv_site and the site id and
                // name. If several are tagged, the last one wins. If none is tagged, the earlier
                // choice stays, and the sheet closes either way.
                if (mSiteControlModel?.data?.isNotEmpty() == true){
                    mSiteControlModel?.data!!.forEach {
                        if (it.tag == 1){
                            tv_site.text = it.prjName
                            controlDustSiteName = it.prjName
                            controlDustSiteId = it.id
                        }
                    }
                }
                dismiss()
            }

        }
        /**
         * 显示完毕的回调。
         */
        override fun onShow() {
            super.onShow()
            // Redraws the list each time the sheet appears, so tags changed since the last opening
            // are shown.
            siteAdapter?.notifyDataSetChanged()
        }
        /**
         * 消失的回调。
         */
        override fun onDismiss() {
            super.onDismiss()
            // Reloads the unfiltered list after closing, so a search filter does not carry over to
            // the next opening.
            mPresenter.getControlSiteList("")
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_control_site
        }

        override fun getMaxHeight(): Int {
            return super.getMaxHeight()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with data replaces the selection, so cancelling the picker keeps
        // the current images.
        if (resultCode == RESULT_OK && requestCode==PictureConfig.CHOOSE_REQUEST && data != null) {
            // 图片、视频、音频选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data)
            adapter?.setList(selectList)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun getPath(): String {
        // Throws if externalCacheDir is null. Otherwise it creates that directory if needed and
        // returns its absolute path.
        val path = File(externalCacheDir!!.absolutePath).absolutePath
        File(path).mkdirs()
        return path
    }
}
