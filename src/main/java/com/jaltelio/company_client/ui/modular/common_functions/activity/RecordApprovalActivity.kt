/*
 * Runs the company record (备案) application screen: it loads the company's current data through
 * ApplyRecordPresenter, fills the form with it, and either leaves the form editable or locks it
 * and shows the stored certificate images, depending on the review state. Each of the three
 * certificate pictures is uploaded as soon as it is picked, and the returned URL is kept in imgMap
 * under the slot's index. Submit then reads those URLs together with the form fields. After the
 * company data arrives, a background thread parses the bundled address JSON, and a main-looper
 * Handler marks it loaded, which enables the district picker popup. The popup changes only the
 * district within the already stored province and city.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.jaltelio.common_library.glide.GlideEngine
import com.jaltelio.common_library.utils.CommonUtils
import com.jaltelio.common_library.utils.JsonUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.AddressBean
import com.jaltelio.company_client.data.model.CommonModel
import com.jaltelio.company_client.data.model.CompanyInfoModel
import com.jaltelio.company_client.data.model.UpLoadResultModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.presenter.ApplyRecordPresenter
import com.jaltelio.company_client.ui.pop.TimePopupView
import com.jaltelio.company_client.ui.view.FullyGridLayoutManager
import com.jaltelio.company_client.ui.view.GridImageAdapter
import com.jaltelio.company_client.ui.view.ImageViewer
import com.zyyoona7.wheel.WheelView
import kotlinx.android.synthetic.main.activity_record_approval.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the presenter's ApplyRecordView, so the presenter delivers company info, upload results
 * and the submit result to the show* callbacks below, and it handles its own clicks through
 * onClick.
 */
