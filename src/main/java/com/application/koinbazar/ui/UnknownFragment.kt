/*
 * Inflates activity_settings without attaching it to the container, keeps the view in v and
 * returns it; the fragment does nothing else.
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.application.koinbazar.R

class UnknownFragment : Fragment()  {
    var v: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.activity_settings, container, false)
        return v
    }
}
