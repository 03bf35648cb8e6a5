/*
 * Runs one Robolectric test that plays the host. It fills the billing and ad classes' static
 * stores with two products and one ad, starts WapActivity through its lifecycle, then calls
 * GoogleIAB and WapPlugin in the order a game script might. After each call, print drains the main
 * looper so posted callbacks run, then echoes the call, any new "Unity"-tagged log lines and the
 * latest toast. sentShown and toastsShown are cursors shared across print calls, so each line and
 * toast is printed once only if print follows every step.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.norrerio.googleiab.GoogleIAB;
import com.velvolio.framework.unity.WapActivity;
import com.velvolio.framework.unity.WapPlugin;

import cn.waps.AdInfo;
import cn.waps.AppConnect;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, as the README's start command runs it: Android (Robolectric) starts WapActivity as the launcher
 * would, the stand-ins get their store's and ad network's data, and the plug-ins are called as the game's C#
 * scripts call them. Each message sent back to Unity and each toast is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Index of the first "Unity" log entry not yet printed; it only grows.
     */
    private int sentShown;
    /**
     * Toast count already reported, compared against ShadowToast's running total.
     */
    private int toastsShown;

    @Test
    public void run() {
        // Products must be in the static store before querySkuDetail runs. The last argument is
        // null for the in-app product and an id for the subscription.
        BillingClient.addProduct(new ProductDetails("gems", BillingClient.ProductType.INAPP, "Gems", "Gems (EF3)",
                "100 gems", "$0.99", "USD", null));
        BillingClient.addProduct(new ProductDetails("vip", BillingClient.ProductType.SUBS, "VIP", "VIP (EF3)",
                "Monthly VIP", "$4.99", "USD", "vip-monthly"));
        AppConnect.addAd(new AdInfo("ad-1", "Star Run", "Run through the stars"));

        // setup() runs the activity through create, start and resume before any plug-in call.
        WapActivity activity = Robolectric.buildActivity(WapActivity.class).setup().get();
        print("Android started " + activity.getLocalClassName());

        GoogleIAB iab = GoogleIAB.instance();
        iab.init("IAPManager");
        print("GoogleIAB.instance().init(\"IAPManager\")");
        iab.querySkuDetail("{\"inapp\":[\"gems\"],\"subs\":[\"vip\"]}");
        print("querySkuDetail({\"inapp\":[\"gems\"],\"subs\":[\"vip\"]})");
        iab.buy("gems", "player-1", "");
        print("buy(\"gems\", \"player-1\", \"\")");
        iab.queryPurchase();
        print("queryPurchase()");

        // onCreate(null) comes before instance(), the same order WapTest's setUp uses.
        WapPlugin.onCreate(null);
        print("WapPlugin.onCreate(null)");
        WapPlugin wap = WapPlugin.instance();
        wap.showBannerAd();
        print("WapPlugin.instance().showBannerAd()");
        wap.awardPoints(100);
        print("awardPoints(100)");
        wap.spendPoints(30);
        print("spendPoints(30)");
        wap.getPoints();
        print("getPoints()");
        wap.showOffers();
        print("showOffers()");
        // getConfigOnLine returns its value directly instead of sending a message, so the value is
        // printed inline.
        print("getConfigOnLine() = " + wap.getConfigOnLine());
    }

    private void print(String call) {
        // Posted work only runs when the looper idles; without this, callbacks from the call just
        // made would not have logged yet.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("> " + call);
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
        // For example, if three lines were printed before and the call added two, this prints
        // indices 3 and 4 and leaves sentShown at 5.
        for (; sentShown < sent.size(); sentShown++) {
            System.out.println("    UnitySendMessage " + sent.get(sentShown).msg);
        }
        // Only the latest toast's text is available, so if one call shows two toasts, only the
        // last is printed, although the count covers both.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("    Toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }
}