class RecordApprovalActivity : BaseActivity(), Contract.ApplyRecordView, View.OnClickListener {
    /**
     * Created lazily on first use. initDefaultShowView attaches it before any request, and
     * onDestroy detaches it.
     */
    private val mPresenter: ApplyRecordPresenter by lazy { ApplyRecordPresenter() }
    /**
     * One adapter per certificate slot: 1 is the business licence, 2 the building-enterprise
     * certificate and 3 the safety-production certificate, matching imgMap keys 0, 1 and 2.
     */
    private var adapter1: GridImageAdapter? = null
    private var adapter2: GridImageAdapter? = null
    private var adapter3: GridImageAdapter? = null
    /**
     * A new popup is built on every address click, so each one reads the codes as they stand at
     * that moment.
     */
    private var bottomPopAreaView: BottomPopAreaView? = null
    private var businessScope: Int = 0 // 0:默认  1:砂浆  2:混凝土  3:都有
    private var isHun = false  //是否选择混凝土
    private var isSha = false  //是否选择砂浆

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_approval)
        initDefaultShowView()
    }

    // 这里要的是 第一张营业执照 第二张 建筑企业 第三张 安全生产
    private val onAddPicClickListener1 =
        GridImageAdapter.onAddPicClickListener { addPic1() }
    private val onAddPicClickListener2 =
        GridImageAdapter.onAddPicClickListener { addPic2() }
    private val onAddPicClickListener3 =
        GridImageAdapter.onAddPicClickListener { addPic3() }

    /**
     * Stays at -100 until showCompanyInfo succeeds. Submit sends this value as "id" as it stands.
     */
    private var companyId = -100
    /**
     * The "-1" codes match no address entry, so the picker shows an empty wheel until real codes
     * are loaded.
     */
    private var provinceCode: String = "-1"
    var provinceName: String = ""
    private var cityCode: String = "-1"
    var cityName: String = ""
    var countryCode: String = "-1"
    var countryName: String = ""
    /**
     * Records which slot (0, 1 or 2) the last gallery request was for. The three pickers share one
     * request code, so onActivityResult and showUploadFileResult rely on this to route the result.
     */
    private var index: Int = 0
    /**
     * Maps a slot index to the URL the server returned for that slot. An empty string means the
     * picture was removed, and a missing key means nothing was uploaded.
     */
    private var imgMap: HashMap<Int, String> = HashMap()
    /**
     * The picked media for each slot. Each list is replaced on every gallery result and handed to
     * its adapter and to the preview.
     */
    private var pictureList1: List<LocalMedia> = ArrayList()
    private var jzList: List<LocalMedia> = ArrayList()
    private var aqList: List<LocalMedia> = ArrayList()
    /**
     * -100 is the value before data arrives. Because it matches neither -1 nor 2, the submit bar
     * stays hidden until the server's state is known.
     */
    private var checkState = -100
    private var loadingPopup: BasePopupView? = null

    /**
     * Wires the views and adapters and starts the company info request. It finishes with a
     * connectivity check, so an offline start shows the error layout at once.
     */
    private fun initDefaultShowView() {
        tv_title.text = "备案申请"
        tv_back.visibility = View.VISIBLE
        mPresenter.attachView(this)

        tv_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        lay_time.setOnClickListener(this)
        tv_mortar.setOnClickListener(this)
        tv_vehicle.setOnClickListener(this)
        lay_address.setOnClickListener(this)

        // The result comes back later in showCompanyInfo, which is also what starts the address
        // parsing.
        mPresenter.getCompanyInfo(false)

        // Each RecyclerView needs its own layout manager instance, so three are made, each with 4
        // columns.
        val manager1 = FullyGridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        val manager2 = FullyGridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        val manager3 = FullyGridLayoutManager(this, 4, RecyclerView.VERTICAL, false)

        recycler1.layoutManager = manager1
        adapter1 = GridImageAdapter(this, onAddPicClickListener1)
        // Each slot holds at most one picture, so every upload and preview deals only with element
        // 0.
        adapter1!!.setSelectMax(1)
        adapter1!!.setList(pictureList1)
        recycler1.adapter = adapter1
        recycler2.layoutManager = manager2
        adapter2 = GridImageAdapter(this, onAddPicClickListener2)
        adapter2!!.setSelectMax(1)
        adapter2!!.setList(jzList)
        recycler2.adapter = adapter2
        recycler3.layoutManager = manager3
        adapter3 = GridImageAdapter(this, onAddPicClickListener3)
        adapter3!!.setSelectMax(1)
        adapter3!!.setList(aqList)
        recycler3.adapter = adapter3

        // Tapping a thumbnail opens the picture library's full-screen preview of that slot's list
        // at the tapped position.
        adapter1!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener{
            override fun onItemClick(position: Int, v: View?) {
                // 预览图片
                PictureSelector.create(this@RecordApprovalActivity)
                    .themeStyle(R.style.picture_default_style) // xml设置主题
                    .openExternalPreview(position, pictureList1)
            }
        })

        // Clearing the slot to "" makes submit send an empty file entry, even though an earlier
        // upload URL existed.
        adapter1!!.setOnItemDeleteClickListener(object : GridImageAdapter.OnItemDeleteClickListener{
            override fun onItemDeleteClick() {
                imgMap[0] = ""
            }
        })

        adapter2!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                PictureSelector.create(this@RecordApprovalActivity)
                    .themeStyle(R.style.picture_default_style)
                    .openExternalPreview(position, jzList)
            }
        })

        adapter2!!.setOnItemDeleteClickListener(object : GridImageAdapter.OnItemDeleteClickListener{
            override fun onItemDeleteClick() {
                imgMap[1] = ""
            }
        })

        adapter3!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener{
            override fun onItemClick(position: Int, v: View?) {
                PictureSelector.create(this@RecordApprovalActivity)
                    .themeStyle(R.style.picture_default_style)
                    .openExternalPreview(position, aqList)
            }
        })

        adapter3!!.setOnItemDeleteClickListener(object : GridImageAdapter.OnItemDeleteClickListener{
            override fun onItemDeleteClick() {
                imgMap[2] = ""
            }
        })

        showEmptyOrNetErrorView()
    }

    /**
     * The index must be set before the gallery opens, because the result returns through
     * onActivityResult with the shared CHOOSE_REQUEST code. The current selection is passed in so
     * the gallery opens with it preselected.
     */
    fun addPic1() {
        index = 0
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .imageSpanCount(4)// 每行显示个数
            .isCamera(false)// 是否显示拍照按钮 true or false
            .minimumCompressSize(10)// 小于10kb的图片不压缩
            .isCompress(true)// 是否压缩 true or false
            .imageEngine(GlideEngine())
            .selectionData(pictureList1)// 是否传入已选图片
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Same as addPic1, but for slot 1 and its list jzList.
     */
    fun addPic2() {
        index = 1
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .minimumCompressSize(10)// 小于10kb的图片不压缩
            .imageEngine(GlideEngine())
            .imageSpanCount(4)// 每行显示个数
            .isCamera(false)// 是否显示拍照按钮 true or false
            .isCompress(true)// 是否压缩 true or false
            .selectionData(jzList)// 是否传入已选图片
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Same as addPic1, but for slot 2 and its list aqList.
     */
    fun addPic3() {
        index = 2
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .imageEngine(GlideEngine())
            .imageSpanCount(4)// 每行显示个数
            .isCamera(false)// 是否显示拍照按钮 true or false
            .minimumCompressSize(10)// 小于10kb的图片不压缩
            .isCompress(true)// 是否压缩 true or false
            .selectionData(aqList)// 是否传入已选图片
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Dispatches all clicks the activity registered in initDefaultShowView. When the form is
     * locked, showCompanyInfo makes the picker views unclickable.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                // 返回
                onBackPressed()
            }
            R.id.lay_time -> {
                // 弹出选择公司成立时间的弹框
                closeInputKeyboard(lay_time)
                // The time popup only writes the confirmed string into tv_time. Submit later reads
                // it back as setUpDate.
                XPopup.Builder(this).asCustom(TimePopupView(this)
                    .also {
                        it.setResultCallBack(object : TimePopupView.ResultCallBack{
                            override fun onResultSure(result: String) {
                                findViewById<TextView>(R.id.tv_time)?.text = result
                            }
                        })
                    })
                    .show()
            }
            R.id.tv_mortar -> {
                // 点击切换主营业务
                isSha = !isSha
                showChecked()
            }
            R.id.tv_vehicle -> {
                // 点击切换主营业务
                isHun = !isHun
                showChecked()
            }
            R.id.lay_address -> {
                // 点击选择地址
                closeInputKeyboard(lay_time)
                // Taps are ignored until the background address parse has reported success through
                // mHandler.
                if (isLoaded) {
                    bottomPopAreaView =
                        XPopup.Builder(this).asCustom(BottomPopAreaView(this)) as BottomPopAreaView
                    bottomPopAreaView!!.show()
                }
            }
            // Validates the fields in a fixed order and stops at the first empty one with a toast.
            // Only then does it build the request map, so nothing is sent for an incomplete form.
            R.id.btn_submit -> {
                // 提交
                val name = et_name.text.toString()
                if (TextUtils.isEmpty(name)) {
                    toast("请输入公司名称")
                    return
                }
                val address = tv_address.text.toString()
                if (TextUtils.isEmpty(address)) {
                    toast("请选择公司地址")
                    return
                }
                val addressDetail = et_addressDetail.text.toString()
                if (TextUtils.isEmpty(addressDetail)) {
                    toast("请输入公司详细地址")
                    return
                }
                val time = tv_time.text.toString()
                if (TextUtils.isEmpty(time)) {
                    toast("请选择公司成立时间")
                    return
                }
                val money = et_money.text.toString()
                if (TextUtils.isEmpty(money)) {
                    toast("请输入注册资本")
                    return
                }
                // 0 means neither business toggle is on. showChecked sets that value, so at least
                // one toggle must be selected.
                if (businessScope == 0) {
                    toast("请选择公司主营业务")
                    return
                }
                val code = et_code.text.toString()
                if (TextUtils.isEmpty(code)) {
                    toast("请输入统一社会信用代码")
                    return
                }
                val person = tv_person.text.toString()
                if (TextUtils.isEmpty(person)) {
                    toast("请输入公司企业法人")
                    return
                }
                val phone = tv_phone.text.toString()
                if (TextUtils.isEmpty(phone)) {
                    toast("请输入公司联系方式")
                    return
                }
                // Missing keys are turned into "" here. Without this, appending a null String to
                // the builder would write the text null into the JSON.
                if (imgMap[0] == null) {
                    imgMap[0] = ""
                }
                if (imgMap[1] == null) {
                    imgMap[1] = ""
                }
                if (imgMap[2] == null) {
                    imgMap[2] = ""
                }
                // Builds a small JSON object from the three slot URLs. With only the licence
                // uploaded as U, the result is {"file1":"U","file2":"","file3":""}.
                val files = StringBuilder()
                    .append("{\"file1\":")
                    .append("\"")
                    .append(imgMap[0])
                    .append("\"")
                    .append(",")
                    .append("\"file2\":")
                    .append("\"")
                    .append(imgMap[1])
                    .append("\"")
                    .append(",").append("\"file3\":")
                    .append("\"")
                    .append(imgMap[2])
                    .append("\"")
                    .append("}")
                // Every value is sent as a string, including the numeric id and businessScope.
                val map = HashMap<String, String>()
                map["id"] = companyId.toString()
                // The licence validity is the only optional field. It is left out of the map when
                // empty instead of being sent as "".
                if (!TextUtils.isEmpty(tv_cTime.text.toString())) {
                    map["licenseValidity"] = tv_cTime.text.toString()
                }
                map["provinceCode"] = provinceCode
                map["provinceName"] = provinceName
                map["cityCode"] = cityCode
                map["cityName"] = cityName
                map["countryCode"] = countryCode
                map["countryName"] = countryName
                map["registeredAddress"] = et_addressDetail.text.toString()
                map["businessScope"] = businessScope.toString()
                map["legalName"] = tv_person.text.toString()
                map["contactPhone"] = tv_phone.text.toString()
                map["creditCode"] = et_code.text.toString()
                map["registeredCapital"] = et_money.text.toString()
                map["setUpDate"] = tv_time.text.toString()

                // 图片处理
                map["files"] = files.toString()

                // The result returns in showApplyRecordResult.
                mPresenter.doApplyToBeRecord(map)
            }
        }
    }

    /**
     * Stores the first returned URL in the slot named by the current index. A failed upload leaves
     * the slot as it was.
     */
    override fun showUploadFileResult(upLoadResultModel: UpLoadResultModel) {
        if (upLoadResultModel.isSuccess) {
            // 对应图片类型
            imgMap[index] = upLoadResultModel.data[0]
            Log.d("================", imgMap.toString())
        }
    }

    /**
     * Handles the gallery result. A cancelled pick or a null intent changes nothing, so the
     * previous picture and URL stay in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST && data != null) {
                // 图片选择结果回调
                when (index) {
                    0 -> {
                        pictureList1 = PictureSelector.obtainMultipleResult(data)
                        adapter1?.setList(pictureList1)
                        adapter1?.notifyDataSetChanged()
                        val builder =
                            MultipartBody.Builder()
                        builder.setType(MultipartBody.FORM)
                        // Uploads the compressed copy when the library produced one, and otherwise
                        // the original file. For example, if compressPath is "" then realPath is
                        // used.
                        val file: File = if (pictureList1[0].compressPath != null && pictureList1[0].compressPath.isNotEmpty()) File(pictureList1[0].compressPath) else File(pictureList1[0].realPath)
                        // The file is sent as a multipart form part named "files", the form the
                        // upload call receives through doUploadFile.
                        val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                        builder.addFormDataPart("files", file.name, requestBody)
                        val body = builder.build()
                        mPresenter.doUploadFile(body)
                    }
                    // Same flow as slot 0, for the building-enterprise picture.
                    1 -> {
                        jzList = PictureSelector.obtainMultipleResult(data)
                        adapter2?.setList(jzList)
                        adapter2?.notifyDataSetChanged()
                        val builder2 =
                            MultipartBody.Builder()
                        builder2.setType(MultipartBody.FORM)
                        var file: File =
                            if (jzList[0].compressPath != null && jzList[0].compressPath.isNotEmpty()) File(jzList[0].compressPath) else File(jzList[0].realPath)
                        var requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                        builder2.addFormDataPart("files", file.name, requestBody)
                        val body2 =
                            builder2.build()
                        mPresenter.doUploadFile(body2)
                    }
                    // Same flow as slot 0, for the safety-production picture.
                    2 -> {
                        aqList = PictureSelector.obtainMultipleResult(data)
                        adapter3?.setList(aqList)
                        adapter3?.notifyDataSetChanged()
                        val builder2 =
                            MultipartBody.Builder()
                        builder2.setType(MultipartBody.FORM)
                        val file: File = if (aqList[0].compressPath != null && aqList[0].compressPath.isNotEmpty()) File(aqList[0].compressPath) else File(aqList[0].realPath)
                        val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                        builder2.addFormDataPart("files", file.name, requestBody)
                        val body2 = builder2.build()
                        mPresenter.doUploadFile(body2)
                    }
                }
            }
        }
    }

    /**
     * On success the screen closes. On failure it stays open with the entered data, so the user
     * can submit again.
     */
    override fun showApplyRecordResult(commonModel: CommonModel) {
        if (commonModel.isSuccess) {
            // 返回提示 备案申请已提交！并finish
            toast("备案申请已提交！")
            finish()
        } else {
            toast("备案申请提交失败！")
        }
    }

    /**
     * Fills the form from the server data and then decides the layout from checkState. Nothing
     * happens when the response is not successful.
     */
    override fun showCompanyInfo(companyInfoModel: CompanyInfoModel) {
        if (companyInfoModel.isSuccess) {
            // Starting the address parse here means the picker becomes usable only after company
            // info has loaded once. The handler creates the thread only the first time.
            mHandler.sendEmptyMessage(MSG_LOAD_DATA)
            companyId = companyInfoModel.data.id
            et_name!!.text = companyInfoModel.data.name//公司名称
            // The string "0" is treated as an empty stored value and leaves the field blank. The
            // same check is used for the credit code below.
            if ("0" !=companyInfoModel.data.registeredAddress) {
                et_addressDetail!!.setText(companyInfoModel.data.registeredAddress)//公司详细地址
            }
            tv_time.text = companyInfoModel.data.setUpDate//公司成立时间

                et_money!!.setText(companyInfoModel.data.registeredCapital)//公司注册资本

            provinceName = companyInfoModel.data.provinceName
            cityName = companyInfoModel.data.cityName
            countryName = companyInfoModel.data.countryName
            // Province, city and district names are joined with no separator. Submit only checks
            // that this text is not empty.
            tv_address!!.text = provinceName + cityName + countryName
            businessScope = companyInfoModel.data.businessScope//公司主营业务
            provinceCode = companyInfoModel.data.provinceCode
            cityCode = companyInfoModel.data.cityCode
            countryCode = companyInfoModel.data.countryCode
            checkState = companyInfoModel.data.checkState
            // States -1 and 2 keep the form editable and show the submit bar. Any other state
            // locks the inputs and shows the stored images instead of the pickers.
            if (checkState == -1 || checkState == 2) {
                lay_btn!!.visibility = View.VISIBLE
                lay_time.isClickable = true
                tv_mortar.isClickable = true
                tv_vehicle.isClickable = true
                lay_address.isClickable = true
                et_addressDetail.isEnabled=true
                et_money.isEnabled=true
                et_code.isEnabled=true
                tv_person.isEnabled=true
                tv_phone.isEnabled=true
                tv_cTime.isEnabled=true
            } else {
                // In the locked layout the three ImageViews take the place of the upload grids,
                // and tapping one opens the full-size image.
                lay_btn!!.visibility = View.GONE
                //禁用控件

                imgView01!!.visibility = View.VISIBLE
                imgView02!!.visibility = View.VISIBLE
                imgView03!!.visibility = View.VISIBLE

                recycler1!!.visibility = View.GONE
                recycler2!!.visibility = View.GONE
                recycler3!!.visibility = View.GONE
                // These fields hold image URLs, which Glide loads straight into the read-only
                // views.
                Glide.with(this)
                    .load(companyInfoModel.data.businessLicenseValidity)
                    .centerCrop()
                    .into(imgView01)
                Glide.with(this)
                    .load(companyInfoModel.data.buildingCredential)
                    .centerCrop()
                    .into(imgView02)
                Glide.with(this)
                    .load(companyInfoModel.data.safetyProductionCredential)
                    .centerCrop()
                    .into(imgView03)

                imgView01.setOnClickListener {
                    when {
                        "http://" == companyInfoModel.data.businessLicenseValidity -> {
                            toast("暂无营业执照照片")
                        }
                        else -> {
                            val urls: ArrayList<String> = ArrayList()
                            urls.add(companyInfoModel.data.businessLicenseValidity)
                            findBigImage(
                                imgView01,
                                companyInfoModel.data.businessLicenseValidity,
                                urls
                            )
                        }
                    }
                }
                imgView02.setOnClickListener {
                    when {
                        "http://" == companyInfoModel.data.buildingCredential -> {
                            toast("暂无建筑企业资质证书")
                        }
                        else -> {
                            val urls: ArrayList<String> = ArrayList()
                            urls.add(companyInfoModel.data.buildingCredential)
                            findBigImage(
                                imgView02,
                                companyInfoModel.data.buildingCredential,
                                urls
                            )
                        }
                    }
                }
                imgView03.setOnClickListener {
                    when {
                        "http://" == companyInfoModel.data.safetyProductionCredential -> {
                            toast("暂无安全生产标准化证书")
                        }
                        else -> {
                            val urls: ArrayList<String> = ArrayList()
                            urls.add(companyInfoModel.data.safetyProductionCredential)
                            findBigImage(
                                imgView03,
                                companyInfoModel.data.safetyProductionCredential,
                                urls
                            )
                        }
                    }
                }
                lay_time.isClickable = false
                tv_mortar.isClickable = false
                tv_vehicle.isClickable = false
                lay_address.isClickable = false
                et_addressDetail.isEnabled=false
                et_money.isEnabled=false
                et_code.isEnabled=false
                tv_person.isEnabled=false
                tv_phone.isEnabled=false
                tv_cTime.isEnabled=false
            }
            // Sets the status banner from the state: -1 hides it, and 0, 1 and 2 each get their
            // own colour, icon and text. Any other value leaves the banner as it was.
            if (checkState == -1) {
                lay_top!!.visibility = View.GONE
            } else if (checkState == 0) {
                lay_top!!.visibility = View.VISIBLE
                lay_top.setBackgroundColor(Color.parseColor("#FF8B0F"))
                img_status!!.setImageResource(R.mipmap.sqxq_dsp)
                tv_status!!.text = "待审核"
                tv_desc!!.text = "请耐心等待..."
            } else if (checkState == 1) {
                lay_top!!.visibility = View.VISIBLE
                lay_top.setBackgroundColor(Color.parseColor("#1DCA76"))
                img_status!!.setImageResource(R.mipmap.sqxq_dcz)
                tv_status.text = "审核通过"
                tv_desc!!.text = "恭喜备案成功"
            } else if (checkState == 2) {
                lay_top!!.visibility = View.VISIBLE
                lay_top.setBackgroundColor(Color.parseColor("#FF0052"))
                img_status!!.setImageResource(R.mipmap.sqxq_bh)
                tv_status.text = "审批驳回"
                if (companyInfoModel.data.rejectedReason != null) {
                    tv_desc!!.text = "驳回原因:" + companyInfoModel.data.rejectedReason
                } else {
                    tv_desc!!.text = "驳回原因:无法获取驳回原因"
                }
            }
            // Rebuilds the two toggles from the server value so that showChecked can paint them.
            // For example, 3 turns both on and showChecked writes 3 back, while a value outside 1
            // to 3 turns both off and resets businessScope to 0.
            when (businessScope) {
                1 -> {
                    isSha = true
                    isHun = false
                }
                2 -> {
                    isSha = false
                    isHun = true
                }
                3 -> {
                    isSha = true
                    isHun = true
                }
                else -> {
                    isSha = false
                    isHun = false
                }
            }
            showChecked()

            if ("0" !=companyInfoModel.data.creditCode) {
                et_code.setText(companyInfoModel.data.creditCode)//统一社会信用代码

            }
            if ("0" !=companyInfoModel.data.creditCode) {
                tv_person.setText(companyInfoModel.data.legalName)//企业法人

            }
            if ("0" !=companyInfoModel.data.creditCode) {
                tv_phone.setText(companyInfoModel.data.contactPhone)//企业联系方式

            }
            // "0" stands for no stored validity. It shows as blank while the form is editable in
            // state -1, and as long-term valid (长期有效) in every other state.
            if (companyInfoModel.data.licenseValidity == "0"){
                if (checkState == -1){
                    tv_cTime.setText("")//营业执照有效期
                }else {
                    tv_cTime.setText("长期有效")//营业执照有效期
                }
            }else {
                tv_cTime.setText(companyInfoModel.data.licenseValidity)//营业执照有效期
            }
        }
    }

    /**
     * Opens ImageViewer on the given URL list at position 0. shareName serves as the transition
     * name that links the tapped view to the viewer.
     */
    private fun findBigImage(view: View, shareName: String, urls: ArrayList<String>) {
        val intent = Intent(this, ImageViewer::class.java)
        intent.putStringArrayListExtra("urls", urls)
        intent.putExtra("position", 0)
        // The shared-element transition is used only above API 21. Older devices start the viewer
        // without an animation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, shareName)
            startActivity(intent, options.toBundle())
        } else {
            startActivity(intent)
        }
    }

    /**
     * Derives businessScope from the two toggles: sand only gives 1, concrete only gives 2, and
     * both give 3. Neither gives 0, which submit refuses.
     */
    private fun showChecked() {
        if (isSha && isHun) {
            businessScope = 3
            tv_vehicle!!.setBackgroundResource(R.drawable.shape_selected)
            tv_vehicle!!.setTextColor(Color.parseColor("#FFFFFF"))
            tv_mortar.setBackgroundResource(R.drawable.shape_selected)
            tv_mortar.setTextColor(Color.parseColor("#FFFFFF"))
        } else if (isSha) {
            businessScope = 1
            tv_mortar!!.setBackgroundResource(R.drawable.shape_selected)
            tv_mortar!!.setTextColor(Color.parseColor("#FFFFFF"))
            tv_vehicle!!.setBackgroundResource(R.drawable.shape_unselect)
            tv_vehicle!!.setTextColor(Color.parseColor("#018AFF"))
        } else if (isHun) {
            businessScope = 2
            tv_vehicle!!.setBackgroundResource(R.drawable.shape_selected)
            tv_vehicle!!.setTextColor(Color.parseColor("#FFFFFF"))
            tv_mortar!!.setBackgroundResource(R.drawable.shape_unselect)
            tv_mortar!!.setTextColor(Color.parseColor("#018AFF"))
        } else {
            businessScope = 0
            tv_vehicle!!.setBackgroundResource(R.drawable.shape_unselect)
            tv_vehicle!!.setTextColor(Color.parseColor("#018AFF"))
            tv_mortar!!.setBackgroundResource(R.drawable.shape_unselect)
            tv_mortar!!.setTextColor(Color.parseColor("#018AFF"))
        }
    }

    /**
     * Each call stores a new loading popup, and dismissLoading closes the one stored last.
     */
    override fun showLoading() {
        loadingPopup = XPopup.Builder(this).asLoading("正在加载...")
            .bindLayout(R.layout.layout_loading)
            .show()
    }

    /**
     * The connectivity check runs after every request, so a request that ends while offline
     * switches the screen to the error layout.
     */
    override fun dismissLoading() {
        loadingPopup?.dismiss()

        showEmptyOrNetErrorView()
    }

    /**
     * Chooses between the content and the offline error layout. When online, the submit bar
     * follows the same checkState rule as showCompanyInfo.
     */
    private fun showEmptyOrNetErrorView() {
        if (CommonUtils.isConnected(this)) {
            lay_error.visibility = View.GONE
            lay_content.visibility = View.VISIBLE
            if (checkState == -1 || checkState == 2) {
                lay_btn!!.visibility = View.VISIBLE
            } else {
                lay_btn!!.visibility = View.GONE
            }
        } else {
            // The reload button asks for company info again with true. The layout switches back on
            // the next dismissLoading while the device is online.
            lay_content.visibility = View.GONE
            lay_btn!!.visibility = View.GONE
            lay_error.visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_reload)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mPresenter.getCompanyInfo(true)
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清除压缩产生的缓存图片文件
        PictureFileUtils.deleteAllCacheDirFile(this)
        // Detaching stops later presenter callbacks from reaching this destroyed view.
        mPresenter.detachView()
        if (thread != null) {
            thread!!.interrupt()
            thread = null
        }
    }

    /**
     * Returns the external cache directory path after creating the directory if it does not exist.
     */
    private val path: String?
        private get() {
            val path = externalCacheDir?.absolutePath
            val file = File(path)
            file.mkdirs()
            return path
        }

    /**
     * Set only on the main thread by mHandler. It gates the address popup.
     */
    var isLoaded = false
    var thread: Thread? = null
    /**
     * Message codes for mHandler. They only need to be distinct.
     */
    val MSG_LOAD_DATA = 1
    val MSG_LOAD_SUCCESS = 2
    val MSG_LOAD_FAILED = 3

    /**
     * Filled by the background thread in initJsonData and read on the main thread by the popup,
     * which opens only after isLoaded is set.
     */
    var addressList = ArrayList<AddressBean>()
    /**
     * Runs on the main looper, so isLoaded changes and thread creation happen on the UI thread
     * even though the parsing does not.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // A non-null thread blocks a second parse, so addressList is never filled twice.
                // onDestroy clears it again.
                MSG_LOAD_DATA -> if (thread == null) { //如果已创建就不再重新创建子线程了
                    thread = Thread(Runnable { initJsonData() })
                    thread?.start()
                }
                // This code is sent even when parseData failed partway, so after an error the
                // picker opens with whatever entries were parsed before it.
                MSG_LOAD_SUCCESS -> {
                    isLoaded = true
                }
                // A parse failure causes no visible change.
                MSG_LOAD_FAILED -> {
                }
            }
        }
    }

    // 解析数据
    internal fun initJsonData() {
        // Runs on the worker thread. It takes the text JsonUtils.getJson returns for the file
        // json.json.
        val jsonData: String = JsonUtils.getJson(this, "json.json")
        val jsonBean: ArrayList<AddressBean> =
            parseData(jsonData) //用Gson 转成实体
        // Appends to the shared list rather than replacing it, which the single-thread rule in
        // mHandler keeps to one pass.
        addressList.addAll(jsonBean)

        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }

    /**
     * Turns a JSON array of address objects into AddressBean entries one element at a time.
     */
    private fun parseData(result: String): ArrayList<AddressBean> { //Gson 解析
        val detail = ArrayList<AddressBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                // Each element is turned back into text and handed to Gson, so the AddressBean
                // field names must match the JSON keys.
                val entity: AddressBean = gson.fromJson(data.optJSONObject(i).toString(), AddressBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            // On any error the loop stops, the entries added so far are returned, and
            // MSG_LOAD_FAILED is queued ahead of the later success message.
            e.printStackTrace()
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
        }
        return detail
    }

    /**
     * An inner class, so it reads and writes the activity's address codes, names, addressList and
     * tv_address directly.
     */
    inner class BottomPopAreaView(context: Context) : BottomPopupView(context) {
        /**
         * Gives access to the enclosing activity instance.
         */
        val activity: RecordApprovalActivity get() = this@RecordApprovalActivity

        /**
         * The single wheel lists only the districts of the currently stored city. Province and
         * city cannot be changed in this popup.
         */
        private var loopView3: WheelView<AddressBean.CityBean.AreaBean>? = null

        private var tv_sure: TextView? = null

        private var tv_cancel: TextView? = null
        /**
         * Builds the wheel each time the popup's content is created. It looks up the stored
         * province, city and district codes in addressList to find the starting positions.
         */
        override fun onCreate() {
            super.onCreate()
            // 获取控件
            loopView3 =
                findViewById<WheelView<AddressBean.CityBean.AreaBean>>(R.id.loop_view_3)
            tv_sure = findViewById(R.id.tv_sure)
            tv_cancel = findViewById(R.id.tv_cancel)
            // Display settings for the wheel: 4 visible rows, a curved look, no wrap-around and a
            // thin divider.
            loopView3?.setTextSize(14f, true)
            loopView3?.visibleItems = 4
            loopView3?.lineSpacing = 50f
            loopView3?.setShowDivider(true)
            loopView3?.setDividerColorRes(R.color.colorDivider)
            loopView3?.setDividerType(1)
            loopView3?.normalItemTextColor = resources.getColor(R.color.gray)
            loopView3?.selectedItemTextColor = resources.getColor(R.color.colorPrimary)
            loopView3?.isCurved = true
            loopView3?.isCyclic = false
            loopView3?.setDividerHeight(0.5f, true)
            //设置是否初始化控件进行默认选中显示
            var fProvincePosition = -1
            // -1 means not found. Each lookup below runs only when the level above it was found.
            var fCityPosition = -1
            var fAreaPosition = -1
            // Searches the provinces in order by id and stops at the first match with
            // provinceCode.
            for (i in 0 until addressList.size) {
                val bean = addressList[i]
                if (bean.id == provinceCode) {
                    fProvincePosition = i
                    break
                }
            }
            // Searches that province's cities for cityCode.
            if (fProvincePosition != -1) {
                for (i in 0 until addressList[fProvincePosition].city.size) {
                    val cityBean =
                        addressList[fProvincePosition].city[i]
                    if (cityBean.id == cityCode) {
                        fCityPosition = i
                        break
                    }
                }
            }
            // Searches that city's districts for countryCode. If the code is missing, the position
            // stays -1.
            if (fProvincePosition != -1 && fCityPosition != -1) {
                for (i in 0 until addressList[fProvincePosition].city[fCityPosition].area.size) {
                    val areaBean =
                        addressList[fProvincePosition].city[fCityPosition].area[i]
                    if (areaBean.id == countryCode) {
                        fAreaPosition = i
                        break
                    }
                }
            }
            //临时储存当前选择的区县的id和名称
            var areaId: String = countryCode
            // These temporary values change only when the wheel reports a selection, so confirming
            // without scrolling keeps the stored district.
            var areaName: String = countryName

            //区县滚轮
            if (fProvincePosition != -1 && fCityPosition != -1) {
                // When province or city is not found, the wheel gets no data, and confirming
                // writes back the unchanged district.
                if (loopView3 != null) {
                    loopView3?.setData(
                        addressList[fProvincePosition].city[fCityPosition].area
                    )
                }
                if (fAreaPosition != -1) {
                    loopView3?.setSelectedItemPosition(
                        fAreaPosition,
                        true
                    )
                } else {
                    // An unknown district code makes the wheel select the first district of the
                    // city. areaId keeps the old code until the wheel reports a selection.
                    loopView3?.setSelectedItemPosition(0, true)
                }
            }

            // Reads the label and id by position from the same city list the wheel was given,
            // using the positions captured above.
            loopView3?.setOnItemSelectedListener(object :
                WheelView.OnItemSelectedListener<AddressBean.CityBean.AreaBean> {
                override fun onItemSelected(
                    wheelView: WheelView<AddressBean.CityBean.AreaBean>?,
                    data: AddressBean.CityBean.AreaBean?,
                    position: Int
                ) {
                    areaName = addressList[fProvincePosition].city[fCityPosition].area[position]
                        .label
                    areaId = addressList[fProvincePosition].city[fCityPosition]
                        .area[position].id
                }
            })
            tv_cancel?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
            // Confirming copies the temporary district into the activity's fields and rebuilds the
            // address text. Cancelling closes the popup without changing anything.
            tv_sure?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only the district code and name change. provinceCode and cityCode stay as
                    // loaded from the server.
                    countryName = areaName
                    countryCode = areaId
                    tv_address!!.text =
                        provinceName + cityName + countryName
                    dismiss()
                }
            })
        }

        /**
         * XPopup inflates this layout as the popup content before onCreate looks up its views.
         */
        override fun getImplLayoutId(): Int {
            return R.layout.address_choose_area
        }


    }

}
