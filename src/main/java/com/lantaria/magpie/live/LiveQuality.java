/*
 * Screen where the user picks normal or high definition for a live stream or goes to buy more
 * time. onCreate reads the network status and available seconds from the intent and wires the
 * buttons. It then calls getEtime, which turns the seconds into minutes and posts CHECKODVLL. The
 * handler fills the time text, lets initLayout grey out or hide parts based on the global flags in
 * MagpiePreDefineData plus networkStatus and eTime, and closes the progress dialog. Each button
 * starts another activity and finishes this one.
 */
package com.lantaria.magpie.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.LiveShareCircleActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.ishop.IshopActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.umeng.analytics.MobclickAgent;

public class LiveQuality extends Activity {
	
	/**
	 * Values compared against networkStatus; 0, the default taken from NORMAL_DEFINITION_FLAG,
	 * matches none of them.
	 */
	private static final int HIGH_DEFINITION_LIVE_FLAG = 2;
	private static final int NORMAL_DEFINITION_LIVE_FLAG = 1;
	private static final int NETWORK_BAD_LIVE_FLAG = 3;

	private static final String TAG = "LiveQuality";

	private Button nomal_definition_button;
	private Button buy_esg_time;
	/**
	 * Remaining time in whole minutes, set by getEtime; 0 means none.
	 */
	private long eTime = 0;
	private ImageView backImv;
	private ResponseGetODVLLInfo responseGetODVLLInfo = null;
	private TextView esgTextView, liveQualityPrompt, highDefinitionPrompt;
	private DialogProgressBaseStyle dialogGetShareCricleInfo = null;
	private LinearLayout high_definition_layout;
	private LinearLayout eTime_layout;
	/**
	 * Handler message codes; only CHECKODVLL is sent in this class.
	 */
	public static final int CHECKODVLL = 78;
	public static final int GET_ESG_ERROR = 79;
	public static final int HIGH_DEFINITION_FLAG = 1;
	public static final int NORMAL_DEFINITION_FLAG = 0;

	private static final String NETWORK_STATUS_RESULT = "network_status_result";

	private int networkStatus = 0;

	/**
	 * Static, so all instances share it, but each onCreate overwrites it before getEtime reads it.
	 */
	private static long eTime_from_extra = -1;

