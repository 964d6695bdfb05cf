/*
 * Provides the more-products endpoint path; each Bean pairs display text and an image with a
 * JumpData naming a target class and package.
 */
package com.torrelia.mrjd.http.api.me

import request.ApiSpec

/**
 * 更多产品
 */
class MoreProductsApi : ApiSpec {
    override fun path(): String {
        return "miaoju/index/moreProducts"
    }

    data class Bean(
        val img: String,// 图片
        val title: String,// 标题
        val introduce: String,// 介绍
        val appData: JumpData // 跳转数据
    )

    data class JumpData(
        val className: String,// 跳转类名
        val packageName: String// 包名
    )
}
