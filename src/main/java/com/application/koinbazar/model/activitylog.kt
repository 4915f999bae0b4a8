package com.application.koinbazar.model

/** One row of the user's activity log (user/userhistory "data"). */
data class activitylog(var createdAt: String, var ipAddress: String, var status: String)
