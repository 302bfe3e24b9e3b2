/*
 * Parses a JSON object string into two public fields; an absent key gives 0 or an empty string,
 * while malformed JSON throws JSONException from the constructor.
 */
package com.fennera.tune.sdk.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "result" of the SDK settings: the AUID interval in days and the AUID servlet's address.
 */
public class SdkUrlInfoJson {

    public int auid_fq;
    public String domain;

    public SdkUrlInfoJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        auid_fq = obj.optInt("auid_fq");
        domain = obj.optString("domain");
    }
}
