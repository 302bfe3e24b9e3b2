// Stand-in for the Play Store's install-referrer service under Robolectric: installs the package
// com.android.vending, resolves the referrer service's intent to it and binds a binder that
// answers with the referrer it was given.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowPackageManager;

public class PlayStore extends IGetInstallReferrerService.Stub {

    /** How often the referrer was asked for. */
    public final AtomicInteger referrerRequests = new AtomicInteger();
    private final String referrer;

    private PlayStore(String referrer) {
        this.referrer = referrer;
    }

    public static PlayStore install(Application app, String referrer) {
        PlayStore store = new PlayStore(referrer);
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.applicationInfo = new ApplicationInfo();
        vending.applicationInfo.packageName = vending.packageName;
        vending.versionCode = 80837300;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(vending);
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, store);
        return store;
    }

    /**
     * The answer holds only install_referrer and the request is ignored, unlike the Play Store,
     * whose answer also carries the referrer click and install begin timestamps.
     */
    @Override
    public Bundle a(Bundle request) {
        referrerRequests.incrementAndGet();
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        return details;
    }
}
