package com.application.koinbazar.model

/** One CMS page listed on the about screen: its key in the cmsList "data" object. */
data class cmslistModel(var name: String, var content: String)
