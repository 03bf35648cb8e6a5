/*
 * Singleton that shows a "Quit?" dialog. Quit casts the context to Activity and finishes it, so
 * show needs an Activity context; Cancel has no listener and only dismisses.
 */
package com.velvolio.framework.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.waps.AdInfo;
import cn.waps.AppConnect;

/**
 * 退屏广告: asks whether to quit, with the SDK's ad. Quitting finishes the activity; cancelling closes the dialog.
 */
public class QuitPopAd {
	private static QuitPopAd instance;

	public static QuitPopAd getInstance() {
		if (instance == null) {
			instance = new QuitPopAd();
		}
		return instance;
	}

	public void show(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Quit?");
		// When the SDK has no ad, this is null and the dialog keeps only its title.
		AdInfo adInfo = AppConnect.getInstance(context).getAdInfo();
		if (adInfo != null) {
			builder.setMessage(adInfo.getAdName() + "\n" + adInfo.getAdText());
		}
		builder.setPositiveButton("Quit", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
			}

		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
}
