// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat): analytics; it logs what it is given.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    public static void setUserId(Context context, String userId) {
        Log.i("StatService", "setUserId " + userId);
    }
}
