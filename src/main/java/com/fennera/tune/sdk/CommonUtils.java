/*
 * Collects device identity and runs a chain of network steps whose state lives in shared
 * preferences. onConnectSDKUrlAPI fetches settings at most once per day that succeeds: the AUID
 * request interval, the signing key under SECRET_KEY and a refresh flag. Its success and
 * transport-failure paths, and a same-day cache hit, all call getAdId. getAdId resolves the
 * advertising ID on a worker thread, falling back to a persisted random UUID, then calls
 * onConnectGetAUID_API. That method checks the key, the ADID and the interval, signs the ADID and
 * starts AuidRequestThread, which stores the returned AUID with the time it arrived.
 */
package com.fennera.tune.sdk;

import a.a.a.b.DateUtils;
import a.a.a.b.HmacUtils;
import a.a.a.b.HttpUtils;
import a.a.a.b.LogUtils;
import a.a.a.b.NetworkUtils;
import a.a.a.b.PrefUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fennera.tune.sdk.api.SdkUrlInfoJson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class CommonUtils {


    /**
     * Logs the model, the composed device name, the API level and a fixed SDK version string under
     * one tag; it changes no state.
     */
    public static void check(){
        String model = Build.MODEL;
        String deviceName = getDeviceName();
        int version = android.os.Build.VERSION.SDK_INT;
        LogUtils.d("TESTER", "Model: " +model);
        LogUtils.d("TESTER", "Devie Name: " +deviceName);
        LogUtils.d("TESTER", "OS Version: " +version);
        LogUtils.d("TESTER", "SDK Version: 0.9.14");
    }

    /**
     * Builds a display name that avoids a repeated maker prefix. With manufacturer "maker" and
     * model "X1" it returns "Maker X1"; with model "maker X1" the model already starts with the
     * manufacturer, so only the model is capitalized, also giving "Maker X1". The prefix test is
     * case-sensitive.
     */
    protected static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }
    /**
     * Uppercases only the first character; null or empty input gives "", and a string already
     * starting upper case comes back unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }

        return Character.toUpperCase(first) + s.substring(1);
    }


    /**
     * Resolves the value stored under Key.ADID off the calling thread, then continues with
     * onConnectGetAUID_API. Each call makes its own single-thread executor, and shutdown after
     * execute lets the queued task finish and the thread end.
     */
    public static void getAdId(final Context context) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    if (context != null) {
                        // This blocking lookup is why the work runs on a worker thread; if it
                        // throws, control goes to the catch and then the finally.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        LogUtils.d("adInfo not null ::: " + (adInfo != null));
                        if (adInfo != null)
                            LogUtils.d("adInfo isLimitAdTrackingEnabled ::: " + adInfo.isLimitAdTrackingEnabled());

                        // When limited ad tracking is on, or the ID is empty or starts with "00",
                        // the persisted UUID from getUUID is stored as the ADID instead.
                        if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {

                            String adid = adInfo.getId();
                            if (!TextUtils.isEmpty(adid) && !adid.startsWith("00")) {
                                PrefUtils.put(context, "Key.ADID", adid);
                            } else {
                                PrefUtils.put(context, "Key.ADID", getUUID(context));
                            }
                        } else {
                            PrefUtils.put(context, "Key.ADID", getUUID(context));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Covers a null context or a lookup that threw before adInfo was set, so a
                    // value is written before the AUID step reads Key.ADID.
                    if (adInfo == null) {
                        PrefUtils.put(context, "Key.ADID", getUUID(context));
                    }
                    // Reached whatever the lookup outcome, so the AUID step follows every ADID
                    // resolution on this worker thread.
                    onConnectGetAUID_API(context);
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Returns the UUID saved under Key.UUID, generating and saving a random one only when none is
     * stored, so later calls return the same value.
     */
    private static String getUUID(Context ctx) {
        String uuid = PrefUtils.getString(ctx, "Key.UUID");

        if (TextUtils.isEmpty(uuid)) {
            UUID _uuid = UUID.randomUUID();

            if (_uuid != null)
                uuid = _uuid.toString();
            else
                uuid = "";
        }
        LogUtils.d("getUUID : " + uuid);
        PrefUtils.put(ctx, "Key.UUID", uuid);
        return uuid;
    }


    /**
     * Returns the stored AUID, or "" when none is saved; onConnectGetAUID_API treats "" as no
     * AUID.
     */
    public static String getAUID(Context ctx) {
        String auid = "";
        if (!TextUtils.isEmpty(PrefUtils.getString(ctx, "Key.AUID")))
            auid = PrefUtils.getString(ctx, "Key.AUID");

        return auid;
    }

    //하루 한 번 SDK 정보를 받아 AUID 요청 주기와 키를 저장한다.
    public static void onConnectSDKUrlAPI(final Context ctx) {
        if(ctx == null) return;

        // Captured once so the callback saves the same day that was compared here.
        final String todayDate = DateUtils.today();


        String savedDate = PrefUtils.getString(ctx, "Key.FENNERA_URL_LIST_DOWNLOAD_SAVE_DATE");
        if (!"".equals(savedDate)) {

            // Settings already fetched today skip the request and go straight to getAdId. The date
            // is saved only after resultCode 200, so a failed or rejected fetch is retried on the
            // next call.
            if (todayDate.equals(savedDate)) {
                LogUtils.d("금일 url 업데이트는 완료됨.");
                getAdId(ctx);
                return;
            }
        }


        LogUtils.d("onConnectSDKUrlAPI 호출");

        // With no network this returns without calling getAdId, so no AUID request follows.
        if (!NetworkUtils.isConnected(ctx))
            return;



        Map<String, String> params = new HashMap<>();
        params.put("id", PrefUtils.getString(ctx, "Key.MEDIA_CODE"));


        LogUtils.d("API_SDK_INFO :: ", "https://addata.adtrack.example/media/sdkScriptInfo/mbot.json");


        HttpUtils.get(ctx, "https://addata.adtrack.example/media/sdkScriptInfo/mbot.json", params)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {

                        // The result is parsed only when response.isSuccessful() holds and
                        // response.body() is non-null. getAdId runs in finally whatever the parse
                        // outcome, so the AUID chain continues even after malformed settings.
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            try {
                                String result = response.body().string();
                                LogUtils.d("API_SDK_INFO result :: " + result);

                                if (!TextUtils.isEmpty(result)) {

                                    JSONObject obj = new JSONObject(result);
                                    // Any other resultCode leaves all stored settings as they
                                    // were; a missing resultCode or result field throws and is
                                    // logged in the catch.
                                    if (obj.getInt("resultCode") == 200) {
                                        SdkUrlInfoJson sdkUrlInfo = new SdkUrlInfoJson(obj.getString("result"));

                                        //미디어 전체에 적용하는 auid요청 주기를 sharedPreferences에 저장한다.
                                        PrefUtils.put(ctx, "Key.FENNERA_MEDIA_AUID_FQ_VALUE", sdkUrlInfo.auid_fq);

                                        //오늘날짜를 sharedPreferences에 저장
                                        PrefUtils.put(ctx, "Key.FENNERA_URL_LIST_DOWNLOAD_SAVE_DATE", todayDate);

                                        if (!TextUtils.isEmpty(sdkUrlInfo.domain)) {

                                            // The key and refresh flag arrive as query parameters
                                            // of the domain URL. A non-empty key replaces
                                            // SECRET_KEY, which onConnectGetAUID_API requires
                                            // before requesting anything.
                                            Uri uri = Uri.parse(sdkUrlInfo.domain);
                                            String key = uri.getQueryParameter("key");
                                            if (!TextUtils.isEmpty(key)) {
                                                PrefUtils.put(ctx, "SECRET_KEY", key);
                                            }

                                            String isRefresh = uri.getQueryParameter("refresh");
                                            if (!TextUtils.isEmpty(isRefresh)) {
                                                // Only "Y" stores true; any other non-empty value
                                                // stores false, and an absent parameter keeps the
                                                // previous flag.
                                                PrefUtils.put(ctx, "Key.FENNERA_AUID_REFRESH", isRefresh.equals("Y"));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.d("onConnectSDKUrlAPI ERROR1", "error => " + e.toString());
                            } finally {
                                getAdId(ctx);
                            }

                        } else {
                            LogUtils.d("onConnectSDKUrlAPI ERROR2", "error => " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                        LogUtils.d("onConnectSDKUrlAPI ERROR3", "error => " + e.toString());
                        // A transport failure still continues to getAdId, so the AUID step runs
                        // with settings saved earlier.
                        getAdId(ctx);
                    }
                });

    }


    /**
     * AUID 요청 주기가 지났으면 AUID 요청 스레드를 시작한다
     */
    public static void onConnectGetAUID_API(final Context pContext) {
        // Without a signing key nothing is requested; EventWrapper calls onConnectSDKUrlAPI in
        // that case to obtain one.
        if(TextUtils.isEmpty(PrefUtils.getString(pContext, "SECRET_KEY")))
            return;

        if (TextUtils.isEmpty(PrefUtils.getString(pContext, "Key.ADID"))) {//ADID값이 없을경우 다시한번 ADID값을 받아온다.
            // getAdId calls back into this method after storing an ADID, so these checks run again
            // then.
            getAdId(pContext);
            return;
        }

        String recentRequestTime = PrefUtils.getString(pContext, "Key.AUID_GET_TIME");


        // With no AUID stored, the interval check is skipped and the request goes out at once.
        if( TextUtils.isEmpty(getAUID(pContext))){//AUID값이 없다면 recentRequestTime을 초기화 한다.
            recentRequestTime = "";
        }

        if (!TextUtils.isEmpty(recentRequestTime)) {
            try {

                long lastTime = Long.parseLong(recentRequestTime);
                int days = PrefUtils.getInt(pContext, "Key.FENNERA_MEDIA_AUID_FQ_VALUE");
                // A stored interval below 1 falls back to 7 days; the refresh flag below then
                // forces 1 day.
                int auid_fq_value = days < 1 ? 7 : days;
                //refresh 설정 시 auid_fq_value를 1로 지정해서 잦은 업데이트 유도
                auid_fq_value = PrefUtils.getBoolean(pContext, "Key.FENNERA_AUID_REFRESH") ? 1 : auid_fq_value;
                long currentTime = System.currentTimeMillis();

                //기준 시간값(디폴트 1주)
                long withinTime = auid_fq_value * 24L * 60 * 60 * 1000;

                //기준 시간값이 기록된 시간 값과의 차이보다 크면 next
                if ((currentTime - lastTime) < withinTime) {
                    return;
                }
            } catch (Exception e1) {
                // An unparsable timestamp is reset to "0" and control falls through to a new
                // request instead of returning.
                PrefUtils.put(pContext, "Key.AUID_GET_TIME", "0");
                e1.printStackTrace();
            }
        }

        LogUtils.d("onConnectGetAUID_API 호출");

        try {
            // The query is only adid=<value>. Its HMAC-SHA256 with SECRET_KEY goes to the request
            // thread.
            String query = "adid=" + PrefUtils.getString(pContext, "Key.ADID");
            // Signs exactly this query string; the request thread sends the ADID and this
            // signature as separate URL parameters.
            String signature = HmacUtils.hmacSha256(query, PrefUtils.getString(pContext, "SECRET_KEY"));

            // Thread Start.
            new AuidRequestThread(pContext, signature).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HTML을 읽어 String으로 return한다.
     */
    public static String getHtml(String urlString) {
        // Fetches with 5-second connect and read timeouts and returns the body with "\n" after
        // each line, so non-empty output ends in a newline. On any error it prints the trace and
        // returns what was read so far, "" if the connection failed.
        String html = "";

        HttpURLConnection conn = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        try {

            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            inputStreamReader = new InputStreamReader(conn.getInputStream());
            reader = new BufferedReader(inputStreamReader);

            String tmp = "";

            while ((tmp = reader.readLine()) != null) {
                // readLine strips line endings, so each one is added back as "\n".
                html += tmp + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 사용했던 자원을 반납한다
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return html;
    }

    /**
     * HTML을 읽어 String으로 return한다.
     */
    public static String postData(String urlString) {
        // Same steps as getHtml: no request method is set and nothing is written, so the URL is
        // read with the connection's default request, and the lines are joined with "\n" or "" is
        // returned on failure.
        String html = "";

        HttpURLConnection conn = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        try {

            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            inputStreamReader = new InputStreamReader(conn.getInputStream());
            reader = new BufferedReader(inputStreamReader);

            String tmp = "";

            while ((tmp = reader.readLine()) != null) {
                html += tmp + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 사용했던 자원을 반납한다
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return html;
    }



    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in the default time zone; EventWrapper sends
     * it as sendDttm. On an exception it logs and returns "".
     */
    public static String getTime(){
        String current = "";
        try {

            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            current = sdfNow.format(date);

        }catch(Exception e){
            LogUtils.e("getDateTime()",e);
        }
        return current;

    }

    /**
     * The AUID request: asks the AUID servlet with the signed ADID, and stores the AUID it answers
     * with the time in ms.
     */
    private static class AuidRequestThread extends Thread {

        private final Context mContext;
        /**
         * HMAC-SHA256 of "adid=<ADID>" computed by onConnectGetAUID_API.
         */
        private final String mSignature;

        AuidRequestThread(Context context, String signature) {
            mContext = context;
            mSignature = signature;
        }

        @Override
        public void run() {
            try {
                String html = CommonUtils.getHtml("https://www.sdk-host.example/servlet/auid?adid="
                        + PrefUtils.getString(mContext, "Key.ADID") + "&signature=" + mSignature);
                // An empty or non-JSON body throws here and is logged; a body without an auid
                // field gives "" and stores nothing.
                String auid = new JSONObject(html).optString("auid");
                if (!TextUtils.isEmpty(auid)) {
                    PrefUtils.put(mContext, "Key.AUID", auid);
                    // The time is saved only with a new AUID, so a failed request does not start
                    // the interval that onConnectGetAUID_API checks.
                    PrefUtils.put(mContext, "Key.AUID_GET_TIME", String.valueOf(System.currentTimeMillis()));
                }
            } catch (Exception ex) {
                LogUtils.e("AUID request failed", ex);
            }
        }
    }
}
