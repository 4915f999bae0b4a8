/*
 * Inflates the orders screen and shows either a login prompt or an empty-orders message, depending
 * on a stored login flag. The flag is read only once per view creation, so the visible state
 * changes only when the view is built again.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference

class Order_unsignedFragment : Fragment() {
    var sharedPref: SharedPreference? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.order_unsigned, container, false)
        // The preference helper is built from the host activity on every view creation. It is
        // needed below to read the login flag.
        sharedPref = SharedPreference(activity)
        // The login button opens LoginActivity on top of the current activity. This fragment does
        // not listen for a result from it.
        rootView.findViewById<Button>(R.id.without_orders_login_btn).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    LoginActivity::class.java
                )
            )
        }
        // The stored value is compared with the string "true". Any other value takes the else
        // branch, which shows the login button and description and hides the nodattxt message.
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            rootView.findViewById<Button>(R.id.without_orders_login_btn).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.order_desc_withoutlogin).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.nodattxt).visibility = View.VISIBLE
        } else {
            rootView.findViewById<Button>(R.id.without_orders_login_btn).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.order_desc_withoutlogin).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.nodattxt).visibility = View.GONE
        }
        return rootView
    }
}
