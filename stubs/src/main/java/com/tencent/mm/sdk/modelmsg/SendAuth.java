// Stands in for the WeChat SDK's sign-in request and answer (com.tencent.mm.sdk.modelmsg.SendAuth).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /** code: the auth code, null when refused; state: the request's state. */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
