/*
 * Stand-in for the Pangle / GroMore ad SDK, which no registry here serves: only the members this
 * app calls, enough for its code to run. It is not the SDK and shows no ads.
 */

package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
