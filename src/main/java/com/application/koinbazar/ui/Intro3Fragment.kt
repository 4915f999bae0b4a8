/*
 * Intro page whose skip text jumps straight to HomeActivity.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.application.koinbazar.R

class Intro3Fragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_intro3, container, false)
        // The host activity is finished as well, so the intro is not on the back stack behind
        // HomeActivity.
        view.findViewById<TextView>(R.id.skip_2).setOnClickListener(View.OnClickListener {
            startActivity(Intent(requireActivity(), HomeActivity::class.java))
            requireActivity().finish()
        })
        return view
    }
}
