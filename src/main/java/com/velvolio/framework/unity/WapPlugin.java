/*
 * Connects a Unity game to the WAPS ad SDK (AppConnect) on Android: Unity calls the static
 * onCreate and onDestroy around the activity's life, and calls the shared instance to show or
 * remove ads, open offer walls and change points. onCreate must run first, because it stores
 * UnityPlayer.currentActivity in the static mContext that nearly every method casts to Activity
 * and hands to AppConnect. Most calls move onto the UI thread with runOnUiThread because they
 * build views or open screens. Points results come back through the UpdatePointsNotifier
 * callbacks, which forward them to a Unity object named "WapManager" with UnitySendMessage.
 */
package com.velvolio.framework.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.waps.AdInfo;
import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.unity3d.player.UnityPlayer;

public class WapPlugin implements UpdatePointsNotifier {

	/**
	 * Set only by onCreate and null until then, so any show, remove or points call made earlier
	 * throws a NullPointerException on the Activity cast.
	 */
	private static Context mContext;
	/**
	 * Created on the first call to instance() and then kept in this static field.
	 */
	private static WapPlugin _instance;
	/**
	 * Built once by showMiniAd and reused, so later shows only reattach the same view instead of
	 * loading a new ad.
	 */
	private LinearLayout miniLayout;
	private FrameLayout.LayoutParams lp;
	/**
	 * Same pattern as miniLayout, but built by showBannerAd and anchored to the bottom.
	 */
	private LinearLayout bannerLayout;
	private FrameLayout.LayoutParams bp;

	public static WapPlugin instance() {
		if (_instance == null) {
			_instance = new WapPlugin();
		}
		return _instance;
	}

	/**
	 * Calls initForOtherChannel before initPopAd because initPopAd uses the AppConnect instance
	 * that initForOtherChannel sets up with the app ids.
	 */
	public static void onCreate(Bundle savedInstanceState) {
		mContext = UnityPlayer.currentActivity;
		initForOtherChannel();
		initPopAd();
	}

	public static void onDestroy() {
		close();
	}

	// 其它渠道初始化接口
	private static void initForOtherChannel() {
		Log.i("WAPS", "initForOtherChannel");
		// The ids are looked up by resource name in the app's string resources; if a name is
		// missing, getIdentifier returns 0 and getString(0) throws Resources.NotFoundException.
		String appid = mContext.getResources().getString(mContext.getResources()
				.getIdentifier("app_id", "string", mContext.getPackageName()));
		String apppid = mContext.getResources()
				.getString(mContext.getResources().getIdentifier("app_pid", "string", mContext.getPackageName()));
		// Passes the ids on this first call only; every later call in this class uses the
		// one-argument getInstance(mContext).
		AppConnect.getInstance(appid, apppid, mContext);
	}

	// 合作渠道初始化接口
	private static void initForCoopChannel() {
		Log.i("WAPS", "init");
		AppConnect.getInstance(mContext);
	}

	// 退出调用close方法
	private static void close() {
		Log.i("WAPS", "close");
		// Reached through onDestroy when the Unity activity is destroyed.
		AppConnect.getInstance(mContext).close();
	}

	/******************* 弹窗广告调用 *******************/
	// 初始化弹窗广告调用接口
	private static void initPopAd() {
		Log.i("WAPS", "initPopAd");
		AppConnect.getInstance(mContext).initPopAd(mContext);
	}

	// 初始化插屏
	private static void initAdInfo() {
		Log.i("WAPS", "initAdInfo");
		AppConnect.getInstance(mContext).initAdInfo();
	}

	private static void initFunAd() {
		Log.i("WAPS", "initFunAd");
		AppConnect.getInstance(mContext).initFunAd(mContext);
	}

