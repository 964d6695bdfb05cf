package com.torrelia.mrjd.http.api

import app.util.AppConfig

class HtmlApi {

    /**
     * Each URL is built once from AppConfig.baseUrl; only HTML_USER can be reassigned.
     */
    companion object{
        //用户协议
        var HTML_USER = AppConfig.baseUrl + "meirixuejingdianagreement.html"

        //隐私政策
        val HTML_PRIVACY = AppConfig.baseUrl + "meirixuejingdianprivacy.html"

        //常见问题
        val HTML_FAQ = AppConfig.baseUrl + "meirixuejingdianCommonProblem.html"

    }

}
