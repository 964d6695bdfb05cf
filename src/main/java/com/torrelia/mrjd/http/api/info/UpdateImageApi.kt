/*
 * Carries one image file for the update/image path, set by a setter that returns this.
 */
package com.torrelia.mrjd.http.api.info

import request.ApiSpec

import java.io.File

class UpdateImageApi:ApiSpec {

    private var image: File? = null

    public fun setImage(image: File?): UpdateImageApi {
        this.image = image
        return this
    }

    override fun path()="update/image"
}
