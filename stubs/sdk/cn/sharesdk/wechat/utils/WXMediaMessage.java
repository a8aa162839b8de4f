// Stand-in for the WeChat SDK's WXMediaMessage (as ShareSDK repackages it): a message exchanged with
// WeChat, holding a media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
