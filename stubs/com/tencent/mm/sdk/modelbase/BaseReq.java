// Stand-in for the WeChat SDK's BaseReq (old package com.tencent.mm.sdk), written for this project.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
