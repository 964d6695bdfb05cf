package com.torrelia.mrjd.http.api.info

import i7.d_2

import java.io.File

class UpdateImageApi:d_2 {

    private var image: File? = null

    /**
     * Keeps the File reference as given, null included; nothing is read here.
     */
    public fun setImage(image: File?): UpdateImageApi {
        this.image = image
        return this
    }

    override fun e()="update/image"
}
