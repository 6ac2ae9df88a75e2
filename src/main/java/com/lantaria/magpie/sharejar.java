/*
 * Forwards a share request to LetvShareingActivity. It copies the text array and the image and
 * video Uris from its own intent, tags the new intent with from set to sharejar, and finishes at
 * once. islogin is set to true just before it is tested, so the forward always happens.
 */
package com.lantaria.magpie;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lantaria.magpie.share.LetvShareingActivity;
import com.umeng.analytics.MobclickAgent;

public class sharejar extends Activity {
	Uri imgpath, videopath;
	String[] getjarshare;
	Boolean islogin;
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		islogin = true;
		if (islogin) {
			Intent intent = new Intent();
			intent.setClass(this, LetvShareingActivity.class);
			intent.putExtra("from", "sharejar");
			// 如果是分享文字，接收String的list
			getjarshare = getIntent().getStringArrayExtra("sharehomeshare");
			// 分享图片路径
			imgpath = getIntent().getParcelableExtra("sharehomeimgpath");
			// 分享视频的路径
			videopath = getIntent().getParcelableExtra("sharehomevideopath");
			// 放入分享Activity进行接受发送
			intent.putExtra("sharehomeshare", getjarshare);
			// Extras absent from the incoming intent are read as null and passed on as null.
			intent.putExtra("sharehomeimgpath", imgpath);
			intent.putExtra("sharehomevideopath", videopath);
			startActivity(intent);
			// Finishing right after the start takes this screen off the back stack, so pressing
			// back on the share screen skips it.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}
}
