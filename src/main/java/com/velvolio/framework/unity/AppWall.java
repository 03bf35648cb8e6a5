/*
 * Lists the ad SDK's ads in a ListView built in code, one "name\ntext" row per ad, and opens
 * AppDetail for the ad at the tapped position.
 */
package com.velvolio.framework.unity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.waps.AdInfo;
import cn.waps.AppConnect;

/**
 * 所有推荐应用: the SDK's ads, name and text, a row each. A tap shows that ad with AppDetail.
 */
public class AppWall extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rows are added in list order, so a row's position is also that ad's index in this final
		// list, which the click listener reuses.
		final List<AdInfo> adInfoList = AppConnect.getInstance(this).getAdInfoList();
		List<String> rows = new ArrayList<String>();
		for (AdInfo adInfo : adInfoList) {
			rows.add(adInfo.getAdName() + "\n" + adInfo.getAdText());
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping row 0 passes the first AdInfo, whose detail dialog then offers Download.
				AppDetail.getInstance().showAdDetail(AppWall.this, adInfoList.get(position));
			}

		});
		setContentView(listView);
	}
}
