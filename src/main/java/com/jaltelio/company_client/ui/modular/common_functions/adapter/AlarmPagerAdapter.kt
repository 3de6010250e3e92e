package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.jaltelio.company_client.data.model.response.AlarmFileData
import com.jaltelio.company_client.ui.modular.common_functions.fragment.ImageFragment
import com.jaltelio.company_client.ui.modular.common_functions.fragment.VideoFragment

/**
 * Builds one page fragment per file up front; the list is never rebuilt if data changes later.
 */
class AlarmPagerAdapter(fm: FragmentManager, var data: List<AlarmFileData>?):
        FragmentStatePagerAdapter(fm){
    private val mFragments = ArrayList<Fragment>()


    init {
        // type 1 is an image, type 4 is a video
        data?.forEachIndexed { index, it ->
            when(it.type){
                // Each fragment gets its type, its index as a string (a picture's among the
                // pictures, as the large view counts them), and its url through arguments.
                1 -> {
                    val imageFragment = ImageFragment()
                    val bundle = Bundle()
                    bundle.putInt("type", it.type)
                    bundle.putString("position", mFragments.count { it is ImageFragment }.toString())
                    bundle.putString("url", it.lookUri)
                    imageFragment.arguments = bundle
                    mFragments.add(imageFragment)
                }
                4->{
                    val videoFragment = VideoFragment()
                    val bundle = Bundle()
                    bundle.putInt("type", it.type)
                    bundle.putString("position", index.toString())
                    bundle.putString("url", it.lookUri)
                    videoFragment.arguments = bundle
                    mFragments.add(videoFragment)
                }
            }
        }
    }


    override fun  getItem(position: Int): Fragment {
            return mFragments[position]
    }

    /**
     * Counts the pages built, so entries of types other than 1 or 4, which add no fragment, are
     * left out.
     */
    override fun getCount(): Int {
        return mFragments.size
    }

    //这里主要是利用FragmentStatePagerAdapter可以动态更新的特性，所以要重写这个函数。
    override fun getItemPosition(`object`: Any): Int {
        // Returning POSITION_NONE makes the pager recreate every page on each
        // notifyDataSetChanged.
        return POSITION_NONE
    }
}
