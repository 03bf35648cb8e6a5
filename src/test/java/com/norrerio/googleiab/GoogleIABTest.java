/*
 * Robolectric tests of GoogleIAB against the billing classes' static stores. setUp resets
 * GoogleIAB's singleton and the store's products, owned and paid fields, and adds an in-app "gems"
 * and a "vip" subscription with an introductory price. It then starts WapActivity and inits with
 * "IAPManager". Messages to Unity are read back from the "Unity" log tag as
 * "IAPManager.Method(text)", and lastSent picks the newest text per method. Tests call idle after
 * each asynchronous call because results arrive through the main looper.
 */
package com.norrerio.googleiab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetails;
import com.velvolio.framework.unity.StaticState;
import com.velvolio.framework.unity.WapActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleIABTest {
    private GoogleIAB iab;

    @Before
    public void setUp() throws Exception {
        // Static fields survive between tests in one process; nulling _instance makes init build
        // and connect a fresh client.
        StaticState.set(GoogleIAB.class, "_instance", null);
        StaticState.clear(BillingClient.class, "products");
        StaticState.clear(BillingClient.class, "owned");
        // With paid false, buys end canceled; tests that need a completed purchase set it true
        // themselves.
        StaticState.set(BillingClient.class, "paid", false);
        BillingClient.addProduct(new ProductDetails("gems", BillingClient.ProductType.INAPP, "Gems", "Gems (EF3)",
                "100 gems", "$0.99", "USD", null));
        BillingClient.addProduct(new ProductDetails("vip", BillingClient.ProductType.SUBS, "VIP", "VIP (EF3)",
                "Monthly VIP", "$4.99", "USD", "vip-offer", "$1.99"));
        Robolectric.buildActivity(WapActivity.class).setup();
        iab = GoogleIAB.instance();
        iab.init("IAPManager");
        // Delivers the connection result, so every test starts with BillingSetupFinished already
        // sent.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the Unity stand-in received, each as "IAPManager.Method(text)", and the plug-in's own log lines. */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The text of the last message sent to Unity as method, or null. */
    private static String lastSent(String method) {
        String last = null;
        for (String line : logs("Unity")) {
            if (line.startsWith("IAPManager." + method + "(")) {
                // Strips the prefix and the closing parenthesis, so
                // "IAPManager.ProductUpdate([x])" gives "[x]". Later matches overwrite earlier
                // ones, and the result is null when none match.
                last = line.substring(("IAPManager." + method + "(").length(), line.length() - 1);
            }
        }
        return last;
    }

    private void loadProducts() {
        iab.querySkuDetail("{\"inapp\":[\"gems\"],\"subs\":[\"vip\"]}");
        idle();
    }

    @Test
    public void initConnectsAndReconnectsAfterADisconnect() throws Exception {
        // Setup is expected to report success with empty text.
        assertEquals("", lastSent("BillingSetupFinished"));
        assertTrue(iab.subscriptionsSupport);

        // The listener is read by reflection from the client that GoogleIAB holds, to simulate the
        // service dropping.
        Field stateListener = BillingClient.class.getDeclaredField("stateListener");
        stateListener.setAccessible(true);
        ((BillingClientStateListener) stateListener.get(iab.billingClient)).onBillingServiceDisconnected();
        // The flag goes false at once; the reconnect only completes once the looper runs.
        assertEquals(false, iab.billingServiceConnected);
        idle();
        assertTrue(iab.billingServiceConnected);
        // Two messages in all: the one from setUp and one more after the reconnect.
        assertEquals(2, logs("Unity").size());
    }

    @Test
    public void querySkuDetailSendsEveryFieldOfTheProductsFound() throws Exception {
        // "unknown" matches no product, so only two entries come back.
        iab.querySkuDetail("{\"inapp\":[\"gems\",\"unknown\"],\"subs\":[\"vip\"]}");
        idle();
        JSONArray products = new JSONArray(lastSent("ProductUpdate"));
        assertEquals(2, products.length());
        // Each array entry is itself a JSON string, so it is parsed a second time.
        JSONObject gems = new JSONObject(products.getString(0));
        assertEquals("gems", gems.getString("productId"));
        assertEquals("inapp", gems.getString("type"));
        assertEquals("Gems", gems.getString("name"));
        assertEquals("Gems (EF3)", gems.getString("title"));
        assertEquals("100 gems", gems.getString("description"));
        assertEquals("$0.99", gems.getString("price"));
        assertEquals("USD", gems.getString("price_currency_code"));
        JSONObject vip = new JSONObject(products.getString(1));
        assertEquals("subs", vip.getString("type"));
        assertEquals("$4.99", vip.getString("price"));
        assertEquals("$1.99", vip.getString("introductoryPrice"));

        iab.querySkuDetail("{\"inapp\":[],\"subs\":[\"vip\"]}");
        idle();
        // An empty inapp list still gives a reply holding just the subscription.
        assertEquals(1, new JSONArray(lastSent("ProductUpdate")).length());

        int sent = logs("Unity").size();
        // Malformed JSON is expected to send nothing, checked by comparing message counts before
        // and after.
        iab.querySkuDetail("{\"inapp\":[\"gems\"");
        idle();
        assertEquals(sent, logs("Unity").size());
    }

    @Test
    public void buyUnpaidIsCanceledAndAnIdNotLoadedIsNotFound() {
        loadProducts();
        // paid is false here, so the purchase ends with a "User Canceled" toast and no
        // PurchaseUpdate.
        iab.buy("vip", "", "");
        idle();
        assertEquals("User Canceled", ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastSent("PurchaseUpdate"));

        iab.buy("coins", "", "");
        // "coins" was never loaded by querySkuDetail; the expected toast has a trailing space.
        assertEquals("coins not found ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchasesAreReportedAcknowledgedAndConsumed() throws Exception {
        StaticState.set(BillingClient.class, "paid", true);
        loadProducts();
        iab.buy("gems", "account-1", "profile-1");
        idle();
        JSONObject bought = new JSONObject(new JSONArray(lastSent("PurchaseUpdate")).getJSONObject(0).getString("originalJson"));
        assertEquals("gems", bought.getString("productId"));
        assertEquals("account-1", bought.getString("obfuscatedAccountId"));
        assertEquals("profile-1", bought.getString("obfuscatedProfileId"));
        String token = bought.getString("purchaseToken");

        // gems is now owned and not yet consumed, so a second buy fails with ITEM_ALREADY_OWNED.
        iab.buy("gems", "", "");
        idle();
        assertEquals("Purchase Failed " + BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, ShadowToast.getTextOfLatestToast());

        iab.acknowledgePurchase(token);
        iab.queryPurchaseHistory(BillingClient.ProductType.INAPP);
        idle();
        JSONObject history = new JSONObject(new JSONArray(lastSent("PurchaseHistoryUpdate")).getJSONObject(0).getString("originalJson"));
        assertEquals(token, history.getString("purchaseToken"));
        assertTrue(history.getBoolean("acknowledged"));

        // The first consume answers 0 and the second ITEM_NOT_OWNED. Acknowledging an unknown
        // token answers the same; these answers are checked in the "Unity-GoogleIAB" log.
        iab.comsume(token);
        iab.comsume(token);
        iab.acknowledgePurchase("unknown");
        iab.queryPurchase();
        idle();
        // After consuming, nothing is owned, so queryPurchase sends an empty array.
        assertEquals("[]", lastSent("PurchaseUpdate"));
        List<String> answers = logs("Unity-GoogleIAB");
        assertTrue(answers.contains("onAcknowledgePurchaseResponse : 0"));
        assertTrue(answers.contains("onConsumeResponse : 0"));
        assertTrue(answers.contains("onConsumeResponse : " + BillingClient.BillingResponseCode.ITEM_NOT_OWNED));
        assertTrue(answers.contains("onAcknowledgePurchaseResponse : " + BillingClient.BillingResponseCode.ITEM_NOT_OWNED));
    }

    @Test
    public void queryPurchaseSendsOwnedPurchasesOfBothTypesAndHistoryOnlyWhenThereAreAny() throws Exception {
        iab.queryPurchaseHistory(BillingClient.ProductType.SUBS);
        iab.queryPurchase();
        idle();
        // With no purchases, history sends nothing, while queryPurchase still sends "[]".
        assertEquals(null, lastSent("PurchaseHistoryUpdate"));
        assertEquals("[]", lastSent("PurchaseUpdate"));

        StaticState.set(BillingClient.class, "paid", true);
        loadProducts();
        iab.buy("vip", "", "");
        idle();
        int sent = logs("Unity").size();
        iab.queryPurchase();
        idle();
        List<String> lines = logs("Unity");
        // queryPurchase sends one message per product type: "[]" for in-app, then the vip purchase
        // for subscriptions, which lastSent sees as the newest.
        assertEquals(sent + 2, lines.size());
        assertTrue(lines.contains("IAPManager.PurchaseUpdate([])"));
        assertTrue(lastSent("PurchaseUpdate").contains("vip"));
    }

    @Test
    public void runOnMainThreadRunsOnTheMainThread() throws Exception {
        final Thread[] ranOn = new Thread[1];
        // runOnMainThread is called from another thread; join guarantees the post has happened
        // before idle runs it.
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                iab.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ranOn[0] = Thread.currentThread();
                    }
                });
            }
        });
        caller.start();
        caller.join();
        idle();
        assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);
    }
}
