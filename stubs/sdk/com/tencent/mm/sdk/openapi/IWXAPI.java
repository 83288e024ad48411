// Stand-in for the WeChat OpenSDK: hands requests to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean sendReq(BaseReq req);
}
