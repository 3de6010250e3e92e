package com.jaltelio.company_client.ui.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.base.BaseActivity

/**
 * Full-screen pictures: the `urls` extra, opened at `position`, swiped through; a tap closes it.
 * Each picture carries its URL as transition name, the name the opening screen gives its view.
 */
class ImageViewer : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        val urls = intent.getStringArrayListExtra("urls") ?: arrayListOf()
        val position = intent.getIntExtra("position", 0)
        val indicator = findViewById<TextView>(R.id.tv_indicator)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = urls.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(this@ImageViewer)
                ViewCompat.setTransitionName(image, urls[position])
                Glide.with(this@ImageViewer).load(urls[position]).into(image)
                image.setOnClickListener { finishAfterTransition() }
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator.text = "${position + 1}/${urls.size}"
            }
        })
        viewPager.currentItem = position
        indicator.text = "${position + 1}/${urls.size}"
    }
}
