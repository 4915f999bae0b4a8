/*
 * Shows a bottom sheet of deposit notes with a close button and an accept button that leads to the
 * fiat deposit screen. onCreateDialog clears the sheet container's background once the dialog
 * appears. onCreateView inflates the note layout and wires both buttons, and onViewCreated sets
 * the window's show and hide animation style. getTheme supplies the theme used when the dialog is
 * built.
 */
package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.DepositFiat_Activity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class Deposit_Notes_Bottom : BottomSheetDialogFragment() {
    /**
     * This field holds the inflated root so the click listeners can find the accept button again.
     */
    var mview: View? = null
    var sharedPref:SharedPreference?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The internal design_bottom_sheet frame is looked up only after the dialog is shown.
        // Making it transparent lets the note layout's own background show instead of the default
        // sheet background.
        dialog.setOnShowListener {
            val bottomSheetInternal =
                dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheetInternal.setBackgroundResource(android.R.color.transparent)
        }
        return dialog
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mview = inflater.inflate(R.layout.note_bottom, container, false)

        mview!!.findViewById<ImageView>(R.id.closeit).setOnClickListener {
            dialog!!.dismiss()
        }

        // Tapping accept starts the scale_down animation on the button, dismisses the sheet and
        // then launches DepositFiat_Activity from the fragment's context.
        mview!!.findViewById<TextView>(R.id.accpt).setOnClickListener {
            mview!!.findViewById<TextView>(R.id.accpt)
                .startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_down))
            dialog!!.dismiss()
            startActivity(Intent(context, DepositFiat_Activity::class.java))
        }
        return mview
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog already exists at this point, so its window attributes can be changed before
        // it appears.
        dialog!!.window!!.attributes.windowAnimations = R.style.BottomSheetDialogAnimation
    }
    /**
     * BottomSheetDialogFragment passes this theme to the dialog it creates in onCreateDialog.
     */
    override fun getTheme(): Int = R.style.AppBottomSheetDialogTheme
}
