// Stand-in for the Baidu passport SDK (com.baidu.sapi2): a signed-in passport session.
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String username;
    public String bduss;
}
