/*
 * Process-wide Application object: on start it configures the shared ImageLoader and then
 * initialises libMagpie twice from server settings read through MagpiePreDefineData. It also keeps
 * lists of activities that other screens register so they can be finished together. It holds a few
 * session flags (back pressed, login, live playback and its program id) and one
 * WindowManager.LayoutParams handed out by reference. The static instance is set in onCreate, so
 * getInstance returns the running object once the process has started.
 */
package com.lantaria.magpie;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.manage.ImageDownloadForICVUrl;
import com.lantaria.magpie.module.libMagpie;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	private static MyApplication instance;
	private static String TAG = "MyApplication";
	private List<Activity> activityList = new LinkedList<Activity>();
	private Boolean isBackPressed = false;
	private List<Activity> regiterActivitiesList = new LinkedList<Activity>();
	private boolean isLoginafter3 = false;
	private List<Activity> circleActivityList = new LinkedList<Activity>();
	private boolean isliveplaying = false;
	private String playingprogramid = null;
	/**
	 * Created once and returned as the same object by getMywmParams, so every caller reads and
	 * writes one shared set of layout parameters.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// NORM_PRIORITY - 2 gives loader threads priority 3. LIFO serves the most recently
		// requested image first, the MD5 of each URI names its disk-cache file, and only one size
		// per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.imageDownloader(
						new ImageDownloadForICVUrl(getApplicationContext()))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		Log.i(TAG, "ImageLoaderConfiguration ok");
		ImageLoader.getInstance().init(config);

		// Runs after ImageLoader.init, so the loader is ready before any libMagpie setup.
		initMagpie();
	}

	public void initMagpie() {
		String loginAddress = MagpiePreDefineData.getLoginAddress(this);
		String loginIP = loginAddress.substring(
				loginAddress.indexOf(":") + 3, loginAddress.lastIndexOf(":"));
		String loginPort = loginAddress.substring(
				loginAddress.lastIndexOf(":") + 1,
				loginAddress.lastIndexOf("/"));
		String headIPAddress = MagpiePreDefineData.getHeadServerIP(this);
		String headPortAddress = MagpiePreDefineData.getHeadServerPort(this);

		// Each openRawResource call opens its own stream of the trust certificate, so the two Init
		// calls do not share one stream.
		libMagpie.Init(headIPAddress, loginPort, headPortAddress,
				getResources().openRawResource(R.raw.trustcert),
				getApplicationContext(), "");
		libMagpie.Init(loginIP, loginPort,
				getResources().openRawResource(R.raw.trustcert),this,null);
	}

	public static MyApplication getInstance() {
		if (null == instance) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void addCircleActivity(Activity activity) {
		circleActivityList.add(activity);
	}

	/**
	 * Does not empty the list; clearCircleActivityList does that, and until then the finished
	 * activities stay referenced.
	 */
	public void finishCircleActivityList() {
		for (Activity activity : circleActivityList) {
			activity.finish();
		}
	}

	public void clearCircleActivityList() {
		circleActivityList.clear();
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Terminates the whole process after asking every registered activity to finish.
		System.exit(0);
	}

	public void addRegisterActivity(Activity activity) {
		regiterActivitiesList.add(activity);
	}

	public void closttRegisterActivities() {
		for (Activity activity : regiterActivitiesList) {
			activity.finish();
		}
	}

	public void closeRegisterActivity() {

	}

	public Boolean getIsBackPressed() {
		return isBackPressed;
	}

	public void setIsBackPressed(Boolean isBackPressed) {
		this.isBackPressed = isBackPressed;
		Log.i("TAG",
				"MyApplication setIsBackPressed"
						+ Boolean.toString(isBackPressed));
	}

	public Boolean getIsLoginafter3() {
		return isLoginafter3;
	}

	public void setIsLoginafter3(Boolean isLogin3) {
		this.isLoginafter3 = isLogin3;
	}

	public Boolean getIsliveplaying() {
		return isliveplaying;
	}

	public void setliveplaying(Boolean isplaying) {
		this.isliveplaying = isplaying;
	}

	public String getIsliveplayingprogramid() {
		return playingprogramid;
	}

	public void setliveplayingprogramid(String programid) {
		this.playingprogramid = programid;
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "Application onLowMemory()");
		super.onLowMemory();
	}
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
}
