/*
 * Feeds pages to the Banner view. Each page is a full-size ImageView built in code, and Glide
 * loads its image from the item's bannerUrl, center-cropped. The holder keeps the ImageView, so
 * binding reaches it without a view lookup.
 */
package com.jaltelio.company_client.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jaltelio.company_client.data.model.response.BannerData
import com.youth.banner.adapter.BannerAdapter

class ImageAdapter(mList: MutableList<BannerData>?) :
    BannerAdapter<BannerData, ImageAdapter.BannerViewHolder>(mList) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)

    }

    override fun onBindView(
        holder: BannerViewHolder,
        data: BannerData,
        position: Int,
        size: Int
    ) {
        // Loading into the same ImageView replaces any earlier Glide request for it when a page is
        // reused.
        Glide.with(holder.imageView)
            .load(data.bannerUrl)
            .centerCrop()
            .into(holder.imageView)

    }

    inner class BannerViewHolder(var imageView: ImageView) :
        RecyclerView.ViewHolder(imageView)
}
