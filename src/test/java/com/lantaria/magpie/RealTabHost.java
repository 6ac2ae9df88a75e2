/*
 * Marks TabHost, TabSpec, TabActivity and LocalActivityManager for Robolectric, so the real
 * framework code runs for them. Only LocalActivityManager's startActivity and getActivity are
 * replaced. Those two share a map from tab id to activity: the first start of an id builds the
 * activity, and later starts and lookups return that same activity.
 */
package com.lantaria.magpie;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets TabHost run its own code under Robolectric, whose built-in shadow keeps the tabs in a list
 * and never puts their indicators in the TabWidget that TabDesignActivity and MyOrderTabActivity read.
 * robolectric.properties names it and its inner classes for every test.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Lets TabSpec keep its own indicator and content too. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Lets TabActivity set up the TabHost of its layout, as it does on a phone. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/**
	 * Starts each tab's activity through Robolectric, since the framework's own way in (ActivityThread)
	 * does not run here; the tab's activity then has the TabActivity as its parent, as on a phone.
	 * It is created, started and resumed but not made a window of its own, so TabHost puts its view
	 * in the tab content.
	 */
	@Implements(LocalActivityManager.class)
	public static class RealTabContent {
		@RealObject
		private LocalActivityManager real;
		/**
		 * Keyed by the tab id that TabHost passes. A repeated id reuses its activity, so switching
		 * back to a tab keeps that tab's state.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			Activity child = started.get(id);
			if (child == null) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				child = controller.get();
				// The parent is read by reflection from the manager's own mParent field.
				Shadows.shadowOf(child).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				controller.create().start().postCreate(null).resume();
				started.put(id, child);
			}
			// Every later start of this id returns this same window.
			return child.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Returns null for an id that has never been started.
			return started.get(id);
		}
	}
}
