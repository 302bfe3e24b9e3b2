/*
 * Turns activity lifecycle callbacks into visit and page-flow events sent through
 * MobtuneSDK.setEvent. When an activity resumes and no visit is open, "visit" is sent with the
 * activity name and any deep-link URI. That resume then opens a visit and records the activity as
 * the running one. When an activity stops, "pageView" is sent from the running activity to the
 * stopped one if they differ; otherwise "out" is sent and the visit closes. Both paths skip any
 * activity whose local class name contains an entry of MobtuneSDK.mIgnoreList, so such an activity
 * neither opens nor closes a visit.
 */
package com.fennera.tune.sdk;

import a.a.a.b.LogUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

public class MobtuneLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private Context mContext;
    private PowerManager pm;
    /**
     * True from a resume until a stop that sends "out". While it is true, a resume sends no
     * "visit".
     */
    private boolean isNewActivityCreated = false;
    /**
     * Local class name of the last resumed activity that was not ignored. Stops are compared
     * against it.
     */
    private String runningActivityName;

    public MobtuneLifecycleCallbacks(Context context) {
        this.mContext = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.d("onActivityResume : " + activity.getLocalClassName());
        // Matching is by substring: an entry "Splash" skips both "SplashActivity" and
        // "SplashHelperActivity".
        if(MobtuneSDK.mIgnoreList != null) {
            for(int i=0;i<MobtuneSDK.mIgnoreList.size();i++) {
                String s = MobtuneSDK.mIgnoreList.get(i);
                if(activity.getLocalClassName().contains(s)) {
                    return;
                }
            }
        }

        if(!isNewActivityCreated) {
            Bundle bundle = new Bundle();
            bundle.putString("pvInName", activity.getLocalClassName());
            //딥링크 발생
            Intent intent = activity.getIntent();
            Uri data;
            // A deep link is added only when the intent carries a data URI whose scheme is not
            // empty.
            if (intent != null && (data = intent.getData()) != null) {
                if (!TextUtils.isEmpty(data.getScheme())) {
                    bundle.putString("deeplink", data.toString());
                }
            }
            MobtuneSDK.setEvent("visit", bundle, true);
        }
        isNewActivityCreated = true;
        runningActivityName = activity.getLocalClassName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtils.d("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   onActivityStopped : " + activity.getLocalClassName());
        if(MobtuneSDK.mIgnoreList != null) {
            for(int i=0;i<MobtuneSDK.mIgnoreList.size();i++) {
                String s = MobtuneSDK.mIgnoreList.get(i);
                if(activity.getLocalClassName().contains(s)) {
                    return;
                }
            }
        }

        Bundle bundle = new Bundle();
        // Example: A resumes, then B resumes, so running is B, then A stops. A differs from B, so
        // pageView is sent with pvInName=B and pvOutName=A. If B later stops, the names match, so
        // "out" is sent and the next resume starts a new visit.
        if(isNewActivityCreated && !TextUtils.equals(runningActivityName, activity.getLocalClassName())) {
            bundle.putString("pvInName", runningActivityName);
            bundle.putString("pvOutName", activity.getLocalClassName());
            MobtuneSDK.setEvent("pageView", bundle, true);
        } else {
            bundle.putString("pvOutName", activity.getLocalClassName());
            MobtuneSDK.setEvent("out", bundle, true);
            isNewActivityCreated = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
