/*
 * Feeds a RecyclerView grid of picked LocalMedia images, followed by one trailing "add" cell while
 * fewer than selectMax images are held. getItemCount and getItemViewType both read mList.size, so
 * the add cell always sits at index mList.size. Tapping the add cell calls the registered
 * OnAddPicClickListener. Tapping an image previews the whole list through ImageUtils.lookPic, and
 * its delete icon removes that entry from mList and redraws every cell.
 */
package com.jaltelio.company_client.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.entity.LocalMedia
import com.jaltelio.common_library.utils.ImageUtils
import com.jaltelio.company_client.R

/**
 * 建议反馈图片适配器--带添加按钮
 */
class SuggestionImageAdapter(var context: AppCompatActivity) :
    RecyclerView.Adapter<SuggestionImageAdapter.ImageViewHolder>() {

    private val mList = ArrayList<LocalMedia>()
    /**
     * Upper bound on images; once mList.size reaches it, the add cell is dropped.
     */
    private var selectMax = 5
    private val typePicture = 1
    private val typeAdd = 2
    private var mOnAddPicClickListener: OnAddPicClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        // Inflated with no parent view.
        val view = View.inflate(context, R.layout.item_grid_img_suggestion, null)
        return ImageViewHolder(view)
    }

    fun setSelectMax(num: Int) {
        selectMax = num
    }

    fun setList(list: List<LocalMedia>) {
        mList.clear()
        mList.addAll(list)
    }

    /**
     * Returns mList itself, so changes the caller makes to it change what the adapter shows.
     */
    fun getList(): MutableList<LocalMedia> {
        return mList
    }

    /**
     * With selectMax 5, three images give 4 items (three images plus add), while five images give
     * 5 items and no add cell.
     */
    override fun getItemCount(): Int {
        return if (mList.size < selectMax) {
            mList.size + 1
        } else {
            mList.size
        }
    }

    /**
     * With three images, position 3 returns typeAdd and positions 0 to 2 return typePicture.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == mList.size) {
            typeAdd
        } else {
            typePicture
        }
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        when(getItemViewType(position)) {
            typeAdd -> {
                if (position == selectMax) {
                    holder.mImg.visibility = View.GONE
                }
                holder.mImg.setImageResource(R.mipmap.icon_img_place_holder)
                holder.imgDelete.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    mOnAddPicClickListener?.onAddPicClick()
                }
            }
            typePicture -> {
                // Prefers the compressed file path when one is set, and otherwise uses the
                // original path.
                val imgPath = if (mList[position].compressPath.isNullOrEmpty()) {
                    mList[position].path
                } else {
                    mList[position].compressPath
                }
                holder.imgDelete.visibility = View.VISIBLE
                ImageUtils.showRoundedImage(context, imgPath, 5f, holder.mImg)
                holder.itemView.setOnClickListener {
                    ImageUtils.lookPic(context,position,mList)
                }
                holder.imgDelete.setOnClickListener {
                    // The position was captured at bind time; notifyDataSetChanged rebinds every
                    // cell, so later images pick up their new shifted indices.
                    mList.removeAt(position)
                    notifyDataSetChanged()
                }
            }
        }
    }

    fun setOnAddPicClickListener(onAddPicClickListener: OnAddPicClickListener) {
        this.mOnAddPicClickListener = onAddPicClickListener
    }

    interface OnAddPicClickListener {
        fun onAddPicClick()
    }

    /**
     * The !! makes binding throw if the layout lacks imgSrc or imgDelete.
     */
    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mImg = view.findViewById<ImageView>(R.id.imgSrc)!!
        val imgDelete = view.findViewById<ImageView>(R.id.imgDelete)!!
    }
}
