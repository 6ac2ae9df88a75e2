/*
 * Lists the file names in kyrinleophotoaudio/output/, where audiorecoder writes its archives.
 * Tapping a name opens playphoto with that name as "photoname". The list is built once in onCreate
 * and not refreshed afterwards.
 */
package com.lantaria.magpie.audiophoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lantaria.magpie.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/********************************************************************************
 * 保存按钮事件，显示已经保存好的文件
 * listsave.java
 ********************************************************************************
 */
public class listsave extends Activity
{
	ListView ls;
	String filePath;
	List<String> mFileName;
	//注册支持
    private Boolean isAnalyze = true;  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiophoto_listsave);
		ls = (ListView)findViewById(R.id.listView1);
		mFileName = new ArrayList<String>();
		filePath =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/kyrinleophotoaudio/output/";
		File file = new File(filePath);
		// listFiles returns null when the folder is missing or unreadable. The list then stays
		// empty.
		File[] files = file.listFiles();
		if (files != null)
		{
			for (File mCurrentFile : files)
			{
				mFileName.add(mCurrentFile.getName());
			}
		}
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_expandable_list_item_1 ,mFileName);
		ls.setAdapter(mAdapter);
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				Intent intent = new Intent();
				intent.setClass(listsave.this,playphoto.class);
				// The click position indexes mFileName directly, since the adapter shows that same
				// list in the same order.
				intent.putExtra("photoname", mFileName.get(arg2).toString());
				startActivity(intent);
			}
		});
	}
	//注册支持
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
}
