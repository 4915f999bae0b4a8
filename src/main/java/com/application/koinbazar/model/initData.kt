/*
 * Groups five nullable strings, so any of them may be absent.
 */
package com.application.koinbazar.model

data class initData(val accessToken: String?, val workflowId:String?,val transactionId:String?,
    val appId:String?,val appKey:String?)
