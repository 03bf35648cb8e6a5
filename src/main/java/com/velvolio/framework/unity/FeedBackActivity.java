/*
 * Shows the AppConnect feedback screen as soon as the activity is created, and finishes the
 * activity when that screen's close listener fires, so the activity lasts only as long as the
 * feedback view.
 */
package com.velvolio.framework.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import cn.waps.AppConnect;
import cn.waps.AppListener;

public class FeedBackActivity extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The title bar is dropped before super.onCreate, because window features must be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		showFeedBack();
	}

	/**
	 * 透明意见反馈界面
	 */
	public void showFeedBack() {
		//显示意见反馈界面
		AppConnect.getInstance(this).showFeedback(this);
		
		AppConnect.getInstance(this).setFeedbackCloseListener(new AppListener() {
			
			@Override
			public void onOffersClose() {
				super.onOffersClose();
				finish();
			}
		});
	}
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
