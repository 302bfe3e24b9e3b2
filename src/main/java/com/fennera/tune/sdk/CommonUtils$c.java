package com.fennera.tune.sdk;

import a.a.a.b.LogUtils;
import a.a.a.b.PrefUtils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The AUID request: asks the AUID servlet with the signed ADID, and stores the AUID it answers
 * with the time in ms.
 */
class CommonUtils$c extends Thread {

    private final Context mContext;
    private final String mSignature;

    CommonUtils$c(Context context, String signature) {
        mContext = context;
        mSignature = signature;
    }

    @Override
    public void run() {
        try {
            String html = CommonUtils.getHtml("https://www.sdk-host.example/servlet/auid?adid="
                    + PrefUtils.getString(mContext, "Key.ADID") + "&signature=" + mSignature);
            String auid = new JSONObject(html).optString("auid");
            if (!TextUtils.isEmpty(auid)) {
                PrefUtils.put(mContext, "Key.AUID", auid);
                PrefUtils.put(mContext, "Key.AUID_GET_TIME", String.valueOf(System.currentTimeMillis()));
            }
        } catch (Exception ex) {
            LogUtils.e("AUID request failed", ex);
        }
    }
}
