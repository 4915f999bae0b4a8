package com.application.koinbazar.controller

import androidx.fragment.app.Fragment

/** The common base of the app's fragments. */
open class BaseFragment : Fragment()
