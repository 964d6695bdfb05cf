package com.torrelia.mrjd.http.api.me

import i7.d_2

class ContactUsApi : d_2 {
    /**
     * This path has no token segment, unlike the feedback and log-off paths.
     */
    override fun e(): String {
        return "miaoju/index/contactUs"
    }

    data class Bean(
        val contactUsImageUrl: String,// 联系我们图片
        val contactUsPhone: String,// 联系我们手机号
        val wechatQrCode: String,// 微信二维码
        val wechatNumber: String // 微信编号
    )
}
