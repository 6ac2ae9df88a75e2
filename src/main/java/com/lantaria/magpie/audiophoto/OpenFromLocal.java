/*
 * Takes the file the app was opened with, turns a file URI or scheme-less URI into a decoded
 * filesystem path, and forwards it to the player or the main screen. getDateFromLocal fills
 * audioPhotoUri and audioPhotoName, then goToLoginOrPlay reads them, so the two calls in onCreate
 * must keep that order. The path and the name after its last slash go out as the extras
 * "photopath" and "photoname", with "isComeFromLocal" set to true. The "haslogin" preference picks
 * AudioPhotoPlayActivity or MainActivity as the target. Any other URI scheme yields a null path,
 * and the activity just finishes.
 */
package com.lantaria.magpie.audiophoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lantaria.magpie.MainActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.manage.AudioPhotoPlayActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/********************************************************************************
 * 从本地打开文件
 * OpenFromLocal.java
 ********************************************************************************
 */
public class OpenFromLocal extends Activity
{
	//调试TAG
	private final String debugTag = "OpenFromLocal";
	//获取本地文件路径名
	private String audioPhotoUri = null;
	private String audioPhotoName = null;
	//注册支持
    private Boolean isAnalyze = true;  

	//life circle.
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must run first: goToLoginOrPlay only reads the fields filled here.
        getDateFromLocal();
        goToLoginOrPlay();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        if(isAnalyze) 
            MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        if(isAnalyze)
            MobclickAgent.onPause(this);
    }
	
	//得到从本地的数据
	private void getDateFromLocal()
	{
		Intent getDataIntent = getIntent();
		if(getIntent() != null)
		{
			Log.i(debugTag, "getDateFromLocal()===>>getDataIntent:" + getDataIntent.toString());
			Log.i(debugTag, "getDateFromLocal()===>>getDataIntent==action:" + getDataIntent.getAction());
			Log.i(debugTag, "getDateFromLocal()===>>getDataIntent===data:" + getDataIntent.getDataString());
			// getRealPath returns null for missing data and for any scheme other than "file",
			// which makes goToLoginOrPlay finish without forwarding.
			audioPhotoUri = getRealPath(getDataIntent.getData());
			
			//从图片路径中获取文件名
			if(audioPhotoUri != null)
			{
				// For "/mnt/sdcard/a/b.jpg" the last slash is at index 13, so the name is "b.jpg".
				// With no slash, -1 + 1 gives 0 and the whole string becomes the name.
				int temp = audioPhotoUri.lastIndexOf("/");
				audioPhotoName = audioPhotoUri.substring(temp + 1);
			}
			Log.i(debugTag, "getDateFromLocal()===>>getRealPath:" + audioPhotoUri);
			Log.i(debugTag, "getDateFromLocal()===>>audioPhotoName:" + audioPhotoName);
		}
	}
	
	//当前登录状态判断是否跳转
	private void goToLoginOrPlay()
	{
		//如果出错结束当前省App
		if(audioPhotoUri == null)
		{
			// With no readable path there is nothing to forward, so the activity closes without
			// starting anything.
			finish();
		}
		else
		{
			Intent playIntent = new Intent();
			
			//加入文件路径
			playIntent.putExtra("isComeFromLocal", true);
			playIntent.putExtra("photopath", audioPhotoUri);
			playIntent.putExtra("photoname", audioPhotoName);
			
			//要加入监测是否已经登录了
			Boolean isCurrenLogin = MgPreference.getBooleanPreference("haslogin", false,
				this);
			Log.i(debugTag, "goToLoginOrPlay()===>>isCurrenLogin:" + isCurrenLogin.toString());
			// A stored login goes straight to playback. Otherwise MainActivity receives the same
			// extras.
			if(isCurrenLogin == true)
				playIntent.setClass(this, AudioPhotoPlayActivity.class);
			else
				playIntent.setClass(this, MainActivity.class);
			startActivity(playIntent);
			//转完结束掉本App
			finish();
		}
	}
	
	//从URI中得到文件路径的方法（以下是代码）
	private String getRealPath(Uri fileUrl)
	{
		  String fileName = null;
		  Uri filePathUri  = fileUrl;
		  Log.e(debugTag, "getRealPath:fileUrl=" + fileUrl);
		  if (fileUrl != null)
		  {
		    String mScheme = fileUrl.getScheme();
		    if (mScheme == null) {
		      // A URI without a scheme is taken as a plain path, as is.
		      fileName = filePathUri.toString();
		    }
		    else if (fileUrl.getScheme().compareTo("file") == 0) {
		    	filePathUri.toString();
			    // mUri::"file:///mnt/sdcard/1/1.bmp"
		        String[] fileNameSplit = filePathUri.toString().replace("file://", "") // 去掉"file://"信息
		                      .split("/");
		        // 解码成中文可读
		        for (int i = 0; i < fileNameSplit.length; i++) {
		          try {
		        	  // Each segment is decoded on its own, so "my%20pic.jpg" becomes "my
		        	  // pic.jpg". URLDecoder also turns "+" into a space.
		        	  fileNameSplit[i] = URLDecoder.decode(fileNameSplit[i], "UTF-8");
		          } 
		          catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		          }
		        }
		        String decodeFileName = "";
		        for (int i = 0; i < fileNameSplit.length; i++) {
		            if(i==0)
		              decodeFileName += fileNameSplit[i]; // 由于第1个是空，直接相加，避免在第一个"/"前多一个"/"
		            else
		              decodeFileName += "/"+fileNameSplit[i];
		        }
		        fileName = decodeFileName;
		     }
		  }
		  Log.e(debugTag, "getRealPath:fileName=" + fileName);
		  return fileName;
	}
}
