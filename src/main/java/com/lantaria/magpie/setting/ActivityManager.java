/*
 * Holds one stack of activities for the whole app: getScreenManager creates the instance on first
 * use with no locking. pushActivity drops finishing entries before adding, so the stack does not
 * keep dead screens.
 */
package com.lantaria.magpie.setting;

import java.util.ArrayList;
import java.util.Stack;

import android.app.Activity;

/*
 * Stack of the screens that push themselves; logout finishes them all at once.
 */
public class ActivityManager {

	private static ActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Loops over a copy, so removing entries does not break the iteration.
		for (Activity pushed : new ArrayList<Activity>(activityStack)) {
			if (pushed.isFinishing()) {
				activityStack.remove(pushed);
			}
		}
		activityStack.add(activity);
	}

	/*
	 * Finishes and removes every pushed activity whose class is not cls (null: all of them).
	 */
	public void popAllActivityExceptOne(Class cls) {
		// The copy lets entries be removed during the loop; every instance of cls is kept, not
		// just one.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (cls != null && activity.getClass().equals(cls)) {
				continue;
			}
			activity.finish();
			activityStack.remove(activity);
		}
	}

}
