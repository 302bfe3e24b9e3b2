/*
 * Holds one process-wide MobtuneSDK instance and the static entry points that turn app calls into
 * JSON events for EventWrapper. init stores the media code and rebuilds the instance, while get
 * builds it only on first use. The constructor registers the instance, starts EventWrapper and
 * CommonUtils.onConnectSDKUrlAPI, and then requests the Play install referrer. Every setEvent
 * overload ends in the three-argument form, which flattens a Bundle into JSON with "type" and
 * "dttm" and passes it on with an immediate-send flag. setWebView needs a prior init or get; it
 * prepares a WebView and copies the stored ADID and AUID into cookies, retrying until both are
 * stored.
 */
package com.fennera.tune.sdk;

import a.a.a.b.LogUtils;
import a.a.a.b.PrefUtils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// class Name    : MobtuneSDK
// function      : 모비튠 접속로그 / 전환로그 / targeting 기본 기능
public class MobtuneSDK {

    /**
     * Assigned only in onCreate, so get and init read it back after calling the constructor.
     */
    private static MobtuneSDK mInstance = null;
    private static String mLandingUrl = "";
    /**
     * Created by the first setIgnoreActivity call and null until then, which is why the lifecycle
     * callbacks check it for null.
     */
    protected static ArrayList<String> mIgnoreList;
    private Context mContext;
    /**
     * When this is null, onCreate skips registration. init also clears it on the old instance
     * before dropping that instance.
     */
    private Context mApplicationContext = null;
    public static boolean isDevMode = false;

    /**
     * The constructor calls setInstallReferrer unconditionally, so the referrer request runs even
     * when onCreate returned early.
     */
    private MobtuneSDK(Context context) {
        mContext = context;
        mApplicationContext = context.getApplicationContext();

        onCreate();
        setInstallReferrer();
    }

    /**
     * Returns null for a null context. It also returns null when the constructor could not
     * register itself because getApplicationContext returned null.
     */
    public static MobtuneSDK get(Context context) {
        if (context == null) {
            return null;
        }
        // Because init and get share the class lock, concurrent first calls build at most one
        // registered instance.
        synchronized (MobtuneSDK.class) {
            if (mInstance == null) {
                // the constructor registers itself as mInstance
                new MobtuneSDK(context);
            }
        }
        return mInstance;
    }

    public static MobtuneSDK init(Context context, String mediaCode) {
        if (context == null)
            throw new IllegalArgumentException("########### context null ##############");

        if (TextUtils.isEmpty(mediaCode)) {
            throw new IllegalArgumentException(
                    "########### app_key needed to get started, SDK ##############");
        }

        // Stored on every init call, even when an instance already exists.
        PrefUtils.put(context, "Key.MEDIA_CODE", mediaCode);

        synchronized (MobtuneSDK.class) {
            // An existing instance with an application context is dropped so the constructor runs
            // again with the new context. Calling init twice therefore repeats the startup work
            // and the referrer check.
            if(mInstance != null && mInstance.mApplicationContext != null) {
                mInstance.mApplicationContext = null;
                mInstance = null;
            }
            if (mInstance == null) {
                new MobtuneSDK(context);
            }
        }
        return mInstance;
    }

    /**
     * Registers this object as mInstance unless another instance is already registered or there is
     * no application context. In those cases nothing below runs. Exceptions are passed to
     * LogUtils.e and not rethrown.
     */
    private void onCreate() {
        try {
            if (mApplicationContext == null)
                return;

            if (mInstance != null) {
                return;
            }

            mInstance = this;

            System.out.println("mobtune_sdk ver : 0.9.13");

            // Wrapper Start
            EventWrapper.start(mApplicationContext);

            // The flag is false until the block below stores true, so the reset happens once for
            // each set of stored preferences.
            boolean isFirstInit = PrefUtils.getBoolean(mApplicationContext, "Key.FENNERA_FIRST_APP_INSTALL"); // 앱 설치후 초기화 했는지

            // Runs only while the "Key.FENNERA_FIRST_APP_INSTALL" flag is false. It sets the flag
            // and resets ADID and AUID to empty strings, which syncCookieAUID treats as not yet
            // available.
            if (!isFirstInit) {
                LogUtils.d("앱 최초 설치시 초기화 작업");
                PrefUtils.put(mApplicationContext, "Key.FENNERA_FIRST_APP_INSTALL", true);
                PrefUtils.put(mApplicationContext, "Key.ADID", "");
                PrefUtils.put(mApplicationContext, "Key.AUID", "");
            }

            CommonUtils.onConnectSDKUrlAPI(mApplicationContext);

        } catch (Exception e) {
            LogUtils.e("onCreate() Exception!", e);
        }
    }

