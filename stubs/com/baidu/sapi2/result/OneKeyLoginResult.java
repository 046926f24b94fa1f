// Stand-in for the Baidu passport SDK (com.baidu.sapi2): one-key availability.
package com.baidu.sapi2.result;

public class OneKeyLoginResult extends SapiResult {
    public boolean enable;
    public String sign;
    public String encryptPhoneNum;
}
