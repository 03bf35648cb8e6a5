/*
 * Robolectric tests that drive WapActivity and WapPlugin side by side on the activity Android
 * started. setUp resets AppConnect's singleton, points, ads and config and WapPlugin's singleton,
 * adds one ad, starts the activity, then calls WapPlugin.onCreate(null) and takes its instance.
 * Most tests call a feature through both the activity and the plug-in. They check the effects on
 * the same activity: ad bars read from the content view by gravity, toasts, started intents,
 * dialogs and lines logged under "Unity" and "AppConnect".
 */
package com.velvolio.framework.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.waps.AdInfo;
import cn.waps.AppConnect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** WapActivity and WapPlugin as Unity calls them: both run on the WapActivity that Android started. */
@RunWith(RobolectricTestRunner.class)
public class WapTest {
	private ActivityController<WapActivity> controller;
	private WapActivity activity;
	private WapPlugin plugin;

	@Before
	public void setUp() throws Exception {
		// Static fields outlive a test; nulling instance makes the activity's start connect anew
		// and log "connected".
		StaticState.set(AppConnect.class, "instance", null);
		StaticState.set(AppConnect.class, "points", 0);
		StaticState.clear(AppConnect.class, "ads");
		StaticState.clear(AppConnect.class, "config");
		StaticState.set(WapPlugin.class, "_instance", null);
		// With a single ad, AppConnect's rotation hands out the same ad every time.
		AppConnect.addAd(new AdInfo("ad-1", "Star Run", "Run through the stars"));
		controller = Robolectric.buildActivity(WapActivity.class).setup();
		activity = controller.get();
		WapPlugin.onCreate(null);
		plugin = WapPlugin.instance();
	}

