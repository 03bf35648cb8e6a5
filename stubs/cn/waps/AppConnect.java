// Stands in for the ad network's SDK (not to be had here). The network's side lives in static state: its ads and
// online parameters, which whoever plays the network (the host example, the tests) gives to addAd and setConfig,
// and the user's points balance. Ad bars show an ad's text; the network's own screens are a toast naming them.
package cn.waps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConnect {
    private static final String TAG = "AppConnect";
    private static final List<AdInfo> ads = new ArrayList<>();
    private static final Map<String, String> config = new HashMap<>();
    private static int points;
    private static AppConnect instance;

    public static void addAd(AdInfo ad) {
        ads.add(ad);
    }

    public static void setConfig(String key, String value) {
        config.put(key, value);
    }

    private final Context context;
    private int adBackColor = Color.DKGRAY;
    private boolean popAdReady;
    private int nextAd;
    private AppListener feedbackCloseListener;

    private AppConnect(String appId, String pid, Context context) {
        this.context = context;
        Log.i(TAG, "connected: app " + appId + ", channel " + pid);
    }

    public static AppConnect getInstance(String appId, String pid, Context context) {
        if (instance == null) {
            instance = new AppConnect(appId, pid, context);
        }
        return instance;
    }

    public static AppConnect getInstance(Context context) {
        return getInstance(null, null, context);
    }

    public void close() {
        Log.i(TAG, "closed");
        instance = null;
    }

    private static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void initPopAd(Context context) {
        popAdReady = true;
    }

    public boolean hasPopAd(Context context) {
        return popAdReady;
    }

    public void showPopAd(Context context) {
        toast(context, "Pop ad");
    }

    public void initAdInfo() {
        Log.i(TAG, "initAdInfo");
    }

    public void initFunAd(Context context) {
        Log.i(TAG, "initFunAd");
    }

    public void initUninstallAd(Context context) {
        Log.i(TAG, "initUninstallAd");
    }

    /** The ads in turn; null while the network has none. */
    public AdInfo getAdInfo() {
        return ads.isEmpty() ? null : ads.get(nextAd++ % ads.size());
    }

    public List<AdInfo> getAdInfoList() {
        return ads;
    }

    public void setAdBackColor(int color) {
        adBackColor = color;
    }

    /** refreshSeconds is the network's rotation interval; this stand-in shows one ad and keeps it. */
    public void showMiniAd(Context context, LinearLayout layout, int refreshSeconds) {
        showBannerAd(context, layout);
    }

    public void showBannerAd(Context context, LinearLayout layout) {
        AdInfo ad = getAdInfo();
        if (ad != null) {
            TextView view = new TextView(context);
            view.setText(ad.getAdText());
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(adBackColor);
            layout.addView(view);
        }
    }

    public void showOffers(Context context) {
        toast(context, "Offers");
    }

    public void showAppOffers(Context context) {
        toast(context, "App offers");
    }

    public void showGameOffers(Context context) {
        toast(context, "Game offers");
    }

    public void showMore(Context context) {
        toast(context, "More apps");
    }

    public void showMore(Context context, String appId) {
        toast(context, "More apps: " + appId);
    }

    public void showFeedback() {
        toast(context, "Feedback");
    }

    public void showFeedback(Context context) {
        final EditText text = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("Feedback")
                .setView(text)
                .setPositiveButton("Send", (dialog, which) -> Log.i(TAG, "feedback: " + text.getText()))
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(dialog -> {
                    if (feedbackCloseListener != null) {
                        feedbackCloseListener.onOffersClose();
                    }
                })
                .show();
    }

    public void setFeedbackCloseListener(AppListener listener) {
        feedbackCloseListener = listener;
    }

    public void showBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void downloadAd(Context context, String adId) {
        toast(context, "Downloading " + adId);
    }

    public String getConfig(String key, String defaultValue) {
        return config.containsKey(key) ? config.get(key) : defaultValue;
    }

    /**
     * The balance is only this static field, kept in memory and shared by every instance, and the
     * notifier is answered at once on the calling thread, whereas the network's SDK keeps each
     * user's points on its own server and answers after a network call.
     */
    public void getPoints(UpdatePointsNotifier notifier) {
        notifier.getUpdatePoints("points", points);
    }

    public void awardPoints(int amount, UpdatePointsNotifier notifier) {
        points += amount;
        getPoints(notifier);
    }

    public void spendPoints(int amount, UpdatePointsNotifier notifier) {
        if (amount > points) {
            notifier.getUpdatePointsFailed("not enough points: " + points + " of " + amount);
            return;
        }
        points -= amount;
        getPoints(notifier);
    }
}
