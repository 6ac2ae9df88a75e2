package com.lantaria.magpie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * First-run guide: four pages with a dot row; tapping the last page opens LoginActivity.
 */
public class GuidActivity extends Activity {
	private static final String TAG = "GuidActivity";
	private static final int[] guideImages = { R.drawable.guide_1,
			R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4 };
	private ViewPager viewPager;
	private LinearLayout dotGroup;
	private ImageView[] pages = new ImageView[guideImages.length];
	private ImageView[] dots = new ImageView[guideImages.length];
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		dotGroup = (LinearLayout) findViewById(R.id.mybottomviewgroup);

		for (int i = 0; i < guideImages.length; i++) {
			pages[i] = new ImageView(this);
			pages[i].setScaleType(ImageView.ScaleType.FIT_XY);
			pages[i].setImageResource(guideImages[i]);

			dots[i] = new ImageView(this);
			dots[i].setPadding(5, 0, 5, 0);
			dotGroup.addView(dots[i]);
		}
		pages[guideImages.length - 1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "guide finished, start LoginActivity");
				Intent intent = new Intent();
				intent.setClass(GuidActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		setDots(0);

		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				setDots(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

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

	private void setDots(int current) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == current ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages[position]);
			return pages[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
