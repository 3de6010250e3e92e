/*
 * Wraps PictureSelector and Glide for four jobs: taking photos with the camera, picking several
 * images from the gallery, previewing picked media full screen, and loading URLs into ImageViews.
 * Each picker builds a new selector from a Fragment or an AppCompatActivity and passes the picked
 * LocalMedia to the caller's OnResultCallbackListener. The result arrives later, not when the
 * method returns. Every selector chain uses GlideEngine for loading, and the camera and gallery
 * chains turn compression on. The rounded-image path converts its dp radius through ScreenUtils
 * before building the per-corner transformations.
 */
package com.jaltelio.common_library.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.jaltelio.common_library.R
import com.jaltelio.common_library.glide.GlideEngine
import com.jaltelio.common_library.glide.RoundedCornersTransformation

object ImageUtils {
    //启动相机
    fun openCamera(
        fragment: Fragment,
        callback: OnResultCallbackListener<LocalMedia>
    ) {
        // Only image capture is offered, and the compressed result reaches callback once the
        // camera returns.
        PictureSelector.create(fragment) //主体
            .openCamera(PictureMimeType.ofImage()) //图片模式
            .loadImageEngine(GlideEngine()) //加载模式
            .isCompress(true) //是否压缩：true 压缩 false 不压缩
            .forResult(callback)
    }

    //启动相机
    fun openCamera(
        activity: AppCompatActivity,
        callback: OnResultCallbackListener<LocalMedia>
    ) {
        PictureSelector.create(activity) //主体
            .openCamera(PictureMimeType.ofImage()) //图片模式
            .loadImageEngine(GlideEngine()) //加载模式
            .isCompress(true) //是否压缩：true 压缩 false 不压缩
            .forResult(callback)
    }

    //启动相册
    fun openGallery(
        fragment: Fragment,
        isCamera: Boolean,
        callback: OnResultCallbackListener<LocalMedia>
    ) {
        // This Fragment overload takes no earlier selection, so the picker opens with nothing
        // checked and allows up to 9 images.
        PictureSelector.create(fragment) //进入相册选择
            .openGallery(PictureMimeType.ofImage()) //只显示图片
            .selectionMode(PictureConfig.MULTIPLE) //多选模式
            .isCamera(isCamera) //是否开启拍照
            .minimumCompressSize(10) // 小于 10kb的图片不压缩
            .isCompress(true)
            .loadImageEngine(GlideEngine()) //指定Glide加载
            .maxSelectNum(9)
            .forResult(callback)
    }

    //启动相册
    fun openGallery(
        activity: AppCompatActivity,
        isCamera: Boolean,
        selectList: List<LocalMedia>,
        callback: OnResultCallbackListener<LocalMedia>
    ) {
        // selectList is handed to the picker as the current selection, so reopening it shows
        // earlier picks already checked. The limit is 9 images.
        PictureSelector.create(activity) //进入相册选择
            .openGallery(PictureMimeType.ofImage()) //只显示图片
            .selectionMode(PictureConfig.MULTIPLE) //多选模式
            .minimumCompressSize(10) // 小于 10kb的图片不压缩
            .isCamera(isCamera) //是否开启拍照
            .selectionData(selectList)
            .isCompress(true)
            .loadImageEngine(GlideEngine()) //指定Glide加载
            .maxSelectNum(9)
            .forResult(callback)
    }

    //启动相册
    fun openGalleryOfFive(
        activity: AppCompatActivity,
        isCamera: Boolean,
        selectList: List<LocalMedia>,
        callback: OnResultCallbackListener<LocalMedia>
    ) {
        // Identical to the activity openGallery except that the selection cap is 5.
        PictureSelector.create(activity) //进入相册选择
            .openGallery(PictureMimeType.ofImage()) //只显示图片
            .selectionMode(PictureConfig.MULTIPLE) //多选模式
            .minimumCompressSize(10) // 小于 10kb的图片不压缩
            .isCamera(isCamera) //是否开启拍照
            .selectionData(selectList)
            .isCompress(true)
            .loadImageEngine(GlideEngine()) //指定Glide加载
            .maxSelectNum(5)
            .forResult(callback)
    }

    //加载四角圆角图片
    fun showRoundedImage(
        context: Context,
        url: String,
        radius: Float,
        view: ImageView
    ) {
        // The radius is given in dp, so 8dp on a screen with density 2.0 becomes 16px.
        val radiusPx = ScreenUtils.dpToPx(radius)
        //加载圆角效果
        val topLeft = RoundedCornersTransformation(
            radiusPx,
            0,
            RoundedCornersTransformation.CornerType.TOP_LEFT
        )
        val topRight = RoundedCornersTransformation(
            radiusPx,
            0,
            RoundedCornersTransformation.CornerType.TOP_RIGHT
        )
        val bottomLeft = RoundedCornersTransformation(
            radiusPx,
            0,
            RoundedCornersTransformation.CornerType.BOTTOM_LEFT
        )
        val bottomRight = RoundedCornersTransformation(
            radiusPx,
            0,
            RoundedCornersTransformation.CornerType.BOTTOM_RIGHT
        )
        // MultiTransformation applies its parts in order, so the bitmap is center-cropped first
        // and the corners are rounded on the cropped result; rounding first would let the crop cut
        // the rounded corners away.
        val multi = MultiTransformation<Bitmap>(
            CenterCrop(),
            topLeft,
            bottomLeft,
            topRight,
            bottomRight
        )
        // Because bitmapTransform sets the whole transformation, no separate centerCrop call is
        // added here.
        Glide.with(context)
            .load(url)
            .apply(RequestOptions.bitmapTransform(multi))
            .into(view)
    }

    //加载图片
    fun showImage(
        context: Context,
        url: String,
        view: ImageView
    ) {
        // A plain center-crop load with no placeholder or error image; what the view shows on
        // failure depends on Glide's defaults.
        Glide.with(context)
            .load(url)
            .centerCrop()
            .into(view)
    }

    //查看大图
    fun lookPic(
        activity: AppCompatActivity,
        position: Int,
        selectList: List<LocalMedia>
    ) {
        // position is an index into selectList and picks the image the preview opens on. The theme
        // comes from the library's default picture style.
        PictureSelector.create(activity)
            .themeStyle(R.style.picture_default_style) // xml设置主题
            .isNotPreviewDownload(true) //预览图片长按是否可以下载
            .loadImageEngine(GlideEngine())
            .openExternalPreview(position, selectList)
    }

    //查看大图
    fun lookPic(
        fragment: Fragment,
        position: Int,
        selectList: List<LocalMedia>
    ) {
        // Same preview as the activity overload, hosted by a fragment.
        PictureSelector.create(fragment)
            .themeStyle(R.style.picture_default_style) // xml设置主题
            .isNotPreviewDownload(true) //预览图片长按是否可以下载
            .loadImageEngine(GlideEngine())
            .openExternalPreview(position, selectList)
    }
}
