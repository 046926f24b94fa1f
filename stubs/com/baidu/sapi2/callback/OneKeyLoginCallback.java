// Stand-in for the Baidu passport SDK (com.baidu.sapi2): answer of the one-key availability check.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.OneKeyLoginResult;

public interface OneKeyLoginCallback {
    void available(OneKeyLoginResult result);

    void unAvailable(OneKeyLoginResult result);
}
