/*
 * Gives the contact-us endpoint path and a Bean holding its image, phone number and WeChat
 * details.
 */
package com.torrelia.mrjd.http.api.me

import request.ApiSpec

class ContactUsApi : ApiSpec {
    override fun path(): String {
        return "miaoju/index/contactUs"
    }

    data class Bean(
        val contactUsImageUrl: String,// 联系我们图片
        val contactUsPhone: String,// 联系我们手机号
        val wechatQrCode: String,// 微信二维码
        val wechatNumber: String // 微信编号
    )
}
