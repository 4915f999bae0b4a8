package com.application.koinbazar.model

/** Body of the receipt download: the session and the transaction. */
data class UserData(val user_id: String, val token: String, val trans_id: String, val trans_type: String)
