package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.application.koinbazar.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Tells the user that the exchange is under maintenance (shown when "appmaintenance" is "1"). */
class ServerMaintanence_BottomFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.server_maintanence_bottom, container, false)
}
