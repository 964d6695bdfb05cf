/*
 * Holds one file for the upload/uploadMp3 path with a form body, and defines Bean with a single
 * mp3Url string.
 */
package com.torrelia.mrjd.http.api.info

import request.ApiSpec
import request.RequestType

import java.io.File

import request.BodyType

class UploadMp3Api :ApiSpec,RequestType{

    private var file: File? = null

    public fun setFile(file: File?): UploadMp3Api {
        this.file = file
        return this
    }

    override fun path(): String  ="upload/uploadMp3"

    /**
     * Form body, unlike the JSON body that UploadInfoApi declares.
     */
    override fun getBodyType(): BodyType = BodyType.FORM

    data class Bean(
            val mp3Url: String
    )
}