    /**
     * The referrer is requested only while "Key.GET_REFERRER" is false. Otherwise done()
     * runs, and it does nothing.
     */
    private void setInstallReferrer() {
        // Only onNeededReferrer does any work; done is the path taken when the referrer flag is
        // already set.
        iInstallReferrerCallback referrerCallback = new iInstallReferrerCallback() {
            @Override
            public void onNeededReferrer() {
                // Uses mContext, the context passed to init or get, not the application context.
                final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(mContext).build();
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            // On OK, the referrer string is sent as an immediate "install" event
                            // under the key "referer". The finally block closes the connection
                            // whether or not reading the referrer threw.
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // Connection established.
                                try {
                                    ReferrerDetails response = referrerClient.getInstallReferrer();
                                    String referrerUrl = response.getInstallReferrer();

                                    LogUtils.d(":::::::::::::::   setInstallReferrer :  " + referrerUrl);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("referer", referrerUrl);
                                    MobtuneSDK.setEvent("install", bundle, true);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } finally {
                                    referrerClient.endConnection();
                                }

                                break;

                            // This case and SERVICE_UNAVAILABLE only log. Any other response code
                            // falls out of the switch and nothing is done.
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                LogUtils.d(":::::::::::::::   setInstallReferrer :  FEATURE_NOT_SUPPORTED");
                                // API not available on the current Play Store app.
                                break;

                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                LogUtils.d(":::::::::::::::   setInstallReferrer :  SERVICE_UNAVAILABLE");

                                // Connection couldn't be established.
                                break;
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        LogUtils.d(":::::::::::::::   setInstallReferrer :  onInstallReferrerServiceDisconnected");
                    }
                });
            }

            @Override
            public void done() {
            }
        };

        // This class only reads "Key.GET_REFERRER"; it never writes it.
        if (PrefUtils.getBoolean(mContext, "Key.GET_REFERRER")) {
            LogUtils.d(":::::::::::::::   GET_REFERRER :  true");
            referrerCallback.done();
        } else {
            referrerCallback.onNeededReferrer();
        }
    }

    /**
     * 개발 테스트용 모드 설정
     * @param isDev 테스트시 true 설정
     */
    public static void setDev(boolean isDev) {
        isDevMode = isDev;
    }

    public static void setLog(boolean log) {
        LogUtils.setLog(log);
    }

    /**
     * Throws IllegalArgumentException before touching the WebView if neither init nor get has
     * created an instance, or if webView is null.
     */
    public static void setWebView(final WebView webView) {
        if (mInstance == null)
            throw new IllegalArgumentException("Application did not call init()");

        if (webView == null)
            throw new IllegalArgumentException("Webview is null");

        // 웹뷰 javascript 실행 설정
        webView.getSettings().setUserAgentString(new StringBuffer(webView.getSettings().getUserAgentString()).append(";iapps_aos").toString());
        webView.getSettings().setJavaScriptEnabled(true);

        // CookieSyncManager.createInstance must run before syncCookieAUID calls
        // CookieSyncManager.getInstance(), because getInstance throws IllegalStateException until
        // createInstance has been called.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // setWebContentsDebuggingEnabled exists only from KitKat (API 19), and is turned on only
        // when LogUtils.isLog() returns true.
        if (LogUtils.isLog() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // From API 19 the WebView uses a hardware layer; below that it uses a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Third-party cookie acceptance is a per-WebView setting added in API 21, so earlier
        // versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // The Handler created inside syncCookieAUID binds to the Looper of the calling thread, so
        // setWebView must run on a thread that has one, such as the main thread.
        mInstance.syncCookieAUID(cookieManager);
    }

    /**
     * One counter is shared by all retries and is never reset, so the delay keeps growing: 200 ms,
     * then 400 ms, then 600 ms, and so on.
     */
    private final AtomicInteger RetryCount = new AtomicInteger(0);

    private void syncCookieAUID(final CookieManager cookieManager) {
        String adid = PrefUtils.getString(mContext, "Key.ADID");
        String auid = PrefUtils.getString(mContext, "Key.AUID");

        // An empty value, including the "" written at first install, means that id is not stored
        // yet.
        if(TextUtils.isEmpty(adid) || TextUtils.isEmpty(auid)) {
            // retry with a growing delay until both ids are stored
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncCookieAUID(cookieManager);
                }
            }, RetryCount.incrementAndGet() * 200);
            return;
        } else {
            String cookieValue = cookieManager.getCookie("https://www.sdk-host.example");

            // The auid servlet is loaded when there are no cookies for the host, when they lack
            // the stored AUID, or when they lack "_adid". Otherwise the cookies are rewritten
            // directly. Example: cookies "_adid=x; s_au_id=u1" with a stored AUID of "u2" take the
            // load path.
            if(TextUtils.isEmpty(cookieValue) || (cookieValue != null && !cookieValue.contains(auid)) || !cookieValue.contains("_adid")) {
                String url = "https://www.sdk-host.example/servlet/auid?adid=" + PrefUtils.getString(mContext, "Key.ADID");

                // The loading WebView is never attached to a view. The cookie writes wait until
                // its page finishes.
                final WebView loadingView = new WebView(mContext);
                loadingView.getSettings().setJavaScriptEnabled(true);
                loadingView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Only a finished URL that contains "/servlet/auid" writes the cookies and
                        // destroys the loader. Pages that finish at any other URL are ignored.
                        if(url.contains("/servlet/auid")) {
                            // Both cookies are Secure and SameSite=None. Max-Age 2592000 seconds
                            // is 30 days, and the leading-dot domain covers the host and its
                            // subdomains.
                            cookieManager.setCookie("https://.sdk-host.example", "_adid=" + PrefUtils.getString(mContext, "Key.ADID") + "; Secure; SameSite=None; Max-Age=2592000");
                            cookieManager.setCookie("https://.sdk-host.example", "s_au_id=" + PrefUtils.getString(mContext, "Key.AUID") + "; Secure; SameSite=None; Max-Age=2592000");
                            CookieSyncManager.getInstance().sync();

                            loadingView.onPause();
                            loadingView.destroy();
                        }
                    }
                });
                loadingView.loadUrl(url);
            } else {
                // Makes the same cookie writes as the load path, but without a network request.
                if(!TextUtils.isEmpty(PrefUtils.getString(mContext, "Key.AUID"))) {
                    cookieManager.setCookie("https://.sdk-host.example", "_adid=" + PrefUtils.getString(mContext, "Key.ADID") + "; Secure; SameSite=None; Max-Age=2592000");
                    cookieManager.setCookie("https://.sdk-host.example", "s_au_id=" + PrefUtils.getString(mContext, "Key.AUID") + "; Secure; SameSite=None; Max-Age=2592000");
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    }

    /**
     * The lifecycle callbacks match each entry as a substring of an activity's local class name.
     * Duplicate entries are added again.
     */
    public static void setIgnoreActivity(String className) {
        if(mIgnoreList == null) mIgnoreList = new ArrayList<>();
        mIgnoreList.add(className);
    }

    /**
     * Reads mInstance without a null check. If it is null, the exception lands in the catch below
     * and only a stack trace is printed, so no event is sent.
     */
    public static void sendAndroidId() {
        try {
            String androidUniqueId = Settings.Secure.getString(mInstance.mApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An immediate "aId" event is sent only when Android returns a non-empty id.
            if(!TextUtils.isEmpty(androidUniqueId)) {
                Bundle bundle = new Bundle();
                bundle.putString("id", androidUniqueId);
                MobtuneSDK.setEvent("aId", bundle, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 미리 정의된 이벤트 설정
     * @param event 이벤트명
     */
    public static void setEvent(String event) {
        // Only "out" passes immediately as true; every other predefined event passes false.
        if(!TextUtils.isEmpty(event)) {
            setEvent(event, new Bundle(), TextUtils.equals(event, "out"));
        }
    }

    /**
     * 사용자 정의 전환 이벤트 설정 함수
     * @param event, 사용자 정의 이벤트이름
     * @param object {@link EventParam}
     */
    public static void setEvent(String event, @NonNull EventParam object) {
        Bundle bundle;
        // A null object, or one with no attributes, still sends the event, with no parameters and
        // with immediately false.
        if(object != null) {
            bundle = object.getParameters();
        } else {
            bundle = new Bundle();
        }
        // A null result from getParameters is replaced by an empty Bundle, so the event is still
        // sent.
        if (bundle == null) bundle = new Bundle();
        setEvent(event, bundle, false);
    }

    /**
     * This form defaults immediately to false.
     */
    protected static void setEvent(String event, @NonNull Bundle bundle) {
        setEvent(event, bundle, false);
    }

    /**
     * @param event, 이벤트타입 지정
     * @param bundle 이벤트 파라미터
     * @param immediately, 이벤트 즉시 발송 유무
     */
    protected static void setEvent(String event, @NonNull Bundle bundle, Boolean immediately) {
        // A null or empty event name is dropped without logging.
        if (TextUtils.isEmpty(event))
            return;

        try {
            JSONObject jObj = new JSONObject();

            // A Bundle key "type" overwrites the event name set here. A Bundle key "dttm" is
            // itself overwritten after the loop.
            jObj.put("type", event);
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // Bundle.get returns a value of any type; each value is parsed from its toString
                // form.
                Object obj = bundle.get(key);

                // values are stored as JSON object, JSON array or plain string
                try {
                    // For example, "{\"a\":1}" nests an object, "[1,2]" becomes an array, and
                    // "15000" stays the string "15000". A null value is left out.
                    if (obj == null) continue;
                    jObj.put(key, new JSONObject(obj.toString()));
                } catch (JSONException j1) {
                    try {
                        jObj.put(key, new JSONArray(obj.toString()));
                    } catch (JSONException j2) {
                        jObj.put(key, obj.toString());
                    }
                }
            }

            // The timestamp from CommonUtils.getTime is added last.
            jObj.put("dttm", CommonUtils.getTime());

            EventWrapper.event(jObj, immediately);
        } catch(Exception e) {
            // Any failure, including one thrown by EventWrapper.event, only prints a stack trace
            // and is not reported to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Delegates to EventWrapper.sendEvents without checking for an instance.
     */
    public static void sendEvents() {
        EventWrapper.sendEvents();
    }
}
