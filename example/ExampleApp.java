// Example app, hosted by Robolectric: does an app's part against the stand-ins in stubs/ and
// prints what the tracking service's stand-in received. Run it with `mvn -B test -Dtest=ExampleApp`.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.fennera.tune.sdk.CommonUtils;
import com.fennera.tune.sdk.EventParam;
import com.fennera.tune.sdk.MobtuneEvent;
import com.fennera.tune.sdk.MobtuneLifecycleCallbacks;
import com.fennera.tune.sdk.MobtuneParameter;
import com.fennera.tune.sdk.MobtuneSDK;
import com.fennera.tune.sdk.ProductInfo;
import com.fennera.tune.sdk.ProductItem;
import com.fennera.tune.sdk.SignUpInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.PlayStore;
import stubs.TrackingService;

/**
 * Robolectric runs this on a simulated Android, so the app's part runs without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /**
     * Empty activities; the SDK sees them only through their lifecycle.
     */
    public static class MainActivity extends Activity {}

    public static class ProductActivity extends Activity {}

    @Test
    public void run() throws Exception {
        // Started before init so the SDK's requests reach it; the finally stops it even when a
        // step throws.
        TrackingService service = TrackingService.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Installed before init, so the referrer is there when the SDK asks for it.
            PlayStore.install(app, "utm_source=example");

            // Application.onCreate
            MobtuneSDK.init(app, "EXAMPLE01");
            // Registered right after init, as Application.onCreate would, so every later screen is
            // seen.
            app.registerActivityLifecycleCallbacks(new MobtuneLifecycleCallbacks(app));
            // Events stay queued until the SDK has an AUID, so nothing runs before it is stored.
            waitFor(() -> !CommonUtils.getAUID(app).isEmpty());

            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ActivityController<ProductActivity> product = Robolectric.buildActivity(ProductActivity.class).setup();
            // As in ScreensTest, this gives a visit for Main, a pageView from Main to Product, and
            // an out for Product.
            main.pause().stop();
            product.pause().stop();

            // PayloadTest expects prices such as "15,000" to reach the service as digits only.
            ProductItem shirt = new ProductItem().setProductId("P1").setProductName("Shirt").setPrice("15,000").setQuantity("1");
            ProductItem cap = new ProductItem().setProductId("P2").setProductName("Cap").setPrice("9,000").setQuantity("2");
            MobtuneSDK.setEvent(MobtuneEvent.ORDER, new EventParam().setAttribute(MobtuneParameter.PRODUCTS,
                    new ProductInfo().setOrderId("ORDER-1").setPaymentMethod(MobtuneParameter.PaymentType.CREDITCARD)
                            .setTotalPrice("33,000").setProductItems(shirt, cap).build()));
            MobtuneSDK.setEvent(MobtuneEvent.SIGN_UP, new EventParam().setAttribute(MobtuneParameter.PRODUCTS,
                    new SignUpInfo().setUserId("user-1").setName("Kim").setGender("m").build()));
            // setEvent queues asynchronously; the pause lets both events reach the queue before
            // sendEvents.
            Thread.sleep(500);
            MobtuneSDK.sendEvents();
            // SIGN_UP is the last event set, so its arrival means the batch went out.
            waitFor(() -> service.batches.toString().contains(MobtuneEvent.SIGN_UP));

            System.out.println("The tracking service's stand-in received " + service.batches.size() + " batches:");
            for (TrackingService.Batch batch : service.batches) {
                System.out.println(batch.path() + " " + batch.body().getString("trackingDatas"));
            }
        } finally {
            service.stop();
        }
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 20 ms; on timeout it just returns,
     * unlike SdkTestBase.await, so fewer batches may be printed.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Robolectric's main looper runs posted SDK work only when idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
