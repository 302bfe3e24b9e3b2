package a.a.a.b;

import a.a.a.a.k;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import org.json.JSONObject;

/**
 * Makes the SDK's HTTP requests.
 */
public class d {

    /**
     * A GET, with params, where not null, as the query.
     */
    public static k a(Context context, String url, Map<String, String> params) {
        return new k(params == null ? url : url + "?" + query(params), "GET", null, null);
    }

    /**
     * A POST. Type "json" sends params as one JSON object, any other type as a form.
     */
    public static k a(String url, Map<String, String> params, String type) {
        if ("json".equals(type)) {
            return new k(url, "POST", "application/json; charset=utf-8", new JSONObject(params).toString());
        }
        return new k(url, "POST", "application/x-www-form-urlencoded", query(params));
    }

    private static String query(Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().getEncodedQuery();
    }
}
