// Stand-in for the WeChat SDK's IWXAPIEventHandler (under the name this code uses): gets the requests
// and answers that WeChat hands the app.
package payapi;

import paymodel.PayRequest;
import paymodel.PayResponse;

public interface PayEventHandler {

    void onReq(PayRequest req);

    void onResp(PayResponse resp);
}
