/*
 * Collects string event attributes in a map and copies them into an Android Bundle; product
 * objects are stored as the string form of their JSON.
 */
package com.fennera.tune.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventParam {

    private Map<String, String> mParams = null;

    public EventParam() {
        mParams = new HashMap<String, String>();
    }

    /**
     * Setting an existing key overwrites its value; returning this allows chained calls.
     */
    public EventParam setAttribute(String key, String value){
        mParams.put(key, value);

        return this;
    }

    public EventParam setAttribute(String key, ProductInfo info){
        JSONObject json = info.getJsonData();
        mParams.put(key, json.toString());

        return this;
    }

    public EventParam setAttribute(String key, ViewedProduct info){
        JSONObject json = info.getJsonData();
        mParams.put(key, json.toString());

        return this;
    }

    /**
     * Returns null when no attribute is set or copying fails, otherwise a new Bundle holding each
     * entry as a string.
     */
    protected Bundle getParameters() {
        if(mParams == null || mParams.size() <= 0) return null;

        try {
            Bundle param = new Bundle();

            Set<Map.Entry<String, String>> entries = mParams.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                param.putString(entry.getKey(), entry.getValue());
            }
            return param;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
