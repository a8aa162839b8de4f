/*
 * Shares a web page through ShareSDK and reports the outcome as a toast. share picks the platform
 * by channel number and registers this object as its listener. All three listener callbacks go
 * through showResult, which posts the toast to the main thread.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalladex.custom.entity.ShareInfo;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享网页到微信好友、朋友圈、QQ、QQ 空间（ShareSDK）
 */
public class ShareHelper implements PlatformActionListener {

    // 渠道 1 微信好友，2 朋友圈，3 QQ，4 QQ空间
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "QZone"};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void share(int channel, ShareInfo info) {
        // A null info shares nothing and shows no toast.
        if (info == null) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(info.title);
        params.setText(info.content);
        params.setUrl(info.url);
        params.setTitleUrl(info.url);
        params.setImageUrl(info.img_url);
        // Channel is 1-based, so channel 3 picks PLATFORMS[2], "QQ". Values outside 1..4 throw
        // ArrayIndexOutOfBoundsException.
        Platform platform = ShareSDK.getPlatform(PLATFORMS[channel - 1]);
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        showResult("分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        showResult("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        showResult("取消分享");
    }

    // ShareSDK 在其他线程回调
    private void showResult(final String text) {
        // The handler is bound to the main looper, so the toast is created on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, text);
            }
        });
    }
}
