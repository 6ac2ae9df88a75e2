/*
 * Settings screen with two lists, each built from three fixed item/content rows and bound to
 * R.layout.item through a SimpleAdapter keyed by "item" and "content". Tapping row 0 or 1 of
 * either list opens another SetupActivity, and row 2 opens MemberActivity. Umeng MobclickAgent is
 * told of each resume and pause while isAnalyze is true.
 */
package com.lantaria.magpie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SetupActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup);

		ListView setupListView1 = (ListView) findViewById(R.id.setupLV1);

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		HashMap<String, String> map3 = new HashMap<String, String>();

		map1.put("item", "共享圈名稱");
		map1.put("content", "oooo");
		map2.put("item", "共享碼");
		map2.put("content", "OOOO");
		map3.put("item", "成員");
		map3.put("content", "3人");

		list.add(map1);
		list.add(map2);
		list.add(map3);

		// The from-keys and to-ids pair by position: "item" fills R.id.item and "content" fills
		// R.id.content.
		SimpleAdapter listAdapter = new SimpleAdapter(
				this,
				list,
				R.layout.item,
				new String[] { "item", "content" },
				new int[] { R.id.item, R.id.content });

		setupListView1.setAdapter(listAdapter);
		setupListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent tIntent = new Intent();
				// arg2 is the tapped row's position, matching the order in which map1, map2 and
				// map3 were added to list.
				switch (arg2) {
				case 0:
					tIntent.setClass(SetupActivity.this, SetupActivity.class);
					break;
				case 1:
					tIntent.setClass(SetupActivity.this, SetupActivity.class);
					break;
				case 2:
					tIntent.setClass(SetupActivity.this, MemberActivity.class);
					break;
				default:
					break;
				}
				// With exactly three rows the default branch is not reached, so a target class is
				// always set before starting.
				startActivity(tIntent);
			}
		});

		ListView setupListView2 = (ListView) findViewById(R.id.setupLV2);
		ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> s2_map1 = new HashMap<String, String>();
		HashMap<String, String> s2_map2 = new HashMap<String, String>();
		HashMap<String, String> s2_map3 = new HashMap<String, String>();

		s2_map1.put("item", "共享圈名稱");
		s2_map1.put("content", "oooo");
		s2_map2.put("item", "共享碼");
		s2_map2.put("content", "XXXX");
		s2_map3.put("item", "成員");
		s2_map3.put("content", "3人");

		list2.add(s2_map1);
		list2.add(s2_map2);
		list2.add(s2_map3);

		SimpleAdapter listAdapter2 = new SimpleAdapter(
				this,
				list2,
				R.layout.item,
				new String[] { "item", "content" },
				new int[] { R.id.item, R.id.content });

		// Mirrors the first list; only the content of the middle row differs.
		setupListView2.setAdapter(listAdapter2);
		setupListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent tIntent = new Intent();
				switch (arg2) {
				case 0:
					tIntent.setClass(SetupActivity.this, SetupActivity.class);
					break;
				case 1:
					tIntent.setClass(SetupActivity.this, SetupActivity.class);
					break;
				case 2:
					tIntent.setClass(SetupActivity.this, MemberActivity.class);
					break;
				default:
					break;
				}
				startActivity(tIntent);
			}
		});
	}

	/**
	 * Both lifecycle hooks check this same flag, so the onResume and onPause reports to
	 * MobclickAgent stay paired.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

}
