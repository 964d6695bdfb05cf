package com.torrelia.mrjd.http.api.info

import request.ApiSpec
import i7.o_2

import java.io.File

import m7.a_2

class UploadMp3Api :ApiSpec,o_2{

    private var file: File? = null

    /**
     * Stores the File as given, null included, and returns this for chaining.
     */
    public fun setFile(file: File?): UploadMp3Api {
        this.file = file
        return this
    }

    override fun path(): String  ="upload/uploadMp3"

    override fun getBodyType(): a_2 =a_2.FORM

    data class Bean(
            val mp3Url: String
    )
}
