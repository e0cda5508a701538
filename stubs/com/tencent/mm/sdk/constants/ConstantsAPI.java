// Stand-in for the WeChat SDK's ConstantsAPI (old package com.tencent.mm.sdk), written for this project.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
