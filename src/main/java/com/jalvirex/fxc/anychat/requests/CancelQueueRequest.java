/*
 * Runs as a scheduler callback that sends the caller's parameter map when handler fires. The map's
 * "url" entry becomes the target address and the rest, tagged with function number 501302, goes
 * through NetWorkRequestCompat. The reply goes to the stored listener.
 */
package com.jalvirex.fxc.anychat.requests;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

public class CancelQueueRequest implements CallBack.SchedulerCallBack {
    private HashMap<String, String> mParameter;
    private ResponseListener<JSONObject> listener;

    public CancelQueueRequest(HashMap<String, String> parameter,
                              ResponseListener<JSONObject> listener) {
        mParameter = parameter;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        // Works on the caller's own map: after this "url" is gone and funcNo is 501302, so reusing
        // the map later shows those changes.
        String url = mParameter.get("url");
        mParameter.remove("url");
        mParameter.put("funcNo", "501302");
        NetWorkRequestCompat.request(url, mParameter, listener);
    }
}
