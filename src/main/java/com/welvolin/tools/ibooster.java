package com.welvolin.tools;

import com.umeng.commsdk.srtx.datas.FsEvent;
import com.umeng.commsdk.srtx.inter.CBLisenter;
import com.umeng.commsdk.srtx.service.base;

import org.json.JSONObject;

public class ibooster {
    /**
     * Tells the group's listener how its show ended: onUnComplete for a close, onError for an
     * error, onComplete for a success; other events and unknown groups are left alone.
     */
    public static void DoEndEventCallback(int groupserialid, int showidx, int fsevent) {
        // An unknown group, or a listener that is not a CBLisenter, ends the call with no
        // callback.
        JSONObject obj = base.GetSerialObj(groupserialid);
        Object l = obj == null ? null : obj.opt("userlistener");
        if (!(l instanceof CBLisenter))
            return;
        CBLisenter listener = (CBLisenter) l;
        // The checks run in this order and only the first match fires, so an event that passes
        // several gets one callback.
        if (FsEvent.IsCloseEvent(fsevent))
            listener.onUnComplete();
        else if (FsEvent.IsErrEvent(fsevent))
            listener.onError();
        else if (FsEvent.IsSuccEvent(fsevent))
            listener.onComplete();
    }
}
