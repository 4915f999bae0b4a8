package com.application.koinbazar.controller

import android.content.Context
import androidx.fragment.app.Fragment

/** The common base of the app's fragments. */
open class BaseFragment : Fragment() {

    /** The context the fragment is attached to; null until onAttach. */
    var mcontext: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mcontext = context
    }
}
