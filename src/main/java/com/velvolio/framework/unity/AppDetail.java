package com.velvolio.framework.unity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.waps.AdInfo;
import cn.waps.AppConnect;

/**
 * 广告详情: one ad's name and text, with a button that hands the ad to the SDK to download.
 */
public class AppDetail {
	private static AppDetail instance;

	public static AppDetail getInstance() {
		if (instance == null) {
			instance = new AppDetail();
		}
		return instance;
	}

	public void showAdDetail(final Context context, final AdInfo adInfo) {
		// The SDK has no ad to give while it has loaded none.
		if (adInfo == null) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(adInfo.getAdName())
				.setMessage(adInfo.getAdText())
				.setPositiveButton("Download", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppConnect.getInstance(context).downloadAd(context, adInfo.getAdId());
					}

				})
				.setNegativeButton("Close", null)
				.show();
	}
}
