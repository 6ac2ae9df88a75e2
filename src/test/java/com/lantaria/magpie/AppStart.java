package com.lantaria.magpie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantaria.magpie.stubs.MagpieServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here: starts the stand-in servers, points the app's
 * "IP" settings at them, launches the launcher activity the manifest names (MyApplication has run
 * first), then follows each screen the app opens, printing its activity and visible texts and
 * saving a PNG of it under target/start. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MagpieServer server = new MagpieServer();
		pointAppAt(server.start());
		try {
			follow(launch(), Integer.getInteger("start.screens", 4));
		} finally {
			server.stop();
		}
	}

	/** Writes the "IP" settings the app reads and initialises the client again, as a server switch does. */
	static void pointAppAt(int magpiePort) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("IP", Context.MODE_PRIVATE).edit()
				.putString("LoginAddress", "http://127.0.0.1:" + magpiePort + "/")
				.putString("headDefalutIp", "127.0.0.1:" + magpiePort)
				.commit();
		((MyApplication) app).initMagpie();
	}

	/** The launcher activity, found through the manifest. */
	static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return show(launcher);
	}

	/** Follows the screens the app opens by itself, up to max of them, waiting up to 5 s for each. */
	static List<Activity> follow(Activity first, int max) throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		screens.add(first);
		print(first, 1);
		while (screens.size() < max) {
			Intent next = null;
			for (int waited = 0; next == null && waited < 50; waited++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null)
					Thread.sleep(100);
			}
			if (next == null)
				break;
			Activity activity = show(next);
			screens.add(activity);
			print(activity, screens.size());
		}
		return screens;
	}

	static Activity show(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void print(Activity activity, int number) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		List<String> texts = new ArrayList<String>();
		texts(root, texts);
		System.out.println("Screen " + number + ": " + activity.getClass().getName() + " " + texts);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, number + "-" + activity.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void texts(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