	// 默认显示广告
	public void showMiniAd() {
		Log.i("WAPS", "showMiniAd");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				try {
					// This branch runs only on the first show; later calls skip it and reuse the
					// existing view and layout params.
					if (null == miniLayout) {
						// 设置背景色
						AppConnect.getInstance(mContext).setAdBackColor(Color.BLACK);
						miniLayout = new LinearLayout(mContext);
						miniLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						miniLayout.setGravity(Gravity.CENTER_HORIZONTAL); // 设置位于父控件的中央
						AppConnect.getInstance(mContext).showMiniAd(mContext, miniLayout, 10); // 广告条接口调用
						lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// TOP here and BOTTOM for the banner, so both ads can be on screen at once
						// without overlapping.
						lp.gravity = Gravity.TOP;
					}
					// 广告条是否已经存在父视图，如已经在窗口中，禁止重新添加
					if (miniLayout.getParent() == null)
						((Activity) mContext).addContentView(miniLayout, lp);
				} catch (Exception e) {
					Log.e("WapPlugin", e.getMessage());
				}

			}
		});
	}

	public void removeMiniAd() {
		Log.i("WAPS", "removeMiniAd");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				try {
					// If showMiniAd has not run, miniLayout is null and nothing happens; otherwise
					// the parent is the content FrameLayout that addContentView attached it to.
					if (miniLayout != null && miniLayout.getParent() != null)
						((FrameLayout) (miniLayout.getParent())).removeView(miniLayout);
				} catch (Exception e) {
					Log.e("WapPlugin", e.getMessage());
				}

			}
		});
	}

	public void showBannerAd() {
		Log.i("WAPS", "showBannerAd");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (null == bannerLayout) {
						bannerLayout = new LinearLayout(mContext);
						bannerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL); // 设置位于父控件的中央
						AppConnect.getInstance(mContext).showBannerAd(mContext, bannerLayout); // 广告条接口调用
						bp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						bp.gravity = Gravity.BOTTOM;
					}
					// 广告条是否已经存在父视图，如已经在窗口中，禁止重新添加
					if (bannerLayout.getParent() == null)
						((Activity) mContext).addContentView(bannerLayout, bp);
				} catch (Exception e) {
					Log.e("WapPlugin", e.getMessage());
				}
			}
		});
	}

	public void removeBannerAd() {
		Log.i("WAPS", "removeBannerAd");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Before the first showBannerAd, bannerLayout is null, and the exception this
					// raises is swallowed, so the call does nothing.
					if (bannerLayout.getParent() != null)
						((FrameLayout) (bannerLayout.getParent())).removeView(bannerLayout);
				} catch (Exception ignored) {
				}
			}
		});
	}

	// 默认显示广告
	public void showOffers() {
		Log.i("WAPS", "showOffers");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AppConnect.getInstance(mContext).showOffers(mContext);
			}
		});
	}

	// 插屏广告调用
	public void showPopAd() {
		Log.i("WAPS", "showPopAd");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				// The pop ad is shown only when the SDK says one is ready; readiness depends on
				// initPopAd having run in onCreate.
				boolean hasPopAd = AppConnect.getInstance(mContext).hasPopAd(mContext);
				if (hasPopAd) {
					AppConnect.getInstance(mContext).showPopAd(mContext); // 展示弹窗广告
				}
			}
		});
	}

	// 应用广告墙
	public void showAppOffers() {
		Log.i("WAPS", "showAppOffers");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AppConnect.getInstance(mContext).showAppOffers(mContext);
			}
		});
	}

	// 游戏广告墙
	public void showGameOffers() {
		Log.i("WAPS", "showGameOffers");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AppConnect.getInstance(mContext).showGameOffers(mContext);
			}
		});
	}

	// 应用推荐
	public void showAppWall() {
		Log.i("WAPS", "showAppWall");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				// mContext is the Unity Activity, so the AppWall screen opens in the same task
				// without extra intent flags.
				Intent i = new Intent(mContext, AppWall.class);
				mContext.startActivity(i);
			}
		});
	}

	// 显示插屏
	public void showAdDetail() {
		Log.i("WAPS", "showAdDetail");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				// The SDK's current ad info is passed to AppDetail, which shows it as an
				// interstitial.
				AdInfo adInfo = AppConnect.getInstance(mContext).getAdInfo();
				AppDetail.getInstance().showAdDetail(mContext, adInfo);
			}
		});
	}

	// 奖励积分
	public void awardPoints(final int awardPoint) {
		Log.i("WAPS", "awardPoints");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				// The new total arrives later and asynchronously through getUpdatePoints or
				// getUpdatePointsFailed on this same object.
				AppConnect.getInstance(mContext).awardPoints(awardPoint, WapPlugin.this);
			}
		});
	}

	// 花费积分
	public void spendPoints(final int spendPoint) {
		Log.i("WAPS", "spendPoints");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AppConnect.getInstance(mContext).spendPoints(spendPoint, WapPlugin.this);
			}
		});
	}

	// 推荐墙
	public void showMore() {
		Log.i("WAPS", "showMore");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AppConnect.getInstance(mContext).showMore(mContext);
			}
		});
	}

	public void showMore(final String appId) {
		Log.i("WAPS", "showMore(" + appId + ")");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AppConnect.getInstance(mContext).showMore(mContext, appId);
			}
		});
	}

	// 展示浏览器
	public void showBrowser(final String url) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AppConnect.getInstance(mContext).showBrowser(mContext, url);
			}
		});
	}

	// 意见反馈
	public void showFeedback() {
		Log.i("WAPS", "showFeedback");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AppConnect.getInstance(mContext).showFeedback();
			}
		});
	}

	// 退出弹窗
	public void showQuitAd() {
		Log.i("WAPS", "showQuitAd");
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				QuitPopAd.getInstance().show(mContext);
			}
		});
	}

	// 初始化卸载插屏
	public void initUninstallAd() {
		// Unlike the show methods, this runs on the caller's thread.
		AppConnect.getInstance(mContext).initUninstallAd(mContext);
	}

	// 获取在线参数
	public String getConfigOnLine() {
		// Runs on the caller's thread and returns its value directly, unlike the other calls.
		String showAd = AppConnect.getInstance(mContext).getConfig("showAd", "defaultValue"); // defaultValue为默认返回值
		return showAd;
	}

	// 获取积分
	public void getPoints() {
		// No value is returned here; the total reaches Unity through getUpdatePoints.
		AppConnect.getInstance(mContext).getPoints(this);
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// UnitySendMessage only carries a string, so a total of 150 is sent as "150"; currencyName
		// is not forwarded.
		UnityPlayer.UnitySendMessage("WapManager", "updatePoints", pointTotal + "");
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		// The SDK's error text is passed to Unity unchanged.
		UnityPlayer.UnitySendMessage("WapManager", "updatePointsFailed", error);

	}
}
