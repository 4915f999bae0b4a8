package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The fingerprint sheet of the pin screen, which creates it but never shows it. */
class FingerScannerBottomFragment : BottomSheetDialogFragment()
