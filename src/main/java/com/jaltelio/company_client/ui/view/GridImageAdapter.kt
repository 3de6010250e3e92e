package com.jaltelio.company_client.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jaltelio.company_client.R
import com.luck.picture.lib.entity.LocalMedia

/**
 * The picture grid of a form: the chosen pictures, each with a delete mark, then an add cell while
 * fewer than the maximum are chosen. It works on the list given to setList, so a delete also
 * leaves the screen's own list without that picture.
 */
class GridImageAdapter(private val context: Context, private val addPicClickListener: onAddPicClickListener) :
    RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    fun interface onAddPicClickListener {
        fun onAddPicClick()
    }

    fun interface OnItemClickListener {
        fun onItemClick(position: Int, v: View?)
    }

    fun interface OnItemDeleteClickListener {
        fun onItemDeleteClick()
    }

    private var list: MutableList<LocalMedia> = ArrayList()
    private var selectMax = 9
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemDeleteClickListener: OnItemDeleteClickListener? = null

    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    fun setList(list: List<LocalMedia>) {
        this.list = list as MutableList<LocalMedia>
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemDeleteClickListener(listener: OnItemDeleteClickListener) {
        onItemDeleteClickListener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_image)
        val delete: ImageView = view.findViewById(R.id.iv_del)
    }

    override fun getItemCount() = if (list.size < selectMax) list.size + 1 else list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == list.size) {
            holder.image.setImageResource(R.drawable.picture_icon_camera)
            holder.delete.visibility = View.GONE
            holder.itemView.setOnClickListener { addPicClickListener.onAddPicClick() }
            return
        }
        val media = list[position]
        val path = if (media.compressPath.isNullOrEmpty()) media.realPath ?: media.path else media.compressPath
        Glide.with(context).load(path).centerCrop().into(holder.image)
        holder.delete.visibility = View.VISIBLE
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(holder.adapterPosition, it) }
        holder.delete.setOnClickListener {
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION && index < list.size) {
                list.removeAt(index)
                notifyDataSetChanged()
                onItemDeleteClickListener?.onItemDeleteClick()
            }
        }
    }
}
