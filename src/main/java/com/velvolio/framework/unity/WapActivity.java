/*
 * Extends the Unity player activity with public methods that start ads, offer lists, feedback and
 * point operations through the AppConnect singleton, using the context stored in onCreate.
 * onCreate reads two string resources and initialises AppConnect with them, the other methods call
 * getInstance with only the context, and onDestroy closes it. Most methods post their work with
 * runOnUiThread, so a caller on any thread gets its view work run on the UI thread. The mini and
 * banner layouts are built once, cached in fields, and attached or detached as overlays. Point
 * results come back through the UpdatePointsNotifier callbacks, which forward them to Unity as
 * messages.
 */
package com.velvolio.framework.unity;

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
import com.unity3d.player.UnityPlayerActivity;

public class WapActivity extends UnityPlayerActivity implements UpdatePointsNotifier {
	/**
	 * Set in onCreate and null before it, so any method called earlier hands a null context to
	 * AppConnect.
	 */
	private Context mContext;
	/**
	 * Created together with miniLayout on the first showMiniAd and kept, so the same top-gravity
	 * params can re-attach the view after removeMiniAd.
	 */
	private FrameLayout.LayoutParams lp;
	private LinearLayout miniLayout;
	/**
	 * Created with bannerLayout on the first showBannerAd and kept for re-attaching it with bottom
	 * gravity.
	 */
	private FrameLayout.LayoutParams bp;
	private LinearLayout bannerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		//若在这里进行初始化appId及pid,需要在R文件中添加appid与pid的string
		String appid = getResources().getString(R.string.appid);
		String apppid = getResources().getString(R.string.apppid);
		// Both ids come from string resources, so R must define appid and apppid or getString
		// throws Resources.NotFoundException here.
		init(appid, apppid);
	}
	
	/** 初始化WAPS
	 * @param appid
	 * @param apppid
	 */
	public void init(String appid, String apppid) {
		Log.i("WAPS", "init");
		// Only this overload passes both ids; the no-argument init and every later call pass just
		// the context.
		AppConnect.getInstance(appid, apppid, mContext);
	}
	
	/** 初始化WAPS
	 * 
	 */
	public void init() {
		Log.i("WAPS", "init");
		AppConnect.getInstance(mContext);
	}
	
	/** 关闭WAPS
	 * 
	 */
	public void close() {
		Log.i("WAPS", "close");
		// Called from onDestroy, so the app normally does not need to call it itself.
		AppConnect.getInstance(mContext).close();
	}
	
	/** 初始化插屏
	 * 
	 */
	public void initPopAd() {
		Log.i("WAPS", "initPopAd");
		AppConnect.getInstance(mContext).initPopAd(mContext);
	}
	
	/** 获取广告信息
	 * 
	 */
	public void initAdInfo() {
		Log.i("WAPS", "initAdInfo");
		AppConnect.getInstance(mContext).initAdInfo();
	}
	
	/** 初始化WAPS联盟功能
	 * 
	 */
	public void initFunAd() {
		Log.i("WAPS", "initFunAd");
		AppConnect.getInstance(mContext).initFunAd(mContext);
	}
	
	/** 显示MINI广告
	 * 
	 */
	public void showMiniAd() {
		Log.i("WAPS", "showMiniAd");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The layout and its ad are built only on the first call; later calls go
					// straight to the attach check.
					if (miniLayout == null) {
						AppConnect.getInstance(mContext).setAdBackColor(Color.BLACK);
						miniLayout = new LinearLayout(mContext);
						miniLayout.setLayoutParams(new ViewGroup.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT));
						miniLayout.setGravity(Gravity.CENTER_HORIZONTAL);
						AppConnect.getInstance(mContext).showMiniAd(mContext,
								miniLayout, 10); // 显示广告条

						lp = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.TOP;
					}
					// getParent is null both on first show and after removeMiniAd detached the
					// view, so repeated calls attach it at most once.
					if (miniLayout.getParent() == null) {
						addContentView(miniLayout, lp);
					}
				} catch (Exception e) {
					Log.e("WapPlugin", e.getMessage());
				}
			}
			
		});
		
	}
	
	/** 移除MINI广告
	 * 
	 */
	public void removeMiniAd() {
		Log.i("WAPS", "removeMiniAd");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Removing only when a parent exists makes a remove without a prior show, or a
					// second remove, do nothing.
					if (miniLayout.getParent() != null) {
						((FrameLayout)miniLayout.getParent()).removeView(miniLayout);
					}
				} catch (Exception e) {
					Log.e("WapPlugin", e.getMessage());
				}
				
			}
			
		});
	}
	
	/** 显示BANNER广告
	 * 
	 */
	@SuppressWarnings("static-access")
	public void showBannerAd() {
		Log.i("WAPS", "showBannerAd");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// As with the mini ad, the banner view is created once and the cached instance
					// is reused.
					if (bannerLayout == null) {
						bannerLayout = new LinearLayout(mContext);
						bannerLayout.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT));
						bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
						AppConnect.getInstance(mContext).showBannerAd(mContext, bannerLayout); // 显示Banner广告栏

						bp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						bp.gravity = Gravity.BOTTOM;
					}
					// Guards against adding the same view twice, which would throw because a view
					// can have only one parent.
					if (bannerLayout.getParent() == null) {
						addContentView(bannerLayout, bp);
					}
				} catch (Exception e) {
					Log.e("WapPlugin", e.getMessage());
				}
				
			}
			
		});
	}
	
	/** 移除BANNER广告
	 * 
	 */
	public void removeBannerAd() {
		Log.i("WAPS", "removeBannerAd");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Like removeMiniAd, this detaches the banner view but keeps it, so
					// showBannerAd can add it again.
					if (bannerLayout.getParent() != null) {
						((FrameLayout)bannerLayout.getParent()).removeView(bannerLayout);
					}
				} catch (Exception e) {
					
				}
			}
			
		});
	}
	
	/** 显示推荐列表
	 * 
	 */
	public void showOffers() {
		Log.i("WAPS", "showOffers");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 显示全屏推荐应用列表
				AppConnect.getInstance(mContext).showOffers(mContext);
			}
			
		});
	}
	
	/**插屏广告
	 * 
	 */
	public void showPopAd() {
		Log.i("WAPS", "showPopAd");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The pop ad is shown only when hasPopAd reports one available; otherwise the call
				// has no visible effect.
				boolean hasPopAd = AppConnect.getInstance(mContext).hasPopAd(mContext);
				if (hasPopAd) {
					//在可设置的时间间隔内展示插屏广告
					AppConnect.getInstance(mContext).showPopAd(mContext);
				}
			}
			
		});
	}
	
	/** 显示软件推荐列表
	 * 
	 */
	public void showAppOffers() {
		Log.i("WAPS", "showAppOffers");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				//显示软件推荐列表
				AppConnect.getInstance(mContext).showAppOffers(mContext);
			}
			
		});
	}
	
	/** 显示游戏推荐列表
	 * 
	 */
	public void showGameOffers() {
		Log.i("WAPS", "showGameOffers");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				//显示游戏推荐列表
				AppConnect.getInstance(mContext).showGameOffers(mContext);
			}
			
		});
	}
	
	/** 显示所有推荐列表
	 * 
	 */
	public void showAppWall() {
		Log.i("WAPS", "showAppWall");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// mContext is this activity, so the AppWall activity starts in the current task
				// without a new-task flag.
				Intent i = new Intent(mContext, AppWall.class);
				mContext.startActivity(i);
			}
			
		});
	}
	
	/** 获取广告信息并显示详情
	 * 
	 */
	public void showAdDetail() {
		Log.i("WAPS", "showAdDetail");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The AdInfo is read when the runnable runs and is passed as-is to AppDetail.
				AdInfo adInfo = AppConnect.getInstance(mContext).getAdInfo();
				AppDetail.getInstance().showAdDetail(mContext, adInfo);
			}
			
		});
	}
	
	/** 领取积分
	 * 
	 */
	public void awardPoints(final int awardPoint) {
		Log.i("WAPS", "awardPoints");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 增加奖励积分
				AppConnect.getInstance(mContext).awardPoints(awardPoint, WapActivity.this);
			}
			
		});
	}
	
	/** 消费积分
	 * 
	 */
	public void spendPoints(final int spendPoint) {
		Log.i("WAPS", "spendPoints");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 消费积分
				AppConnect.getInstance(mContext).spendPoints(spendPoint, WapActivity.this);
			}
			
		});
	}
	
	/**
	 * 更多应用
	 */
	public void showMore() {
		Log.i("WAPS", "showMore");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AppConnect.getInstance(mContext).showMore(mContext);// 显示更多按钮界面	
			}
			
		});
	}
	
	/** 更多应用
	 * @param appId
	 */
	public void showMore(final String appId) {
		Log.i("WAPS", "showMore("+appId+")");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AppConnect.getInstance(mContext).showMore(mContext, appId);
			}
			
		});
	}
	
	/** 浏览器下载
	 * @param url 地址
	 */
	public void showBrowser(final String url) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 浏览器下载
				AppConnect.getInstance(mContext).showBrowser(mContext, url);
			}
			
		});
	}
	
	/** 意见反馈
	 * 
	 */
	public void showFeedback() {
		Log.i("WAPS", "showFeedback");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 意见反馈
				AppConnect.getInstance(mContext).showFeedback();//显示意见反馈
			}
			
		});
	}
	
	/** 显示退屏广告
	 * 
	 */
	public void showQuitAd() {
		Log.i("WAPS", "showQuitAd");
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// QuitPopAd is handed the activity context to show its view on.
				QuitPopAd.getInstance().show(mContext);
			}
			
		});
	}
	
	//卸载通知
	public void initUninstallAd() {
		// Unlike most methods, this one and the two below run on the calling thread rather than
		// being posted.
		AppConnect.getInstance(mContext).initUninstallAd(mContext);
	}
	//获取服务器配置参数
	public String getConfigOnLine() {
		// Looks up the showAd key with the literal string "defaultValue" as fallback and returns
		// the result unchanged.
		String showAd = AppConnect.getInstance(mContext).getConfig("showAd", "defaultValue");
		return showAd;
	}
	
	//获得积分
	public void getPoints() {
		// The answer comes later through getUpdatePoints or getUpdatePointsFailed, not as a return
		// value.
		AppConnect.getInstance(mContext).getPoints(this);
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Only the total is forwarded, as a decimal string, to updatePoints on the Unity object
		// WapManager; the currency name is dropped.
		UnityPlayer.UnitySendMessage("WapManager", "updatePoints", String.valueOf(pointTotal));

	}

	@Override
	public void getUpdatePointsFailed(String error)
	{
		// The error text is passed to Unity unchanged.
		UnityPlayer.UnitySendMessage("WapManager", "updatePointsFailed", error);
	}
	
	@Override
	protected void onDestroy() {
		// AppConnect is closed before super.onDestroy so the shutdown runs while the activity is
		// still valid.
		close();
		super.onDestroy();
	}
}
