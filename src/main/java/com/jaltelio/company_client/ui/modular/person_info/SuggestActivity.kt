/*
 * Runs a feedback screen where the user picks one of three categories, types a message and can
 * attach images before submitting. Tapping the add-image slot checks camera and storage
 * permissions, and once they are granted it opens a gallery picker. Each confirmed selection is
 * uploaded right away as one multipart request. The URLs the server returns are joined into
 * imgUrl, which submit later sends along with the text and the category in type. Because the
 * upload and the submit are separate requests, submit sends whatever imgUrl holds at that moment:
 * null when no upload has finished yet.
 */
package com.jaltelio.company_client.ui.modular.person_info

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.PictureFileUtils
import com.jaltelio.common_library.interfaces.MyTextWatcher
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ImageUtils
import com.jaltelio.common_library.utils.StringUtils
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.UpLoadResultModel
import com.jaltelio.company_client.data.model.response.StandardModel
import com.jaltelio.company_client.ui.adapter.SuggestionImageAdapter
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_suggest.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class SuggestActivity : BaseActivity(), EasyPermissions.PermissionCallbacks, View.OnClickListener {

    /**
     * Built on first access in initDefaultShowView; its list is also handed back to the gallery
     * opener in onPermissionsGranted.
     */
    private val adapter: SuggestionImageAdapter by lazy {
        SuggestionImageAdapter(this)
    }

    private var type: String = "1"//1功能建议  2功能报错  3使用问题
    /**
     * Stays null until an upload succeeds, and each later upload result overwrites it, so it only
     * ever reflects the most recent batch.
     */
    private var imgUrl: String? = null
    /**
     * Holds only the latest upload subscription, so that onDestroy can dispose of it.
     */
    private var uploadRequest: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggest)
        initDefaultShowView()
    }

    private fun initDefaultShowView() {
        // Removes the picture library's cached files when the screen opens.
        PictureFileUtils.deleteAllCacheDirFile(this)
        flSubmit.setOnClickListener(this)
        tv_back.setOnClickListener(this)
        tvSuggest.setOnClickListener(this)
        tvError.setOnClickListener(this)
        tvHelp.setOnClickListener(this)
        etContent.addTextChangedListener(watcher)

        recyclerView.adapter = adapter
        adapter.setOnAddPicClickListener(onAddPicClickListener)
    }

    override fun onClick(v: View?) {
        // Drops rapid repeat taps on every button, including submit.
        if (ViewUtil.isFastClick()) return
        when (v?.id) {
            R.id.tv_back -> onBackPressed()
            R.id.flSubmit -> {
                PictureFileUtils.deleteAllCacheDirFile(this)
                submit()
            }
            // Each category tap first resets all three tags, then highlights the tapped one, so
            // exactly one tag looks selected; type is what submit sends.
            R.id.tvSuggest -> {
                type = "1"
                setDefault()
                tvSuggest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                tvSuggest.setBackgroundResource(R.drawable.tag_blue)
            }
            R.id.tvError -> {
                type = "2"
                setDefault()
                tvError.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                tvError.setBackgroundResource(R.drawable.tag_blue)
            }
            R.id.tvHelp -> {
                type = "3"
                setDefault()
                tvHelp.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                tvHelp.setBackgroundResource(R.drawable.tag_blue)
            }
        }
    }

    private fun submit() {
        // Only an empty string is rejected, so whitespace-only content still goes through.
        if (etContent.text.toString().isEmpty()) {
            toast("请输入反馈内容")
            return
        }

        // The request runs on the io scheduler and the result is handled on the main thread;
        // failures are only printed.
        RetrofitManager.apiOrderHelper.feedback(etContent.text.toString(), imgUrl, type = type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { model -> showResult(model) }
                        , Consumer { t -> t.printStackTrace() })

        Log.d("TAG", "content->${etContent.text.toString()}+\n\r,imgUrl-->$imgUrl+\n\rtype-->$type")

    }

    private fun showResult(model: StandardModel) {
        // Code 1 counts as success, and the dialog's button closes the screen; any other code
        // shows the server message and leaves the form as it is.
        if (model.code == 1) {
            DialogUtil.showTipDialog(this@SuggestActivity, "提交成功!", "我知道了") {
                this@SuggestActivity.finish()
            }
        } else {
            toast(model.message)
        }
    }

    /*** 点击添加照片权限处理 */
    private val onAddPicClickListener = object : SuggestionImageAdapter.OnAddPicClickListener {
        override fun onAddPicClick() {
            // When any of the three permissions is missing, an explanatory dialog comes first, and
            // its cancel button does nothing. When all three are held, EasyPermissions reports
            // them as granted straight away, which still leads to onPermissionsGranted.
            if (!EasyPermissions.hasPermissions(this@SuggestActivity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogUtil.showNoTitleDialog(this@SuggestActivity, "为提升使用体验，需申请获取相机和存储权限，用于读取设备上的图片，以便您修改头像", "去申请", "取消",
                        { askPermissionOfCamera() }, {})
            } else {
                askPermissionOfCamera()
            }
        }
    }

    /*** 设置并申请拍照权限  */
    fun askPermissionOfCamera() {
        // The request code routes the result to the RC_CAMERA_WRITE_PERM branches of the two
        // callbacks below.
        EasyPermissions.requestPermissions(this, "请允许获取相册和拍照权限", RC_CAMERA_WRITE_PERM, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            RC_CAMERA_WRITE_PERM -> {
                toast("权限获取失败！")
                // Any denial also opens this app's page in the system settings.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            RC_CAMERA_WRITE_PERM -> {
                // Receives the current adapter list together with resultCallback, which handles
                // the picked images.
                ImageUtils.openGalleryOfFive(this, true, adapter.getList(), resultCallback)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding, EasyPermissions could never call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /*** 从相册选择照片的回调 */
    private val resultCallback = object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: MutableList<LocalMedia>?) {
            // A null or empty result leaves the previous images and imgUrl unchanged.
            if (result == null || result.isEmpty()) return

            // Replaces the shown images with the full new selection.
            adapter.setList(result)
            adapter.notifyDataSetChanged()

            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            result.forEach {
                // Prefers the compressed file; for example, when compressPath is null or "", the
                // file at realPath is used instead.
                var path: String = if (!it.compressPath.isNullOrEmpty()) it.compressPath else it.realPath
                val file = File(path)
                val body = RequestBody.create("image/*".toMediaTypeOrNull(), file)
                // Every image becomes its own "files" part, named after its file, all within one
                // request.
                builder.addFormDataPart("files", file.name, body)
            }
            val requestBody = builder.build()

            // Each selection re-uploads every image it contains, not just the newly added ones.
            uploadRequest = RetrofitManager.apiHelper.upLoadFile(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { model -> showImageUrl(model) },
                            Consumer { e -> e.printStackTrace() })
        }

        override fun onCancel() {

        }

    }

    /*** 显示上传图片凭证返回的url */
    fun showImageUrl(model: UpLoadResultModel) {
        // Combines the returned URL list into the single string that submit sends.
        imgUrl = StringUtils.listToString(model.data)
    }

    /*** 反馈内容字数显示 */
    private val watcher = object : MyTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Shows the current length against 500; for example, 12 characters display as
            // "12/500".
            this@SuggestActivity.tvSize.text = "${s?.length}/500"
        }
    }

    private fun setDefault() {
        // Puts all three category tags into the unselected colour and background.
        tvSuggest.setTextColor(ContextCompat.getColor(this,R.color.black3))
        tvError.setTextColor(ContextCompat.getColor(this,R.color.black3))
        tvHelp.setTextColor(ContextCompat.getColor(this,R.color.black3))

        tvSuggest.setBackgroundResource(R.drawable.tag_grey)
        tvError.setBackgroundResource(R.drawable.tag_grey)
        tvHelp.setBackgroundResource(R.drawable.tag_grey)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending upload so that showImageUrl is not called after the screen is gone,
        // then clears the picture cache again.
        uploadRequest?.dispose()
        PictureFileUtils.deleteAllCacheDirFile(this)
    }

    companion object {
        /**
         * Shared by the permission request and both EasyPermissions callbacks.
         */
        private const val RC_CAMERA_WRITE_PERM = 1002
    }

}
