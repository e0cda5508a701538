// Stand-in for the WeChat SDK's BaseResp (old package com.tencent.mm.sdk), written for this project.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 done, -2 cancelled by the user. */
    public int errCode;
    public String errStr;

    public abstract int getType();
}
