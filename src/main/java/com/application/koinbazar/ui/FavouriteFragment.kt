/*
 * Shows the favourites screen by inflating its layout and creating the preference and common
 * helpers; no data is loaded or bound here. The preferences are built from mcontext, inherited
 * from BaseFragment, rather than from requireContext().
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

class FavouriteFragment : BaseFragment() {

    private var sharedPref: SharedPreference? = null
    private var commonclass: Commonclass? = null


    /**
     * Accessors for the helpers. onCreateView creates fresh ones, replacing anything a setter
     * stored before.
     */
    fun getSharedPref(): SharedPreference? {
        return sharedPref
    }

    fun setSharedPref(sharedPref: SharedPreference?) {
        this.sharedPref = sharedPref
    }

    fun getCommonclass(): Commonclass? {
        return commonclass
    }

    fun setCommonclass(commonclass: Commonclass?) {
        this.commonclass = commonclass
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.favourite_fragment, container, false)
        sharedPref = SharedPreference(mcontext)
        commonclass = Commonclass()
        return view
    }
}
