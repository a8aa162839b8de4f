// Stand-in for the WeChat SDK's BaseResp (under the name this code uses): WeChat's answer to a request.
// type 5 = pay; errCode 0 = paid, -1 = failed, -2 = cancelled by the user.
package paymodel;

public class PayResponse {

    public int errCode;
    private final int type;

    public PayResponse(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
