package com.application.koinbazar.controller

/**
 * Image uploads. Screens that upload a picture implement [AWSAction] to be told where the stored
 * image can be seen; [getUrl] is the address pictures are uploaded to (the multipart
 * RemoteApis.uploadImage call on the profile server).
 */
object AWSUtil {

    interface AWSAction {
        fun onImageUploaded(imageUrl: String, filename: String)
    }

    fun getUrl(): String = Api.NODE_PROFILEBASE + "upload"
}
