/*
 * Names the user/token/info path and defines Bean, a flat data class of account fields such as VIP
 * status, learning totals and shopping flags.
 */
package com.torrelia.mrjd.http.api.info

import request.ApiSpec

import com.google.gson.annotations.SerializedName

class UserInfoApi :ApiSpec{

    override fun path(): String  = "user/token/info"

    /**
     * Gson fills Bean by field name, except that the annotation maps the JSON key zhuxiaoIp onto
     * logoffHtml.
     */
    data class Bean(
            val areaCode: String,
            val expireTime: String,
            val headImg: String,
            val id: Int,
            val isPay: Int,
            val isShowShopping: Boolean,
            val isShowShoppingOrder: Boolean,
            val nickname: String,
            val phone: String,
            val shoppingUrl: String,
            val titleName: String,
            val totalLearnDays: Int,
            val totalLearnNum: Int,
            val vipStatus: Int,
            val vipTitle: String,
            val wxOpenId: String,
            @SerializedName("zhuxiaoIp") val logoffHtml: String,
            val titleList: ArrayList<String>){
    }
}
