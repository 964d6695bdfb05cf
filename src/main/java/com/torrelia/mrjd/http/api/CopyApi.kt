/*
 * Minimal ApiSpec with an empty path and an empty Bean reply type.
 */
package com.torrelia.mrjd.http.api

import request.ApiSpec

class CopyApi: ApiSpec  {
    override fun path(): String = ""

    class Bean()

}
