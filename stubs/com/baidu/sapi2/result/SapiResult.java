// Stand-in for the Baidu passport SDK (com.baidu.sapi2): a result code and message.
package com.baidu.sapi2.result;

public class SapiResult {

    private int resultCode;
    private String resultMsg;

    public void setResult(int code, String msg) {
        resultCode = code;
        resultMsg = msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
