package com.application.koinbazar.model

/** The user of the market screens (created, never read). */
class UserInfo