	private Context mContext = this;
	
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_live_quality);

		// A missing extra gives 0, which initLayout sends to allInavailbleLive, leaving the
		// inflated layout unchanged.
		networkStatus = getIntent().getIntExtra(NETWORK_STATUS_RESULT,
				NORMAL_DEFINITION_FLAG);
		eTime_from_extra = getIntent().getLongExtra("odvll_info_availableTime",
				-1);

		high_definition_layout = (LinearLayout) findViewById(R.id.hight_definition);
		eTime_layout = (LinearLayout) findViewById(R.id.esg_linearlayout);
		nomal_definition_button = (Button) findViewById(R.id.mormal_definition);
		buy_esg_time = (Button) findViewById(R.id.buy_time);
		esgTextView = (TextView) findViewById(R.id.esg_left_time);
		liveQualityPrompt = (TextView) findViewById(R.id.only_normal_definition_prompt_id);
		highDefinitionPrompt = (TextView) findViewById(R.id.hight_definition_prompt);

		high_definition_layout.setOnClickListener(new high_definition_okListener());
		nomal_definition_button.setOnClickListener(new nomal_definition_okListener());
		buy_esg_time.setOnClickListener(new buy_time_okListener());

		backImv = (ImageView) findViewById(R.id.live_quality_back_bt);

		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// getEtime only queues CHECKODVLL; the main looper handles it after onCreate returns, so
		// the dialog created below already exists when the handler dismisses it.
		getEtime();

		dialogGetShareCricleInfo = new DialogProgressBaseStyle(this,
				R.layout.uploaduserphotoprogressbar,
				R.style.progressBar_dialog);
		dialogGetShareCricleInfo.show();
	}
	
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


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The text is the first string, then the minutes, then the last string; for example,
			// 150 seconds in the intent shows 2.
			case CHECKODVLL:
				String eTimeString = getResources().getString(
						R.string.esg_left_time_title_first)
						+ Long.toString(eTime)
						+ getResources().getString(
								R.string.esg_left_time_title_last);
				esgTextView.setText(eTimeString);
				initLayout();
				dialogGetShareCricleInfo.dismiss();
				break;
			case GET_ESG_ERROR:
				initLayout();
				dialogGetShareCricleInfo.dismiss();
				Toast.makeText(LiveQuality.this,
						R.string.esg_left_time_get_error, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * High definition is offered only when both ODVLL flags are set, networkStatus is 2 and eTime
	 * is above 0. Status 1 or 3 greys it out, and status 2 with 0 minutes asks for time.
	 */
	private void initLayout() {
		if (MagpiePreDefineData.userODVLL) {
			if (MagpiePreDefineData.getODVLLinfo_useODVLL) {

				// live situation initialization
				if (networkStatus == NORMAL_DEFINITION_LIVE_FLAG) {
					networkOnlyNormalDefinition();
				} else if (networkStatus == HIGH_DEFINITION_LIVE_FLAG
						&& eTime == 0) {
					noESGtimeOnlyNormalDefinition();
				} else if (networkStatus == HIGH_DEFINITION_LIVE_FLAG
						&& eTime > 0) {
					networkAvailibleHighDefinition();
				} else if (networkStatus == NETWORK_BAD_LIVE_FLAG) {
					networkBadDefinition();
				} else
					allInavailbleLive();
			} else {
				Log.i(TAG, "no use odvll service live from getODVllInfo flag:"
						+ TAG);
				userNoUseODVLL_ODVLLInfo();
			}
		} else {
			Log.i(TAG, "no use odvll service live:" + TAG);
			userNoUseODVLL();
		}
	}
	
	/**
	 * Same greying as networkOnlyNormalDefinition, but it hides the time row and leaves the buy
	 * button alone.
	 */
	private void networkBadDefinition(){
		liveQualityPrompt.setVisibility(View.VISIBLE);
		liveQualityPrompt.setText(R.string.only_normal_definition_prompt);
		// Setting a background drawable can replace a view's padding with the drawable's, so the
		// padding is read first and restored afterwards.
		int layout_bottom = high_definition_layout.getPaddingBottom();
		int layout_top = high_definition_layout.getPaddingTop();
		int layout_right = high_definition_layout.getPaddingRight();
		int layout_left = high_definition_layout.getPaddingLeft();
		high_definition_layout.setBackgroundResource(R.drawable.bottom_bj_hui);
		high_definition_layout.setPadding(layout_left, layout_top,
				layout_right, layout_bottom);
		// Stops the high-definition row's click listener from firing, leaving only normal
		// definition.
		high_definition_layout.setClickable(false);
		highDefinitionPrompt
				.setTextColor(getResources().getColor(R.color.high_definition_prompt_color));
		eTime_layout.setVisibility(View.GONE);
	}
	
	
	private void networkOnlyNormalDefinition() {
		liveQualityPrompt.setVisibility(View.VISIBLE);
		liveQualityPrompt.setText(R.string.only_normal_definition_prompt);
		int layout_bottom = high_definition_layout.getPaddingBottom();
		int layout_top = high_definition_layout.getPaddingTop();
		int layout_right = high_definition_layout.getPaddingRight();
		int layout_left = high_definition_layout.getPaddingLeft();
		high_definition_layout.setBackgroundResource(R.drawable.bottom_bj_hui);
		high_definition_layout.setPadding(layout_left, layout_top,
				layout_right, layout_bottom);
		high_definition_layout.setClickable(false);
		highDefinitionPrompt
				.setTextColor(getResources().getColor(R.color.high_definition_prompt_color));
		eTime_layout.setVisibility(View.VISIBLE);
		// The buy button is greyed and disabled too; its top and bottom padding become half its
		// left padding, so a left of 20 gives 10 above and below.
		int layout_bottom_buy = buy_esg_time.getPaddingBottom();
		int layout_top_buy = buy_esg_time.getPaddingTop();
		int layout_right_buy = buy_esg_time.getPaddingRight();
		int layout_left_buy = buy_esg_time.getPaddingLeft();
		buy_esg_time.setBackgroundResource(R.drawable.bottom_bj_hui);
		buy_esg_time.setPadding(layout_left_buy, layout_left_buy / 2,
				layout_right_buy, layout_left_buy / 2);
		buy_esg_time.setClickable(false);

	}

	/**
	 * Reached when the network allows high definition but no minutes remain; the buy button stays
	 * clickable so time can be bought.
	 */
	private void noESGtimeOnlyNormalDefinition() {
		liveQualityPrompt.setVisibility(View.VISIBLE);
		liveQualityPrompt.setText(R.string.no_esg_time_prompt);
		int layout_bottom = high_definition_layout.getPaddingBottom();
		int layout_top = high_definition_layout.getPaddingTop();
		int layout_right = high_definition_layout.getPaddingRight();
		int layout_left = high_definition_layout.getPaddingLeft();
		high_definition_layout.setBackgroundResource(R.drawable.bottom_bj_hui);
		high_definition_layout.setPadding(layout_left, layout_top,
				layout_right, layout_bottom);
		high_definition_layout.setClickable(false);
		highDefinitionPrompt
				.setTextColor(getResources().getColor(R.color.high_definition_prompt_color));
		eTime_layout.setVisibility(View.VISIBLE);

	}

	/**
	 * Leaves the high-definition row clickable and hides the restriction prompt.
	 */
	private void networkAvailibleHighDefinition() {
		eTime_layout.setVisibility(View.VISIBLE);
		liveQualityPrompt.setVisibility(View.GONE);

	}

	/**
	 * Shows the prompt and hides the time row; the high-definition row keeps its inflated state
	 * and stays clickable.
	 */
	private void userNoUseODVLL() {
		Log.i(TAG, "no use odvll service live:" + "userNoUseODVLL start");
		liveQualityPrompt.setVisibility(View.VISIBLE);
		liveQualityPrompt.setText(R.string.no_use_odvll_prompt);
		eTime_layout.setVisibility(View.GONE);

	}

	/**
	 * Like userNoUseODVLL but also greys out and disables the high-definition row.
	 */
	private void userNoUseODVLL_ODVLLInfo() {
		Log.i(TAG, "no use odvll service live:" + "userNoUseODVLL start");
		liveQualityPrompt.setVisibility(View.VISIBLE);
		liveQualityPrompt.setText(R.string.no_use_odvll_prompt);
		int layout_bottom = high_definition_layout.getPaddingBottom();
		int layout_top = high_definition_layout.getPaddingTop();
		int layout_right = high_definition_layout.getPaddingRight();
		int layout_left = high_definition_layout.getPaddingLeft();
		high_definition_layout.setBackgroundResource(R.drawable.bottom_bj_hui);
		high_definition_layout.setPadding(layout_left, layout_top,
				layout_right, layout_bottom);
		high_definition_layout.setClickable(false);
		highDefinitionPrompt.setTextColor(getResources().getColor(R.color.high_definition_prompt_color));
		eTime_layout.setVisibility(View.GONE);

	}

	/**
	 * Catch-all branch of initLayout; it changes nothing.
	 */
	private void allInavailbleLive() {

	}

	/**
	 * Stores the response fields in preferences; availableTime is stored as a string under the
	 * same key name that onCreate reads from the intent.
	 */
	private void saveODVLLInformation(ResponseGetODVLLInfo responseGetODVLLInfo) {
		MgPreference.setFlag("odvll_info_accessid",
				responseGetODVLLInfo.accessid, mContext);
		MgPreference.setFlag("odvll_info_accessKey",
				responseGetODVLLInfo.accessKey, mContext);
		MgPreference.setFlag("odvll_info_vlluserid",
				responseGetODVLLInfo.vlluserid, mContext);
		MgPreference.setFlag("odvll_info_availableTime",
				Long.toString(responseGetODVLLInfo.availableTime), mContext);
		MgPreference.setFlag("odvll_info_endDate",
				responseGetODVLLInfo.endDate, mContext);
	}

	/**
	 * Converts the available time passed in the intent (seconds) to minutes.
	 */
	public void getEtime() {
		// Integer division drops partial minutes: 150 seconds gives 2, and 59 gives 0, which with
		// status 2 leads to the no-time layout.
		if (eTime_from_extra > 0) {
			eTime = eTime_from_extra / 60;
			Log.i(TAG, "not null responseGetODVLLInfo.availableTime: " + eTime);
		} else {
			eTime = 0;
			Log.i(TAG, "not null responseGetODVLLInfo.availableTime is :"
					+ eTime);
		}

		handler.sendEmptyMessage(CHECKODVLL);
	}

	class high_definition_okListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The VPN service is started only when the user-level ODVLL flag is set.
			if (MagpiePreDefineData.userODVLL) {
				Intent vpnServiceIntent = new Intent();
				vpnServiceIntent
						.setAction("com.lantaria.magpie.service.VPNService");
				// Setting the package makes the intent explicit to this app, which Android
				// requires for starting a service from version 5.0 on.
				vpnServiceIntent.setPackage(getPackageName());
				startService(vpnServiceIntent);
			}
			if(isAnalyze){
				 MobclickAgent.onEvent(LiveQuality.this, "share_live_quality_high");
			}
			Intent mIntent = new Intent();
			mIntent.setClass(LiveQuality.this, LiveShareCircleActivity.class);
			// playprofit 1 requests high definition; the normal listener sends 0.
			mIntent.putExtra("playprofit", 1);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			finish();

		}
	}

	class nomal_definition_okListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(isAnalyze){
				MobclickAgent.onEvent(LiveQuality.this, "share_live_quality_normal");
			}
			Intent mIntent = new Intent();
			mIntent.setClass(LiveQuality.this, LiveShareCircleActivity.class);
			mIntent.putExtra("playprofit", 0);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			finish();

		}
	}

	class buy_time_okListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent mIntent = new Intent();
			mIntent.setClass(LiveQuality.this, IshopActivity.class);
			// SINGLE_TOP reuses the shop activity if it is already on top instead of stacking
			// another one.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
			finish();
		}
	}
}
