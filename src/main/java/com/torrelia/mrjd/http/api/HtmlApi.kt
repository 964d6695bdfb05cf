package com.torrelia.mrjd.http.api

import app.util.AppConfig

class HtmlApi {

    /**
     * Each URL is built once from AppConfig.BASE_URL; only HTML_USER can be reassigned.
     */
    companion object{
        //用户协议
        var HTML_USER = AppConfig.BASE_URL + "meirixuejingdianagreement.html"

        //隐私政策
        val HTML_PRIVACY = AppConfig.BASE_URL + "meirixuejingdianprivacy.html"

        //常见问题
        val HTML_FAQ = AppConfig.BASE_URL + "meirixuejingdianCommonProblem.html"

    }

}
