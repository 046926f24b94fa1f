// Stand-in for the Baidu passport SDK (com.baidu.sapi2): result of a passport login.
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

public class WebAuthResult extends SapiResult {

    public int accountType;

    public String getLoginType() {
        return "sms";
    }
}
