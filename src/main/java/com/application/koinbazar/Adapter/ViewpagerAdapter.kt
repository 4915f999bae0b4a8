/*
 * Supplies ViewPager pages built from SwiperModel entries, each showing an image, title and
 * description from referralswipe_list. The inflated View is itself returned as the page key, so
 * isViewFromObject compares the view with that key, and destroyItem casts the key back to a View
 * to remove it.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.application.koinbazar.R
import com.application.koinbazar.model.SwiperModel

import java.util.ArrayList

class ViewpagerAdapter(
    private val models: ArrayList<SwiperModel>,
    private val context: Context
) : PagerAdapter() {
    override fun getCount(): Int {
        return models.size
    }

    override fun isViewFromObject(
        view: View,
        `object`: Any
    ): Boolean {
        return view == `object`
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.referralswipe_list, container, false)
        val images: ImageView = view.findViewById(R.id.image)
        val tittle: TextView = view.findViewById(R.id.tittle)
        val desp: TextView = view.findViewById(R.id.description)
        images.setImageResource(models[position].image)
        tittle.text = models[position].tittle
        desp.text = models[position].des
        // The layout was inflated with attachToRoot set to false, so the page must be added to the
        // container here before it is returned.
        container.addView(view, 0)
        return view
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        `object`: Any
    ) {
        container.removeView(`object` as View)
    }
}
