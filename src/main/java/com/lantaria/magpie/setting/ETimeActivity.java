/*
 * Shows how much line-service time and validity the signed-in account has left, and offers a
 * switch that starts or stops the VPN held by VPNService. onCreate shows a progress dialog, wires
 * the buttons and calls startVpn, which fetches the account's line info on a worker thread. The
 * worker stores the credentials in fields and SharedPreferences, then posts CHECKODVLL so the
 * main-thread handler can close the dialog and render the time and date. Status changes come back
 * from ODVLLService through MyODVLLListener and the static sendHandler. Starting the VPN also
 * needs the system VPN consent, which checkPermissions requests and onActivityResult completes.
 */
package com.lantaria.magpie.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.ishop.IshopActivity;
import com.lantaria.magpie.module.ResponseGetMyProductInstancs;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.service.VPNService;
import org.lannovik.vllapi.PAVLLAPI;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ETimeActivity extends Activity {

	/**
	 * Replaced in onCreate by a stored preference; the switch row and status text are shown only
	 * when that preference is on.
	 */
	public boolean isUGCUseODVLL = true;
	Context mContext = this;
	private ImageView backImv;// 返回按钮
	private TextView etime_time;
	private TextView etime_date;
	/* UMENG统计开关 */
	private Boolean isAnalyze=true;
	// 开启VLL模式
	public static final int METHOD_STARTVLL = 0x01;
	// 关闭VLL模式
	public static final int METHOD_STOPVLL = 0x02;
	// 检查开启VLL模式
	public static final int CHECKODVLL = 0x10;
	// 开启openvpn模式
	public static final int METHOD_STARTOPENVPN = 0x05;
	// 关闭openvpn模式
	public static final int METHOD_STOPOPENVPN = 0x06;
	private TextView resultTxt;
	private TextView errorTxt;
	private static final int START_ODVLL_DELAY = 100;
	private static final int MESSAGE_UPDATE_ODVLL_STATUS = 101;
	private String TAG = "ETimeActivity";
	private Boolean isGetODVLLInfo = false;
	ODVLLService odvllService = null;
	/**
	 * Static so MyODVLLListener can post to the current instance's handler; onCreate sets it and
	 * onDestroy clears it, so late status callbacks are dropped rather than delivered to a
	 * destroyed screen.
	 */
	public static Handler sendHandler = null;
	private DialogProgressBaseStyle dialogGetShareCricleInfo = null;
	/**
	 * These two flags gate the switch: opening sets isCloseClicked and clears isOpenClicked,
	 * closing does the reverse, so a branch cannot run again until the other one has run.
	 */
	private boolean isOpenClicked = false;
	private boolean isCloseClicked = false;
	MyODVLLListener mMyODVLLListener = null;
	SharedPreferences spODVLL;
	SharedPreferences.Editor editor;

	/**
	 * Maps a VPN status code to the text in resultTxt; codes not listed leave the text unchanged.
	 * Must run on the main thread, which is why listener callbacks are routed through
	 * MESSAGE_UPDATE_ODVLL_STATUS.
	 */
	public void updateODVLLStatus(int Status, String resultMsg) {
		Log.i(TAG, "updateODVLLStatus, status=" + Status);
		Log.i(TAG, "updateODVLLStatus, resultMsg=" + resultMsg);
		switch (Status) {
		case 2:
		case 8:
		case 21:
			// resultMsg is dereferenced here, so callers must pass a non-null string (onCreate
			// passes ""). When both tests match, the stop text wins because it is set last: status
			// 2 with "stopvpn" ends showing stop_vpn_status, as does 21 with "stopvpn".
			if (resultMsg.equalsIgnoreCase("startvpn")
					|| Status == 2) {
				resultTxt.setText(getString(R.string.start_vpn_status));
			}
			if (resultMsg.equalsIgnoreCase("stopvpn")
					|| Status == 8) {
				resultTxt.setText(getString(R.string.stop_vpn_status));
			}
			Log.i(TAG, "resultMsg=" + resultMsg);
			break;
		case 3:
		case PAVLLAPI.STATE_OPENVPN_CONNECTING:
			resultTxt.setText(getString(R.string.vpn_connectting));
			break;
		case 4:
		case PAVLLAPI.STATE_OPENVPN_CONNECTED:
			resultTxt.setText(getString(R.string.vpn_connected));
			break;
		// For the error codes from PAVLLAPI, the message from the service is shown verbatim
		// instead of a local string.
		case PAVLLAPI.ERROR_CONNECT_OPENVPN:
			resultTxt.setText(resultMsg);
			break;
		case PAVLLAPI.ERROR_DNS:
			resultTxt.setText(resultMsg);
			break;
		case PAVLLAPI.ERROR_WRITE_CA_ZIP:
			resultTxt.setText(resultMsg);
			break;
		case PAVLLAPI.ERROR_UNZIP_CA_FILES:
			resultTxt.setText(resultMsg);
			break;
		case PAVLLAPI.ERROR_CALL_METHOD:
			resultTxt.setText(resultMsg);
			break;
		case PAVLLAPI.ERROR_ID_IS_UNAVAILABLE:
			resultTxt.setText(resultMsg);
			break;
		default:
			break;

		}

	}

	/**
	 * 接收异步返回消息的Handler
	 * 
	 */
	Handler handler = new Handler() {

		// Created in a field initializer with no looper argument, so it is bound to the main
		// thread that builds the activity; worker-thread results reach the views only through
		// here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKODVLL:
				Log.i(TAG, "CHECKODVLL");
				Log.i(TAG, "enter handler <=====CHECKODVLL=====>");
				dismissdialogGetShareCricleInfo();
				// avaibleTime is taken as seconds and integer-divided into minutes: 299 shows 4
				// and turns red, 300 shows 5 and stays in the default colour.
				etime_time.setText(avaibleTime / 60
						+ getString(R.string.name_minutes));
				// 少于5分钟显示红色字体
				if (avaibleTime / 60 < 5) {
					etime_time_title.setTextColor(mContext.getResources()
							.getColor(R.color.text_red_color));
					etime_time.setTextColor(mContext.getResources().getColor(
							R.color.text_red_color));
				}
				
				
				SimpleDateFormat sdf;
				SimpleDateFormat sameMothsdf; 
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				sameMothsdf = new SimpleDateFormat("yyyy-MM"); 
				String endDate_String = null;
				Date endDate_Date = null;
				
				//解析时间
				try{
					// Parsing and re-formatting normalises the server string to yyyy-MM-dd; if
					// parsing fails, endDate_String stays null and the raw string is displayed
					// below.
					endDate_Date = sdf.parse(endDate);
					endDate_String =  sdf.format(endDate_Date);
					Log.i(TAG, "end date:"+endDate_String);
				}catch(ParseException e){
					Log.i(TAG, "get end date format error!");
					e.printStackTrace();
				}

				if (endDate_String!=null) {
					// The default SimpleDateFormat is lenient and may accept the placeholder, so
					// the placeholder is checked by text and shown as received instead of a rolled
					// date.
					if(endDate.equalsIgnoreCase("0000-00-00")){
						//表示服务器数据为空，不转换
						etime_date.setText(endDate);
					}else{
						etime_date.setText(endDate_String);
					}
					
				}else {
					etime_date.setText(endDate);
				}
				
				String currentDateString = sdf.format(new Date());
				Date currentDate = null;
				Log.i(TAG, "current date format:"+currentDateString);
				try {
					// Today is formatted and re-parsed to drop the time of day, so it compares
					// with the end date (also midnight) day by day.
					currentDate = sdf.parse(currentDateString);
					Log.i(TAG, "current date(Date):"+sdf.format(currentDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				//截止日期未过且在本月内时，标成红色
				if (currentDate!=null&&endDate_Date!=null) {
						if (currentDate.before(endDate_Date)||currentDate.equals(endDate_Date)  ) {						
							String currentDateMonth = sameMothsdf.format(currentDate);
							String tempEndDateMonth = sameMothsdf.format(endDate_Date);
							Log.i(TAG, "current date same month:"+currentDateMonth);
							Log.i(TAG, "end date same month:"+tempEndDateMonth);
							// The date turns red only when the end date is today or later and
							// falls in the same year and month, for example ending later this
							// month; an end date in a later month stays uncoloured.
							if(currentDateMonth.equals(tempEndDateMonth)){
								etime_date_title.setTextColor(mContext.getResources()
										.getColor(R.color.text_red_color));
								etime_date.setTextColor(mContext.getResources().getColor(
										R.color.text_red_color));
							}
							
							
						}
				}
				break;
			// Polls every 500 ms until VPNService has published its handler, meaning the service
			// is running, then configures it and asks it to start.
			case START_ODVLL_DELAY:
				Log.i(TAG, "START_ODVLL_DELAY");
				if (VPNService.vpnHandler != null) {
					VPNService.setODVLLMode(VPNService.MODE_UGC_DEMO);
					
					// ugcDemo走icv
					VPNService.domainIP[1] = MagpiePreDefineData.getICVServerIP(ETimeActivity.this);
					VPNService.odvllFlag[1] = "icv";
					ODVLLService mODVLLService = VPNService.getODVLLService();
					if (mODVLLService != null) {
						mODVLLService.setODVLLListener(mMyODVLLListener);
						mODVLLService.setODVLLInfo(account, accessid, accessKey);
					}
					Log.i(TAG, "RecordActivity:VPNService.vpnHandler NOT NULL");
					 // prepare() returns an intent only when the user still has to consent. The
					 // start messages are sent only once consent is held.
					 checkPermissions(ETimeActivity.this);
					// 开启vpn
					startOpenVpnIfPermitted();
					
				} else {
					handler.sendEmptyMessageDelayed(START_ODVLL_DELAY, 500);
				}

				break;
			// Shows the text carried under the "error" key of the message's bundle in errorTxt.
			case 13:
				Log.i(TAG, "ODVLLService.ERROR_TEXT");
				errorTxt.setText(msg.getData().getString("error"));
				Log.i(TAG, msg.getData().getString("error"));
				break;
			case MESSAGE_UPDATE_ODVLL_STATUS:
				Log.i(TAG, "ODVLLService.ERROR_TEXT");
				// msg.arg1 carries the status and msg.obj the message text, as packed by
				// MyODVLLListener.
				updateODVLLStatus(msg.arg1, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	private Button jiasu;
	private RelativeLayout jiasuRelativeLayout;
	private Button check_record;
	private Button detail_record;
	private Button iv8;
	private TextView etime_date_title;
	private TextView etime_time_title;
	private long avaibleTime;
	private String endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_time);
		// The dialog stays up until CHECKODVLL arrives from startVpn or the activity is destroyed.
		dialogGetShareCricleInfo = new DialogProgressBaseStyle(this,
				R.layout.uploaduserphotoprogressbar,
				R.style.progressBar_dialog);
		dialogGetShareCricleInfo.show();
		// Credentials fetched in startVpn are saved to "odvllinfo" through this shared editor.
		spODVLL =  mContext.getSharedPreferences("odvllinfo", MODE_PRIVATE);
		editor = spODVLL.edit();
		
		jiasu = (Button)findViewById(R.id.jiasu);
		jiasuRelativeLayout = (RelativeLayout)findViewById(R.id.settingtab_notification);
		check_record = (Button)findViewById(R.id.check_record);
		detail_record = (Button)findViewById(R.id.detail_record);
		
		iv8 = (Button)findViewById(R.id.iv8);
		iv8.setOnClickListener(new buyListener());
		etime_time = (TextView)findViewById(R.id.time_content);
		etime_date = (TextView)findViewById(R.id.date_content);
		etime_date_title = (TextView)findViewById(R.id.etime_date);
		etime_time_title = (TextView)findViewById(R.id.etime_time);
		detail_record.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent tIntent = new Intent() ;
				tIntent.setClass(ETimeActivity.this, UsingDetailActivity.class) ;
				startActivity(tIntent) ;
			}
			
		});
		
		check_record.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {	
				Intent mIntent = new Intent() ;
				mIntent.setClass(ETimeActivity.this, BuyRecordActivity.class) ;
				startActivity(mIntent) ;
			}
			
		});
		
		resultTxt = (TextView) findViewById(R.id.result);
		errorTxt = (TextView) findViewById(R.id.error);
		isUGCUseODVLL = MgPreference.getBooleanPreference(
				"ugc_odvll_for_demo_is_open", false, mContext);
		Log.i(TAG, "onCreate:isUGCUseODVLL: " + isUGCUseODVLL);
		if (isUGCUseODVLL) {
			// The switch icon reflects the current service status when the screen opens; the
			// initial status is also rendered into resultTxt.
			if (checkVPNStop()) {
				jiasu.setBackgroundResource(R.drawable.icon_close);
			} else {
				jiasu.setBackgroundResource(R.drawable.icon_open);
			}
			jiasu.setOnClickListener(new jiasuListener());
			
			int vpnStatus = VPNService.getVPNStatus();
			updateODVLLStatus(vpnStatus, "");
			// Created only in this branch, so it is null when the switch row is hidden.
			mMyODVLLListener = new MyODVLLListener();
			resultTxt.setVisibility(View.VISIBLE);
		
        }else{
        	jiasuRelativeLayout.setVisibility(View.GONE);
        }
		// 返回按钮监听
		backImv = (ImageView) findViewById(R.id.back_bt);
		backImv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Published before startVpn so the listener can reach this handler as soon as the fetch
		// begins.
		sendHandler = handler;
		startVpn();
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

	/**
	 * Runs the network fetch off the main thread; every branch ends by posting CHECKODVLL, so the
	 * dialog is always dismissed. avaibleTime and endDate are written here and read on the main
	 * thread after the message arrives.
	 */
	public void startVpn() {
		new Thread(new Runnable() {
			public void run() {
				// Gives the worker a looper so the quit Handler below can be created on it.
				Looper.prepare();

				responseGetODVLLInfo = libMagpie.GetODVLLInfo(
						MgPreference.getFlag("sessionid", "", ETimeActivity.this));
				 
				if (responseGetODVLLInfo != null) {
					// An errorCode type of 0 is treated as success; any other type falls back to
					// zero time and the placeholder date.
					if (responseGetODVLLInfo.errorCode.type == 0) {
						Log.i(TAG, "responseGetODVLLInfo.accessid: "
								+ responseGetODVLLInfo.accessid);
						Log.i(TAG, "responseGetODVLLInfo.accessKey present: "
								+ (responseGetODVLLInfo.accessKey != null));
						Log.i(TAG, "responseGetODVLLInfo.vlluserid: "
								+ responseGetODVLLInfo.vlluserid);
						isGetODVLLInfo = true;
						// VPNService reads the line server's address from "odvll" when it starts.
						getSharedPreferences("odvll", MODE_PRIVATE).edit()
								.putString("VNetServerClientURL", responseGetODVLLInfo.VNetServerClientURL).commit();
						// Non-positive times are clamped to 0, so the display shows 0 minutes in
						// red rather than a negative value.
						if (responseGetODVLLInfo.availableTime > 0) {
							avaibleTime  = responseGetODVLLInfo.availableTime;
							Log.i(TAG, "responseGetODVLLInfo.availableTime: "
									+ avaibleTime);
						} else {
							avaibleTime  =0;
							Log.i(TAG, "responseGetODVLLInfo.availableTime is 0 "+avaibleTime );
						}
						if (responseGetODVLLInfo.endDate != null) {
							endDate  = responseGetODVLLInfo.endDate;
							Log.i(TAG, "responseGetODVLLInfo.endDate: "
									+ endDate);
						} else {
							endDate = "0000-00-00";
							Log.i(TAG, "responseGetODVLLInfo.endDate is null "+endDate );
						}
						// Each credential is kept only if non-empty; the switch listener does
						// nothing until all three are set, so a partial response leaves the switch
						// inert.
						if (responseGetODVLLInfo.accessid != null&&!responseGetODVLLInfo.accessid.equalsIgnoreCase("")) {
							accessid = responseGetODVLLInfo.accessid;
							editor.putString("accountId", responseGetODVLLInfo.accessid);
						} else {							
							Log.i(TAG, "responseGetODVLLInfo.accessid is null");
						}
						if (responseGetODVLLInfo.accessKey != null&&!responseGetODVLLInfo.accessKey.equalsIgnoreCase("")) {
							accessKey = responseGetODVLLInfo.accessKey;
							editor.putString("accountKey", responseGetODVLLInfo.accessKey);
						} else {
							Log.i(TAG, "responseGetODVLLInfo.accessid is null");
						}
						if (responseGetODVLLInfo.vlluserid != null&&!responseGetODVLLInfo.vlluserid.equalsIgnoreCase("")) {
							account = responseGetODVLLInfo.vlluserid;
							editor.putString("vlluserid", responseGetODVLLInfo.vlluserid);
						} else {
							Log.i(TAG, "responseGetODVLLInfo.accessid is null");
						}
						Log.i(TAG, "spODVLL.getString: " +spODVLL.getString("accountId", "")+spODVLL.getString("vlluserid", ""));
						// One commit covers all the credential puts above.
						editor.commit();
					} else {
						Log.i(TAG,
								"ETimeActivity ==>libMagpie.GetODVLLInfo==>responseGetODVLLInfo.errorCode.type is ERROR: "
										+ responseGetODVLLInfo.errorCode.type);

						Log.i(TAG,
								"ETimeActivity ==>libMagpie.GetODVLLInfo==>responseGetODVLLInfo.errorCode.subCode: "
										+ responseGetODVLLInfo.errorCode.subCode);
						avaibleTime  =0;
						endDate = "0000-00-00";
						Log.i(TAG,
								"ETimeActivity ==>libMagpie.GetODVLLInfo==>avaibleTime: "
										+ avaibleTime + ", endDate: "
										+ endDate);
					}
					handler.sendEmptyMessage(CHECKODVLL);
					
					// loop() returns once the quit posted here runs, after any messages queued
					// earlier on this thread's looper. When the response is null, CHECKODVLL is
					// still sent with the placeholder values.
					new Handler().post(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				} else {
					Log.i(TAG, "responseGetODVLLInfo is null");
					isGetODVLLInfo = false;
					avaibleTime = 0;
					endDate = "0000-00-00";
					handler.sendEmptyMessage(CHECKODVLL);
				}

			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here covers the case where the activity closes before CHECKODVLL arrives.
		dismissdialogGetShareCricleInfo();
		odvllService = null;
		sendHandler = null;
	}

	public void dismissdialogGetShareCricleInfo() {
		if (dialogGetShareCricleInfo != null) {
			dialogGetShareCricleInfo.dismiss();
			dialogGetShareCricleInfo = null;
		}
	}

	private static final int REQUEST_CODE = 99;
	ResponseGetODVLLInfo responseGetODVLLInfo;
	ResponseGetMyProductInstancs responseMobileGetMyProductInstancs;
	public String account = null;
	public String accessid = null;
	public String accessKey = null;
	/**
	 * Bridges ODVLLService callbacks, which may arrive off the main thread, onto this screen's
	 * handler.
	 */
	class MyODVLLListener implements ODVLLService.ODVLLServiceListener {
		@Override
		public void handleMessage(int Status, String resultMsg) {
			if (sendHandler != null) {
				sendHandler
						.obtainMessage(MESSAGE_UPDATE_ODVLL_STATUS, Status, 0,
								resultMsg).sendToTarget();
			}
		}
	}

	
    /**
     * VpnService.prepare returns a consent intent only when consent is still missing; the answer
     * comes back in onActivityResult under REQUEST_CODE.
     */
    public void checkPermissions(final Context context) {
        Log.i(TAG, "enter checkPermissions method");
        Intent intent = android.net.VpnService.prepare(context);
        if (intent != null) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
            Log.i(TAG, " checkPermissions startActivityForResult");
        } else {//已经得到权限
        	Log.i(TAG, " checkPermissions!! ");
        }
    }

	/**
	 * VpnService授权结果，未授权则关闭页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any refused or unrelated result closes the screen, so the switch is never left waiting
		// for consent.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			Log.i(TAG, " checkPermissions on Activity Result");
			startOpenVpnIfPermitted();
		} else {
			Log.i(TAG, " ETimeActivity RESULT is not OK");
			finish();
		}

	}

	/**
	 * Both start messages are sent only when consent is already held and the service handler
	 * exists; otherwise nothing is sent and onActivityResult retries after consent.
	 */
	private void startOpenVpnIfPermitted() {
		if (VpnService.prepare(this) == null && VPNService.vpnHandler != null) {
			VPNService.vpnHandler.sendEmptyMessage(METHOD_STARTOPENVPN);
			VPNService.vpnHandler.sendEmptyMessage(VPNService.WAIT_VPN_CONNECT);
		}
	}
	/**
	 * True for service statuses 4 and 5; used to decide whether the switch may close the VPN.
	 */
	public boolean checkVPNStart() {
		int Status = VPNService.getVPNStatus();
		Log.i(TAG, "checkVPNStart:STATUS="+Status);
		return Status == 4
				|| Status == 5;
	}

	/**
	 * True for service statuses 0 and 8; used to pick the open path and the initial switch icon.
	 */
	public boolean checkVPNStop() {
		int Status = VPNService.getVPNStatus();
		Log.i(TAG, "checkVPNStart:STATUS="+Status);
		return Status == 0
				|| Status == 8;
	}

	/**
	 * Static check for other screens: true only when the stored preference is on and the service
	 * reports VPN_STATUS_USE_HIGHSPEED.
	 */
	public static boolean checkUGCUseOdvll(Context mContext) {
		boolean isUseUGCODVLL = false;
		boolean isODVLLUseHighSpeed = false;
		Log.i("ETimeActivity", "checkUGCUseOdvll");
		boolean factoryUGCODVLL = MgPreference.getBooleanPreference(
				"ugc_odvll_for_demo_is_open", false, mContext);
		if (VPNService.getVPNStatus() == VPNService.VPN_STATUS_USE_HIGHSPEED) {
			isODVLLUseHighSpeed = true;
		}
		if (factoryUGCODVLL && isODVLLUseHighSpeed) {
			isUseUGCODVLL = true;
		}
		return isUseUGCODVLL;
	}

	class buyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 跳转商品购买
			Intent intent = new Intent();
			intent.setClass(ETimeActivity.this, IshopActivity.class);
			// SINGLE_TOP reuses the shop activity if it is already on top instead of stacking
			// another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		
	}
	class jiasuListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "jiasuListener!! onClick");
			
			// All three credentials from startVpn must be present; before the fetch succeeds,
			// clicks are only logged.
			if ((account !=null)&&(accessid !=null)&&(accessKey !=null)) {
				if (checkVPNStop()) {
					Log.i(TAG, "open!! the vpn switch");
					if (!isCloseClicked) {
						isCloseClicked = true;
						jiasu.setBackgroundResource(R.drawable.icon_open);
						VPNService.setODVLLMode(VPNService.MODE_UGC_DEMO);
						// Starting the service by action within this package creates it if needed;
						// when its handler is not yet published, START_ODVLL_DELAY finishes the
						// setup once it is.
						Intent openIntent = new Intent(
								"com.lantaria.magpie.service.VPNService");
						openIntent.setPackage(getPackageName());
						startService(openIntent);
						if (VPNService.vpnHandler != null) {
							
							// ugcDemo走icv
							VPNService.domainIP[1] = MagpiePreDefineData.getICVServerIP(ETimeActivity.this);
							VPNService.odvllFlag[1] = "icv";
							ODVLLService mODVLLService = VPNService.getODVLLService();
							if (mODVLLService != null) {
								mODVLLService.setODVLLListener(mMyODVLLListener);
								mODVLLService.setODVLLInfo(account, accessid,
										accessKey);
							}
							Log.i(TAG, "RecordActivity:VPNService.vpnHandler NOT NULL");
							 checkPermissions(ETimeActivity.this);
							// 开启vpn
							startOpenVpnIfPermitted();
						} else {
							handler.sendEmptyMessageDelayed(START_ODVLL_DELAY, 500);
						}
						isOpenClicked = false;
					}
				} else {
					// A stop is issued only when the status counts as started; other statuses,
					// such as connecting ones, leave the switch unchanged.
					if ((checkVPNStart())&&(!isOpenClicked)) {
						Log.i(TAG, "close the vpn switch");
						isOpenClicked = true;
						jiasu.setBackgroundResource(R.drawable.icon_close);
						resultTxt.setText(getString(R.string.ready_vpn_status));
						if (VPNService.vpnHandler != null) {
							Log.i(TAG, "RecordActivity:VPNService.vpnHandler NOT NULL");
							// 关闭vpn
							if(VPNService.getVPNStatus() == VPNService.VPN_STATUS_USE_HIGHSPEED)
							{
								VPNService.vpnHandler.sendEmptyMessage(METHOD_STOPVLL);
								VPNService.vpnHandler.sendEmptyMessage(VPNService.STOPHIGHSPEED);
							}
							if(VPNService.getVPNStatus() == VPNService.VPN_STATUS_CONNECTED)
							{
								VPNService.vpnHandler.sendEmptyMessage(METHOD_STOPOPENVPN);
							}
						}
						isCloseClicked = false;
					}
						
				}
			}else{
				Log.i(TAG, "jiasuListener!! account null");
			}
		}

	}
}
