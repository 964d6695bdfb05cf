// Stand-in (stubs/) for WeChat's sign-in authorization: completes it with an identity from system properties.
package wechat;

import android.os.Handler;
import android.os.Looper;

/**
 * The real authorization goes through the WeChat app and its server; here the identity comes from the
 * system properties wechat.openId (required), wechat.nickname and wechat.headImg.
 */
public final class WeChatAuthService {

    private WeChatAuthService() {}

    /** Answers on the main thread: the configured identity, or an error when wechat.openId is not set. */
    public static void authorize(Callback callback) {
        String openId = System.getProperty("wechat.openId");
        String nickname = System.getProperty("wechat.nickname");
        String headImg = System.getProperty("wechat.headImg");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (openId == null || openId.isEmpty()) {
                callback.onError(new IllegalStateException("WeChat sign-in is not configured"));
            } else {
                callback.onAuthorized(openId, nickname, headImg);
            }
        });
    }

    public interface Callback {
        void onAuthorized(String openId, String nickname, String headImg);

        void onError(Throwable error);
    }
}
