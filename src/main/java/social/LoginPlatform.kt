/*
 * Names the platforms offered for third-party login; WeChat is the only one.
 */
package social

/**
 * 第三方登录平台
 */
enum class LoginPlatform {
    WECHAT
}
