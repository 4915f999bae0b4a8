/*
 * Pages through a list of image sources, loading each one into an inflated pager_item with Glide
 * and reporting taps through onItemClick. instantiateItem adds the page to the container and
 * returns the view itself as the page key. isViewFromObject compares views against that key, and
 * destroyItem removes it.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter

import com.application.koinbazar.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class CustomPagerAdapter (context: Context, resources: List<String>, private val onItemClick: (String) -> Unit) : PagerAdapter() {
    private val mContext: Context
    private val mLayoutInflater: LayoutInflater
    private val mResources: List<String>
    override fun getCount(): Int {
        return mResources.size
    }
    /**
     * Casts to LinearLayout, so pager_item's root must be one; here and in destroyItem, any other
     * root type throws.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object` as LinearLayout
    }
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView: View =mLayoutInflater.inflate(R.layout.pager_item,container, false)
       val imageView = itemView.findViewById<ImageView>(R.id.imageViewmy)
        Glide.with(mContext)
            .load(mResources[position])
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .fitCenter()
            .into(imageView)

        container.addView(itemView)
        itemView.setOnClickListener {
            Log.d("pagerdebug", "instantiateItem: ")
            // The callback receives the page index as text, e.g. "2" for the third page, not the
            // image source itself.
            onItemClick(position.toString())

        }

        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as LinearLayout)
    }
    init {
        mContext = context
        mLayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mResources = resources
    }
}
