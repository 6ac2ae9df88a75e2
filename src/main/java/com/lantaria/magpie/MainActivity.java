/*
 * Decides which screen the app opens on launch and then hands control to it. On the first run,
 * marked by the "isFirst" flag in the "countfile" preferences, it starts the network-watching
 * service, initializes Vitamio on a worker thread and opens GuidActivity after one second. On
 * later runs it reads share or local-media extras from the launching intent and points
 * MgPreference at the "deviceState" store. It then forwards to ShareLoginActivity, logs in in the
 * background with the stored credentials, or opens LoginActivity. The timer tasks and toastHandler
 * each start the next activity and then finish this one.
 */
package com.lantaria.magpie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Window;
import android.widget.Toast;

import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.login.LoginActivity;
import com.lantaria.magpie.login.LoginThread;
import com.lantaria.magpie.login.ShareLoginActivity;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.util.ServiceUtils;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	private Context mContext = this;
	private SharedPreferences preferences;
	private String username = null;
	private String password = null;
	private final int responseLoginErrorFlag = 2;
	private String TAG="MainActivity";
	/**
	 * Static, so the share type read in onCreate is shared by every instance of this class until
	 * the next share launch overwrites it; shareLogintask forwards it.
	 */
	public static int currentType=-1;
	public Boolean isComefromShareFlag=false;
	public Boolean isComefromLocalFlag=false;
	public ArrayList<String> dataArray=new ArrayList<String>();
	public ArrayList<Integer> typeArray=new ArrayList<Integer>();
	
	private String local_audiophoto_path=null;
	private String local_audiophoto_name=null;
	/**
	 * These are extra keys that the sender must use. shareLogintask writes the share flag under
	 * booleanExtraString but writes the local flag under a literal with the same text as
	 * isComeFromLocal.
	 */
	public String booleanExtraString="isComeFromShare";
	public String isComeFromLocal="isComeFromLocal";
	private final int NETWORK_ERROR = 11;
	/**
	 * Nothing here sets this to false, so the analytics calls in onResume and onPause always run.
	 */
	private Boolean isAnalyze=true;
	
    /**
     * Chooses exactly one of three routes: first run, share or local launch, or the normal login
     * decision. Each route ends in a timer task or a LoginThread result that replaces this
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        // The policy applies to the calling main thread and replaces any earlier one, so network
        // operations made later on this thread are flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
      	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
    
        MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(this);
        
        // "countfile" holds only the first-run flag, apart from the "deviceState" store. The
        // default of true makes a fresh install or cleared data count as a first run.
        preferences = getSharedPreferences("countfile", 0);
        Boolean isFirst = preferences.getBoolean("isFirst", true);
        
        
        if (isFirst) {
		    Log.i(TAG, "first login");
		    Intent detectNetworkIntent = new Intent();//启动网络监听service
			detectNetworkIntent.setAction("com.lantaria.magpie.network.DetectNetworkService");
			startMagpieInternetService(detectNetworkIntent);
			
			 // The GuidActivity start is delayed by 1000 ms, so the main layout stays on screen
			 // for about a second; run() executes on the Timer's own thread.
			 Timer timer = new Timer();
		       timer.schedule(shareLogintask_two, 1000); 
		       
		       // commit writes synchronously, so the next launch reads false and takes the else
		       // branch even if this process ends soon after.
		       SharedPreferences.Editor editor = preferences.edit();  
		        editor.putBoolean("isFirst", false);  
		        editor.commit();  
		        
		        new Thread(new Runnable() {
					@Override
					public void run() {
						// Vitamio initialization from the raw resource is kept off the main
						// thread, and it runs only on this first-run path.
						Vitamio.initialize(MainActivity.this, R.raw.libarm);
					}
		        }).start();
		}else {
			Log.i(TAG, "Not for the first time login");
			
			//判断是否是从share界面过来
		   	Intent intent=getIntent();
		   	// Both flags default to false, so a plain launcher start skips the share and local
		   	// branches and goes to the login decision.
		   	isComefromShareFlag = intent.getBooleanExtra(booleanExtraString, false);
		   	isComefromLocalFlag = intent.getBooleanExtra(isComeFromLocal, false);
		   	Log.i(TAG, "isComefromShareFlag===>>"+Boolean.toString(isComefromShareFlag));
		   	Log.i(TAG, "isComefromLocalFlag===>>"+Boolean.toString(isComefromLocalFlag));
		   	if(isComefromShareFlag){
		   		dataArray.clear();
	    	 	typeArray.clear();
		   		currentType=intent.getIntExtra("sharetype", -1);
		    	// The cleared lists are replaced by the intent's own lists, and shareLogintask
		    	// later forwards them unchanged under the same keys.
		    	dataArray=intent.getStringArrayListExtra("dataArray");
		    	typeArray=intent.getIntegerArrayListExtra("dataType");
		   	}
		   	if(isComefromLocalFlag){
		   		local_audiophoto_path=intent.getStringExtra("photopath");
		    	local_audiophoto_name=intent.getStringExtra("photoname");
		   	}
			// Caches the store in MgPreference, so its getters and setters use this instance
			// instead of opening the store on each call.
			MgPreference.LoginInfo = getSharedPreferences("deviceState", Context.MODE_PRIVATE);
			Intent detectNetworkIntent = new Intent();//启动网络监听service
			detectNetworkIntent.setAction("com.lantaria.magpie.network.DetectNetworkService");
			startMagpieInternetService(detectNetworkIntent);
			
			if(isComefromShareFlag||isComefromLocalFlag){
				 Timer timer = new Timer();
			       timer.schedule(shareLogintask, 1000);
			}else{//Jump to other interfaces
				// If "islogin" is saved as true, the stored credentials are loaded and LoginThread
				// reports back through toastHandler; otherwise task opens LoginActivity after one
				// second.
				if (MgPreference.getIsFirstLogFlag("islogin", false,mContext)) {
					getUserData();
					startLogin();
				}else{
				       Timer timer = new Timer();
				       timer.schedule(task, 1000);
				}
			}
		}
    }
    
    /**
     * A TimerTask can be scheduled only once. Each activity instance schedules at most one of the
     * three tasks here, so no task field is reused. Each flag that is set launches
     * ShareLoginActivity with the extras added up to that point.
     */
    TimerTask shareLogintask = new TimerTask() {
	       public void run() { 
	    	   Intent intent = new Intent();
	    	   intent.setClass(mContext, ShareLoginActivity.class);
	    	   if(isComefromShareFlag){
	    		    intent.putExtra("sharetype", currentType);
	    		    intent.putStringArrayListExtra("dataArray", dataArray);
	    		    intent.putIntegerArrayListExtra("dataType", typeArray);
	    		    intent.putExtra(booleanExtraString, true);//从系统分享过来的
	            	MainActivity.this.startActivity(intent);
	            	MainActivity.this.finish();
	    		}
	    	   
	    	   if(isComefromLocalFlag){
	    		   intent.putExtra("isComeFromLocal", true);
	    		   intent.putExtra("photopath", local_audiophoto_path);
	    		   intent.putExtra("photoname", local_audiophoto_name);
            	   MainActivity.this.startActivity(intent);
            	   MainActivity.this.finish();
	    	   }
	       }
		 };
		 
		 
		 TimerTask shareLogintask_two = new TimerTask() {
		       public void run() { 
		    	   Intent intent = new Intent();
		    	   intent.setClass(mContext, GuidActivity.class);
            	   MainActivity.this.startActivity(intent);
            	   MainActivity.this.finish();
		       }
			 };
		 

    /**
     * Used when no saved login exists; it runs on the Timer thread one second after onCreate and
     * replaces this activity with LoginActivity.
     */
    TimerTask task = new TimerTask() {
       public void run() { 
    	   Log.i(TAG, " MainActivity: TimerTask: task:start loginActivity ");
    	   Intent intent = new Intent();
    	   intent.setClass(mContext, LoginActivity.class);
    	   MainActivity.this.startActivity(intent);
    	   MainActivity.this.finish();
       }
	 };
	 
	 
	 /**
	  * onResume and onPause mark the start and end of the visible period for MobclickAgent session
	  * statistics, so they must stay paired.
	  */
	 @Override
		protected void onResume() {
			super.onResume();
			if(isAnalyze){
				MobclickAgent.onResume(this);
			}
			
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			
			if(isAnalyze){
				MobclickAgent.onPause(this);
			}
		}
     
    /**
	 * 启动网络监听Service
	 */
	private void startMagpieInternetService(Intent intent){
		// The running check matches the service's class name. setPackage makes the action-only
		// intent name this app, since recent Android versions reject implicit intents in
		// startService.
		ServiceUtils serviceUtils = new ServiceUtils(MainActivity.this);
		boolean isSeriviceStarted = serviceUtils.isServiceRunning("com.lantaria.magpie.network.DetectNetworkService");
		if(isSeriviceStarted == false){
			intent.setPackage(getPackageName());
			startService(intent);
		}else{
			Log.i(TAG, "com.lantaria.magpie.network.DetectNetworkService  is running");
		}
	}
	
	/**
	 * 初始化LibMagpie
	 */	
	private void initlibMagpie(){
	    String loginAddress = MagpiePreDefineData.getLoginAddress(this);
	    String loginIP = loginAddress.substring(loginAddress.indexOf(":")+3, loginAddress.lastIndexOf(":"));
	    String loginPort = loginAddress.substring(loginAddress.lastIndexOf(":")+1,loginAddress.lastIndexOf("/"));
	    String headIPAddress = MagpiePreDefineData.getHeadServerIP(this);
	    String  headPortAddress = MagpiePreDefineData.getHeadServerPort(this);
        libMagpie.Init(headIPAddress, loginPort,headPortAddress , getResources().openRawResource(R.raw.trustcert), getApplicationContext(),"");
        libMagpie.Init(loginIP,loginPort, getResources().openRawResource(R.raw.trustcert), getApplicationContext(), null);
	}
	
	 /**
	  * Relies on getUserData having filled username and password first; otherwise LoginThread gets
	  * nulls. Results arrive as messages on toastHandler.
	  */
	 private void startLogin() {
	        LoginThread loginThread = new LoginThread(this,toastHandler, username, password);
	        loginThread.start();
	        Log.i(TAG, " MainActivity: startLogin ");
	 }
	 
	 /**
		 * 获取用户的用户名及密码
		 */
	 private boolean getUserData() {
		 // Both values default to "". The method returns false only when both are empty, so
		 // username "a" with password "" still returns true.
		 username = MgPreference.getFlag(MgPreference.USERNAME, "", MainActivity.this);
	     password = MgPreference.getFlag(MgPreference.PASSWORD, "", MainActivity.this);
	     if(username.equals("")&&password.equals("")){
	        return false;
	    	}else{
	      return true;
	    	}
	 }
	 

	/**
	 * Created on the main thread during construction, so handleMessage runs there even when
	 * LoginThread sends from its own thread; the toasts and activity starts below depend on that.
	 */
	Handler toastHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            	// what 11 shows the network-error toast and falls back to LoginActivity.
	            	case NETWORK_ERROR:{
	            		Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
	            	    	   Intent intentLogin = new Intent();
	            	    	   intentLogin.setClass(mContext, LoginActivity.class);
	            	    	    MainActivity.this.startActivity(intentLogin);
	            	    	    MainActivity.this.finish();
	            		}
	            		break;
					// For what 2 the cast requires obj to be an Integer. Code 9 picks the
					// Login_error4 text and any other code picks Login_error5; both end at
					// LoginActivity.
					case responseLoginErrorFlag:
		                switch ((Integer) msg.obj) {
		                case 9:
		                	Prompt.showToaststring(MainActivity.this, getString(R.string.Login_error4));
		                	Intent intent = new Intent();
		             		intent.setClass(mContext,LoginActivity.class);
		             		mContext.startActivity(intent);
		             		MainActivity.this.finish();  // Closing activity
		                    break;
		                default:
		                	Prompt.showToaststring(MainActivity.this, getString(R.string.Login_error5));
		                    	Intent intent2 = new Intent();
			             		intent2.setClass(mContext,LoginActivity.class);
			             		mContext.startActivity(intent2);
			             		MainActivity.this.finish();  // Closing activity
		                    break;
		                }
		                    break;
					// what 0 means the login succeeded, so TabDesignActivity opens. Any other what
					// value matches no case and leaves this activity open.
					case 0:
						Intent intent = new Intent();
			             intent.setClass(mContext,TabDesignActivity.class);
			             mContext.startActivity(intent);
			             MainActivity.this.finish();  // Closing activity
					}
	            super.handleMessage(msg);
	        };

	    };

   
}
