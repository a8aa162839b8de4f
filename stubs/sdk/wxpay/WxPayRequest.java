// Stand-in for the WeChat SDK's PayReq (under the name this code uses): a WeChat Pay request, filled from
// the prepay order that the cinema server made.
package wxpay;

import paymodel.PayRequest;

public class WxPayRequest extends PayRequest {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;
}
