/*
 * Builds OkHttp calls on one shared client but never runs them; the caller executes or enqueues
 * the returned Call itself. GET puts the params into the query string, and POST sends them either
 * as one JSON object or as a url-encoded form, chosen by the type argument.
 */
package a.a.a.b;

import android.content.Context;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Makes the SDK's HTTP requests.
 */
public class HttpUtils {

    /**
     * One client for every request, so all calls share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A GET, with params, where not null, as the query.
     */
    public static Call get(Context context, String url, Map<String, String> params) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, before any call is
        // built.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter percent-encodes keys and values, so "a b" goes out as "a%20b".
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return client.newCall(new Request.Builder().url(builder.build()).build());
    }

    /**
     * A POST. Type "json" sends params as one JSON object, any other type as a form.
     */
    public static Call post(String url, Map<String, String> params, String type) {
        RequestBody body;
        // The constant comes first, so a null type gives a form rather than a
        // NullPointerException.
        if ("json".equals(type)) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        return client.newCall(new Request.Builder().url(url).post(body).build());
    }
}
