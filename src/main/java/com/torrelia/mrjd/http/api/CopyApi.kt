package com.torrelia.mrjd.http.api

import i7.d_2

class CopyApi: d_2  {
    /**
     * The path is an empty string, and Bean declares no fields.
     */
    override fun e(): String = ""

    class Bean()

}
