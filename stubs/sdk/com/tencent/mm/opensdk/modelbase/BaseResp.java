// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request.
// type 5 = pay; errCode 0 = paid, -1 = failed, -2 = cancelled by the user.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
