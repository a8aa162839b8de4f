// Stand-in for the WeChat SDK's BaseReq (under the name this code uses): a request sent to WeChat.
package paymodel;

public abstract class PayRequest {
}
