/*
 * Queues tracking events as JSON objects and posts them in batches, using static state shared by
 * all callers. start must run before event, which submits to the executor start creates. A batch
 * goes out when it reaches MAX_EVENT_COUNT, when an event is forced, or on stop. Sending needs an
 * AUID: until one is stored, sendEvents schedules the settings or AUID fetch from CommonUtils with
 * growing delays and leaves the events queued.
 */
package com.fennera.tune.sdk;

import a.a.a.b.HttpUtils;
import a.a.a.b.LogUtils;
import a.a.a.b.PrefUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventWrapper {

    private static volatile Context mContext;
    private static ExecutorService executorService;
    /**
     * Pending events; replaced by a new array when a batch is sent and rebuilt by restore when
     * sending fails.
     */
    private static JSONArray mEventList = null;
    private static int MAX_EVENT_COUNT = 10;
    /**
     * Counts consecutive sends that found no AUID; reset to 0 once one is present.
     */
    private static final AtomicInteger RetryCount = new AtomicInteger(0);


    public EventWrapper(Context ctx){
        this.mContext = ctx;
    }

    public static void start(Context ctx) {
        executorService = Executors.newSingleThreadExecutor();
        mContext = ctx;
    }

    /**
     * Flushes pending events on the calling thread before clearing the context; the response
     * arrives after mContext is null, so the install flag is not saved then.
     */
    public static void stop(){
        if(mEventList != null && mEventList.length() > 0){
            sendEvents();
        }
        mContext = null;

        if(executorService != null){
            executorService.shutdown();
            executorService = null;
        }
    }

    public static void event(final JSONObject info, final boolean pIsForce) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if(mEventList == null) mEventList = new JSONArray();
                mEventList.put(info);
                LogUtils.d("::::::::::: mEventList.length()="+mEventList.length());
                // With MAX_EVENT_COUNT at 10, the tenth queued event triggers a send; a forced
                // event sends the queue at any size.
                if(mEventList.length() >= MAX_EVENT_COUNT || pIsForce){
                    sendEvents();
                }
            }
        });
    }

    protected synchronized static void sendEvents(){

        final String auid = PrefUtils.getString(mContext, "Key.AUID");


        // Once more than 10 attempts have found no AUID, this returns at once without scheduling
        // anything.
        if(RetryCount.get() > 10 ){
            LogUtils.d("RetryCount limit");
            return ;
        }

        if(TextUtils.isEmpty(auid)){

            // The delayed task only starts an AUID fetch and does not call sendEvents, so events
            // wait for the next send. The delay grows by 1 s per attempt: the third consecutive
            // attempt waits 3000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(TextUtils.isEmpty(PrefUtils.getString(mContext, "SECRET_KEY")))
                        CommonUtils.onConnectSDKUrlAPI(mContext);
                    else
                        CommonUtils.onConnectGetAUID_API(mContext);
                }
            }, RetryCount.incrementAndGet() * (1 * 1000));

            return ;
        }


        RetryCount.set(0);
        if(mEventList != null && mEventList.length() > 0){
            Map<String, String> params = new HashMap<String, String>();

            if(mContext != null)
                params.put("adid", PrefUtils.getString(mContext, "Key.ADID"));
            params.put("auid", auid);
            params.put("platformCd", "01");
            params.put("sendDttm", CommonUtils.getTime());
            params.put("trackingDatas", String.valueOf(mEventList));
            params.put("osName", "Android");
            params.put("osVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
            params.put("deviceName", CommonUtils.getDeviceName());
            params.put("sdkVersion", "0.9.14");

            LogUtils.d("::::::::: send Data : " + params.toString());
            LogUtils.d("::::::::: send Data list : " + mEventList.toString());
            // True when the serialized batch contains "install" anywhere, in an event name or a
            // value.
            final boolean install = mEventList.toString().contains("install");
            try {
                // The queue is swapped before the request so new events go to a fresh array. On
                // failure the sent batch is put back ahead of the events queued since.
                final JSONArray batch = mEventList;
                mEventList = new JSONArray();

                String url = "";
                if(!MobtuneSDK.isDevMode) {
                    url = "https://tracking.adtrack.example/api/v2/tracking/advers/apps/";
                }else{
                    url = "https://tracking.adtrack.example/dev/api/v2/tracking/advers/apps/";
                }

                HttpUtils.post(url + PrefUtils.getString(mContext, "Key.MEDIA_CODE"), params, "json").enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response == null || !response.isSuccessful() || response.body() == null) {
                            LogUtils.d("::::::::: sending data fail");
                            System.out.println("error => " + response.toString());
                            restore(batch);
                        } else {
                            LogUtils.d("::::::::: sending data Success");
                            if(mContext != null && install)
                                PrefUtils.put(mContext, "Key.GET_REFERRER",true);
                            response.close();
                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        restore(batch);
                        System.out.println("error =>> " + e.toString());
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private synchronized static void restore(JSONArray batch){
        // Events queued since the swap are appended after the failed batch, so the batch goes out
        // first on the next send and none are dropped.
        for(int i = 0; i < mEventList.length(); i++) batch.put(mEventList.opt(i));
        mEventList = batch;
    }
}