	private static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** The ad views in the content at that gravity, each the text it shows. */
	private List<String> adBars(int gravity) {
		List<String> texts = new ArrayList<String>();
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			// Each ad container is a child of the content frame, and its gravity separates top
			// bars from bottom bars; its first child is the TextView that AppConnect adds.
			if (((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == gravity) {
				texts.add(((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString());
			}
		}
		return texts;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void startAndStopOpenAndCloseTheAdSdk() {
		// Starting the activity is expected to connect with the default id and channel.
		assertTrue(logs("AppConnect").contains("connected: app your-app-id, channel default"));
		assertTrue(AppConnect.getInstance(activity).hasPopAd(activity));
		activity.initAdInfo();
		activity.initFunAd();
		assertTrue(logs("AppConnect").containsAll(Arrays.asList("initAdInfo", "initFunAd")));

		WapPlugin.onDestroy();
		// After WapPlugin.onDestroy, init with other ids logs a new connection, whose pop ad is
		// not ready until initPopAd.
		activity.init("other-app", "other-channel");
		assertTrue(logs("AppConnect").contains("connected: app other-app, channel other-channel"));
		assertFalse(AppConnect.getInstance(activity).hasPopAd(activity));
		activity.initPopAd();
		assertTrue(AppConnect.getInstance(activity).hasPopAd(activity));
		activity.close();
		controller.destroy();
		// Three closes are expected across WapPlugin.onDestroy, activity.close and the activity's
		// destroy.
		assertEquals(3, Collections.frequency(logs("AppConnect"), "closed"));
	}

	@Test
	public void miniAdShowsOnceAtTheTopAndIsRemoved() {
		activity.showMiniAd();
		activity.showMiniAd();
		plugin.showMiniAd();
		// Repeated showMiniAd from the activity adds no second bar, while the plug-in adds its
		// own, giving two top bars.
		assertEquals(2, adBars(Gravity.TOP).size());
		assertEquals("Run through the stars", adBars(Gravity.TOP).get(0));
		activity.removeMiniAd();
		plugin.removeMiniAd();
		// Each side's remove takes away its own bar.
		assertTrue(adBars(Gravity.TOP).isEmpty());
	}

	@Test
	public void bannerShowsAtTheBottomAndRemovingBeforeShowingDoesNothing() {
		// Removing before anything is shown must neither throw nor change the content.
		activity.removeBannerAd();
		plugin.removeBannerAd();
		activity.showBannerAd();
		plugin.showBannerAd();
		plugin.showBannerAd();
		assertEquals(2, adBars(Gravity.BOTTOM).size());
		activity.removeBannerAd();
		plugin.removeBannerAd();
		assertTrue(adBars(Gravity.BOTTOM).isEmpty());
	}

	@Test
	public void theNetworksScreensShowForBothPlugins() {
		activity.showOffers();
		assertEquals("Offers", ShadowToast.getTextOfLatestToast());
		plugin.showAppOffers();
		assertEquals("App offers", ShadowToast.getTextOfLatestToast());
		activity.showGameOffers();
		assertEquals("Game offers", ShadowToast.getTextOfLatestToast());
		plugin.showMore();
		assertEquals("More apps", ShadowToast.getTextOfLatestToast());
		activity.showMore("app-7");
		assertEquals("More apps: app-7", ShadowToast.getTextOfLatestToast());
		plugin.showFeedback();
		assertEquals("Feedback", ShadowToast.getTextOfLatestToast());
		// Six calls give six toasts, one each.
		assertEquals(6, ShadowToast.shownToastCount());
	}

	@Test
	public void popAdShowsOnlyWhenOneIsReady() {
		plugin.showPopAd();
		assertEquals("Pop ad", ShadowToast.getTextOfLatestToast());

		// close and a plain init give a new instance whose pop ad was never initialised, so
		// neither show call toasts and the count stays at 1.
		activity.close();
		activity.init();
		activity.showPopAd();
		plugin.showPopAd();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void appWallListsTheAdsAndATapShowsTheAdDetail() {
		plugin.showAppWall();
		activity.showAppWall();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppWall.class.getName(), started.getComponent().getClassName());
		// Both the plug-in and the activity start AppWall, so two intents are queued.
		assertEquals(AppWall.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		AppWall wall = Robolectric.buildActivity(AppWall.class, started).setup().get();
		ListView list = (ListView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Star Run\nRun through the stars", list.getAdapter().getItem(0));
		// Tapping row 0 opens AppDetail's dialog. Its Download button reaches downloadAd, whose
		// toast names the ad id.
		list.performItemClick(null, 0, 0);
		AlertDialog detail = latestDialog();
		assertEquals("Run through the stars", shadowOf(detail).getMessage());
		detail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Downloading ad-1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adDetailShowsTheSdksAd() {
		activity.showAdDetail();
		Dialog first = latestDialog();
		plugin.showAdDetail();
		// The second detail dialog does not close the first.
		assertTrue(first.isShowing());
		assertTrue(latestDialog().isShowing());
		assertEquals("Star Run", shadowOf(latestDialog()).getTitle());
	}

	@Test
	public void pointsAreAwardedSpentAndReported() {
		activity.awardPoints(100);
		plugin.spendPoints(30);
		activity.getPoints();
		plugin.getPoints();
		plugin.awardPoints(5);
		activity.spendPoints(500);
		// Traced: 0+100=100, 100-30=70, two reads of 70, 70+5=75. Spending 500 exceeds 75, so it
		// fails with that text and the balance stays 75.
		assertEquals(Arrays.asList("WapManager.updatePoints(100)", "WapManager.updatePoints(70)",
				"WapManager.updatePoints(70)", "WapManager.updatePoints(70)", "WapManager.updatePoints(75)",
				"WapManager.updatePointsFailed(not enough points: 75 of 500)"), logs("Unity"));
	}

	@Test
	public void showBrowserOpensTheUrl() {
		activity.showBrowser("https://example.org/a");
		plugin.showBrowser("https://example.org/b");
		// getNextStartedActivity returns the most recent start first, so the plug-in's /b comes
		// out before the activity's /a.
		assertEquals("https://example.org/b", shadowOf(activity).getNextStartedActivity().getDataString());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/a", view.getDataString());
	}

	@Test
	public void quitAdQuitsOrCancels() {
		plugin.showQuitAd();
		// Cancel only dismisses; the activity keeps running until Quit.
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		activity.showQuitAd();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void uninstallAdIsArmedAndOnlineConfigFallsBack() {
		activity.initUninstallAd();
		plugin.initUninstallAd();
		assertEquals(2, Collections.frequency(logs("AppConnect"), "initUninstallAd"));

		// With no online config, the default is returned. After setConfig("showAd", "true"), both
		// sides return "true", so both read that key.
		assertEquals("defaultValue", plugin.getConfigOnLine());
		AppConnect.setConfig("showAd", "true");
		assertEquals("true", activity.getConfigOnLine());
		assertEquals("true", plugin.getConfigOnLine());
	}

	@Test
	public void feedBackActivityFinishesWhenItsFeedbackCloses() {
		// Starting FeedBackActivity shows the feedback dialog. Cancel dismisses it, and the
		// dismissal reaches the close listener, which finishes the activity.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		AlertDialog dialog = latestDialog();
		assertNotNull(dialog);
		assertFalse(feedback.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(feedback.isFinishing());
	}
}
