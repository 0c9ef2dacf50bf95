/*
 * Uploads a photo as multipart data when the framework runs this request. handler copies the
 * parameters and takes out url, filePath and fileUploadKey; those three control the upload, and
 * only the remaining entries become form fields. The reply goes to the listener given at
 * construction.
 */
package com.jalvirex.mobile.account.idscaner.requests;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ResponseListener;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 以 multipart 上传 filePath 处的证件照片到 url，表单名为 fileUploadKey，其余参数作为表单字段
 */
public class UploadOcrFileRequest implements CallBack.SchedulerCallBack {
    private HashMap<String, String> mParameter;
    private ResponseListener<JSONObject> listener;

    public UploadOcrFileRequest(HashMap<String, String> parameter,
                                ResponseListener<JSONObject> listener) {
        mParameter = parameter;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        // Removing keys from a copy leaves the caller's map intact, so the same request can run
        // again.
        HashMap<String, String> fields = new HashMap<String, String>(mParameter);
        String url = fields.remove("url");
        // A missing filePath makes fields.remove return null, and new File(null) throws a
        // NullPointerException.
        File file = new File(fields.remove("filePath"));
        String fileKey = fields.remove("fileUploadKey");
        NetWorkService.getInstance().uploadFile(url, fields, fileKey, file, listener);
    }
}
