// Stand-in for the Baidu platform server's announcement service (which sends the floating ball's big-bubble
// announcement). It answers with the announcement stored on this device (LocalPrefs "bdp_actionanno_*"), none when
// there is none.
package com.baidu.platform.ui.announce;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platform.floatview.FloatView;
import com.baidu.platform.storage.LocalPrefs;

public class AnnounceManager {
    private static final AnnounceManager INSTANCE = new AnnounceManager();

    public static AnnounceManager getInstance() {
        return INSTANCE;
    }

    /** Tells the listener once an announcement is there to read from LocalPrefs. */
    public void load(Context context, FloatView.ReadyListener listener) {
        if (!TextUtils.isEmpty(LocalPrefs.getInstance(context).getString("bdp_actionanno_bubbletype"))) {
            listener.onReady();
        }
    }
}
