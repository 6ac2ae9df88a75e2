/*
 * Dialog for choosing server endpoints and debug switches. Each of the five spinners copies its
 * picked entry into an editable text field. Toggle buttons flip a stored demo flag and the static
 * MagpiePreDefineData.userODVLL flag, and a radio group sets the static etime_status. Confirm
 * checks the OpenFire address, stores every field in the "IP" preferences and in
 * MagpiePreDefineData, then re-initialises libMagpie from the saved login and head addresses.
 * Cancel only dismisses.
 */
package com.lantaria.magpie.common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.libMagpie;

public class FactoryMode extends Dialog {

	/**
	 * Each spinner listener writes the picked array entry into its paired text field, so a pick
	 * overwrites any hand-typed value. The field can still be edited afterwards, and confirm saves
	 * whatever the field holds.
	 */
	class SpinnerSelectedListener0 implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.e(debugTag, "You choice " + LoginIp[position]);
			loginIpEditText.setText(LoginIp[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Same pattern for the OpenFire spinner, indexing OpenFireIP with the adapter position.
	 */
	class SpinnerSelectedListener1 implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.i("FactoryMode", "You choice " + OpenFireIP[position]);
			openFireEditText.setText(OpenFireIP[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Same pattern for the ICV spinner; the position indexes ICVIP because that array backs the
	 * adapter.
	 */
	class SpinnerSelectedListener3 implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			ICVIPEditText.setText(ICVIP[position]);
			Log.e(debugTag, "You choice " + ICVIP[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Same pattern for the head-image spinner backed by HeadIP.
	 */
	class SpinnerSelectedListener4 implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			HeadIPText.setText(HeadIP[position]);
			Log.e(debugTag, "You choice " + HeadIP[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Same pattern for the user-guide spinner, whose adapter is built from
	 * MagpiePreDefineData.userGuide.
	 */
	class SpinnerSelectedListeneruserGuide implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			userGuideText.setText(MagpiePreDefineData.userGuide[position]);
			Log.e(debugTag, "You choice " + MagpiePreDefineData.userGuide[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Static tag used by the static version helpers, which cannot read the instance field
	 * debugTag.
	 */
	private static String TAG = "FactoryMode";
	public static final String NOTIFICATION_STARTSTATUS = "NotificationStartStatus";
	/**
	 * Static, so other classes can read it. It is reset to false on every onCreate and only the
	 * radio group sets it.
	 */
	public static boolean etime_status = false;
	public static final String[] LoginIp = { "http://b41.service.example:7008/",
			"http://main.service.example:7008/",
			"http://rd.service.example:7008/",
			"http://10.198.128.251:443/",
			"http://10.198.128.246:443/",
			"http://203.0.113.10:6074/",
			"http://203.0.113.10:6061/",
			"http://203.0.113.10:6048/",
			"http://10.134.148.70:443/",
			"http://192.168.2.109:443/",
			"http://rd.service.example:7008/" };

	/**
	 * Entries are host:port with no scheme; confirm splits them on ':' and requires a numeric
	 * second part.
	 */
	public static final String[] OpenFireIP = { "b41.service.example:7012",
			"main.service.example:7012", 
			"rd.service.example:7012",
			"10.198.128.251:5222",
			"10.198.128.246:5222",
			"203.0.113.10:6065",
			"203.0.113.10:6052",
			"203.0.113.10:6078",
			"10.134.148.70:5222",
			"192.168.2.109:5222" };

	public static Boolean isJiasuStartStatus = false;
	public static Boolean isLoginStatus = false;

	public static final String[] ICVIP = { "b41.storage.example:7002",
			"main.storage.example:27002",
			"rd.storage.example:7002",
			"10.198.128.253:8080",
			"192.168.2.100:8080",
			"main.storage.example:7002" };

	public static final String[] HeadIP = { "b41.service.example:7007",
			"main.service.example:7007",
			"rd.service.example:7007",
			"10.198.128.251:80",
			"10.198.128.246:80",
			"10.134.148.70:80",
			"192.168.2.109:80",
			"rd.service.example:7007" };

	/**
	 * Returns true when nothing has been saved under "status" yet.
	 */
	public static boolean getNotificationStartStatus(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(NOTIFICATION_STARTSTATUS, Context.MODE_PRIVATE);
		boolean status = sp.getBoolean("status", true);
		return status;
	}

	/**
	 * commit writes synchronously, so a following get sees the new value.
	 */
	public static void setNotificationStartStatus(Context mContext, boolean status) {
		SharedPreferences sp = mContext.getSharedPreferences(NOTIFICATION_STARTSTATUS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("status", status);
		editor.commit();
	}

	/**
	 * Returns -1 if the package lookup throws NameNotFoundException.
	 */
	public static int getVersionCode(Context mContext) {
		int verCode = -1;
		try {
			verCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			Log.i(TAG, "get version code:" + Integer.toString(verCode));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verCode;
	}

	/**
	 * Returns the empty string when the lookup fails.
	 */
	public static String getVersionName(Context mContext) {
		String versionName = "";
		try {
			versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			Log.i(TAG, "get version name:" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return versionName;
	}

	private TextView versionNameContent;
	private TextView versionCodeContent;
	private Spinner userGuideSpinner;
	private Spinner loginSpinner;
	private Spinner openfireSpinner;
	private Spinner ICVSpinner;
	private Spinner HeadImageSpinner;
	private EditText userGuideText;
	private EditText loginIpEditText;
	private EditText openFireEditText;
	private EditText ICVIPEditText;
	private EditText HeadIPText;
	private EditText networkLive;
	private Button fmconfirmbtn;
	private Button fmcancelbtn;
	private Button controllODVLLbutton;
	private Button ugc_odvll_demo;

	/**
	 * Mirrors the "ugc_odvll_for_demo_is_open" preference and is refreshed from it on every click.
	 */
	public Boolean ugcOdvllIsOpen;

	private String userGuideTextValue;
	private String loginIpEditTextvalue;
	private String openFireEditTextvalue;
	private String ICVIPEditTextvalue;
	private String headIPTextvalue;

	private SharedPreferences ipSharedPreferences;
	Context mContext;
	private RadioGroup etime_statusGroup;

	private String debugTag = "FactoryMode";

	/**
	 * The int is a theme resource passed straight to Dialog; the context is kept for preferences,
	 * resources and adapters.
	 */
	public FactoryMode(Context mContext, int themegafactory) {
		super(mContext, themegafactory);
		this.mContext = mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factorymode);
		// The static flag starts false on each opening, so it only becomes true if the radio group
		// changes during this dialog.
		etime_status = false;
		versionNameContent = (TextView) findViewById(R.id.version_name_content);
		versionCodeContent = (TextView) findViewById(R.id.version_code_content);
		versionNameContent.setText(getVersionName(mContext));
		versionCodeContent.setText(Integer.toString(getVersionCode(mContext)));

		// demo
		ugc_odvll_demo = (Button)findViewById(R.id.ugc_odvll_demo);
		networkLive = (EditText)findViewById(R.id.network_live_);
		ugcOdvllIsOpen = MgPreference.getBooleanPreference("ugc_odvll_for_demo_is_open", false, mContext);
		if(ugcOdvllIsOpen){
			ugc_odvll_demo.setText(R.string.close_demo);
		}else{
			ugc_odvll_demo.setText(R.string.open_demo);
		}
		// Reads the stored flag again instead of trusting the field, so the toggle always inverts
		// what is saved, then relabels the button to offer the opposite action.
		ugc_odvll_demo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ugcOdvllIsOpen = MgPreference.getBooleanPreference("ugc_odvll_for_demo_is_open", false, mContext);
				if(ugcOdvllIsOpen){
					MgPreference.setBooleanPreference("ugc_odvll_for_demo_is_open", false, mContext);
					ugc_odvll_demo.setText(R.string.open_demo);
				}else{
					MgPreference.setBooleanPreference("ugc_odvll_for_demo_is_open", true, mContext);
					ugc_odvll_demo.setText(R.string.close_demo);
				}
 				
			}
		});
		
		// Saves the raw text as "network_live" on every keystroke. Confirm later overwrites it
		// with the final value or with "1024".
		networkLive.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i(debugTag, "network live change value:" + s);
				MgPreference.setFlag("network_live", String.valueOf(s), mContext);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		controllODVLLbutton =  (Button)findViewById(R.id.control_odvll);
		if(MagpiePreDefineData.userODVLL){
			controllODVLLbutton.setText(R.string.close_odvll);
		}else{
			controllODVLLbutton.setText(R.string.open_odvll);
		}
		// Flips the static flag in place; nothing in this dialog saves it to preferences.
		controllODVLLbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MagpiePreDefineData.userODVLL){
					MagpiePreDefineData.userODVLL = false;
					controllODVLLbutton.setText(R.string.open_odvll);
				}else{
					MagpiePreDefineData.userODVLL = true;
					controllODVLLbutton.setText(R.string.close_odvll);
				}
			}
		});

		fmconfirmbtn = (Button) findViewById(R.id.fmconfirm);
		fmcancelbtn = (Button) findViewById(R.id.fmcancel);
		loginIpEditText = (EditText) findViewById(R.id.LoginIP);
		openFireEditText = (EditText) findViewById(R.id.OpenFireServerIP);
		ICVIPEditText = (EditText) findViewById(R.id.GAServerIP);
		HeadIPText = (EditText) findViewById(R.id.UploadBelmerexIP);
		userGuideText = (EditText) findViewById(R.id.user_guide_edittext);
		etime_statusGroup = (RadioGroup) findViewById(R.id.etime_status);
		etime_statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The label of the checked RadioButton is compared with "Open" ignoring case; any
				// other label sets the flag to false.
				etime_status = "Open".equalsIgnoreCase(((RadioButton) findViewById(checkedId)).getText().toString());

				Log.i(debugTag, "etime_status: " + etime_status);
			}

		});
		// Prefills each field with entry 0, so confirming without touching a spinner saves the
		// first entry of every list.
		loginIpEditText.setText(LoginIp[0]);
		openFireEditText.setText(OpenFireIP[0]);
		ICVIPEditText.setText(ICVIP[0]);
		HeadIPText.setText(HeadIP[0]);
		userGuideText.setText(MagpiePreDefineData.userGuide[0]);

		// create spingner
		loginSpinner = (Spinner) findViewById(R.id.LoginIPspinner);
		// One adapter variable is reused for all five spinners; each block replaces it with a new
		// adapter over its own array before wiring the next spinner.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, LoginIp);
		if (null != loginSpinner && null != adapter) {
			loginSpinner.setAdapter(adapter);
		} else if (null == loginSpinner) {
			Log.i(debugTag, "loginSpinner is  null");
		} else if (null == adapter) {
			Log.i(debugTag, "adapter is  null");
		}

		// The dropdown layout is set on the adapter that was just attached, so it applies to this
		// spinner only.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		loginSpinner.setOnItemSelectedListener(new SpinnerSelectedListener0());
		loginSpinner.setVisibility(View.VISIBLE);

		openfireSpinner = (Spinner) findViewById(R.id.OpenFireServerIPspinner);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, OpenFireIP);
		if (null != openfireSpinner && null != adapter) {
			openfireSpinner.setAdapter(adapter);
		} else if (null == openfireSpinner) {
			Log.i(debugTag, "openfireSpinner is  null");
		} else if (null == adapter) {
			Log.i(debugTag, "adapter is  null");
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		openfireSpinner.setOnItemSelectedListener(new SpinnerSelectedListener1());
		openfireSpinner.setVisibility(View.VISIBLE);

		ICVSpinner = (Spinner) findViewById(R.id.GAServerIPspinner);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, ICVIP);
		if (null != ICVSpinner && null != adapter) {
			ICVSpinner.setAdapter(adapter);
		} else if (null == ICVSpinner) {
			Log.i(debugTag, "gaCloudSpinner is  null");
		} else if (null == adapter) {
			Log.i(debugTag, "adapter is  null");
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ICVSpinner.setOnItemSelectedListener(new SpinnerSelectedListener3());
		ICVSpinner.setVisibility(View.VISIBLE);

		HeadImageSpinner = (Spinner) findViewById(R.id.UploadBelmerexIPspinner);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, HeadIP);
		if (null != HeadImageSpinner && null != adapter) {
			HeadImageSpinner.setAdapter(adapter);
		} else if (null == HeadImageSpinner) {
			Log.i(debugTag, "uploadBelmeRexSpinner is  null");
		} else if (null == adapter) {
			Log.i(debugTag, "adapter is  null");
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		HeadImageSpinner.setOnItemSelectedListener(new SpinnerSelectedListener4());
		HeadImageSpinner.setVisibility(View.VISIBLE);

		userGuideSpinner = (Spinner) findViewById(R.id.user_guide_spinner);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, MagpiePreDefineData.userGuide);
		if (null != userGuideSpinner && null != adapter) {
			userGuideSpinner.setAdapter(adapter);
		} else if (null == userGuideSpinner) {
			Log.i(debugTag, "userGuideSpinner is  null");
		} else if (null == adapter) {
			Log.i(debugTag, "adapter is  null");
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		userGuideSpinner.setOnItemSelectedListener(new SpinnerSelectedListeneruserGuide());
		userGuideSpinner.setVisibility(View.VISIBLE);

		fmconfirmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// store the network live value, falling back to the default when unchanged or empty
				if (!networkLive.getText().toString().equals(networkLive.getHint().toString())
						&& networkLive.getText().toString() != null && !networkLive.getText().toString().equals("")) {
					MgPreference.setFlag("network_live", networkLive.getText().toString(), mContext);
					Log.i(debugTag, "network live change value ok button :" + networkLive.getText().toString());
				} else {
					MgPreference.setFlag("network_live", "1024", mContext);
					Log.i(debugTag, "network live change value ok button default value:1024");
				}

				// The editor is created before validation; if the OpenFire check returns early,
				// nothing is committed.
				ipSharedPreferences = mContext.getSharedPreferences("IP", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = ipSharedPreferences.edit();

				loginIpEditTextvalue = loginIpEditText.getText().toString();
				openFireEditTextvalue = openFireEditText.getText().toString();
				ICVIPEditTextvalue = ICVIPEditText.getText().toString();
				headIPTextvalue = HeadIPText.getText().toString();
				userGuideTextValue = userGuideText.getText().toString();

				// Catching RuntimeException covers a missing ':' (ArrayIndexOutOfBoundsException)
				// and a non-numeric port (NumberFormatException). With extra colons only the
				// second part counts: "h:7012:x" gives port 7012.
				String[] openFireParts = openFireEditTextvalue.split(":");
				int openFirePort;
				try {
					openFirePort = Integer.parseInt(openFireParts[1]);
				} catch (RuntimeException e) {
					Log.e(debugTag, "invalid OpenFire address: " + openFireEditTextvalue);
					return;
				}

				// All field values have already been copied into strings, so dismissing here loses
				// nothing that follows.
				FactoryMode.this.dismiss();

				// The static fields are updated so the running process uses the new login, head
				// and user-guide values at once. The ICV address and the OpenFire port are only
				// written to preferences here.
				MagpiePreDefineData.LoginAddress = loginIpEditTextvalue;
				MagpiePreDefineData.headdefaultIPPortString = headIPTextvalue;
				MagpiePreDefineData.userGuideDefault = userGuideTextValue;
				editor.putString("LoginAddress", loginIpEditTextvalue);
				editor.putString("OpenFireAddress", openFireEditTextvalue);
				editor.putString("headDefalutIp", headIPTextvalue);
				editor.putString("ICVServerIpAddress", ICVIPEditTextvalue);
				editor.putString("userGuide", userGuideTextValue);
				Log.d(debugTag, ">>>>>>loginIpEditTextvalue=" + loginIpEditTextvalue);
				Log.d(debugTag, ">>>>>>openFireEditTextvalue=" + openFireEditTextvalue);
				Log.d(debugTag, ">>>>>>headDefalutIp=" + headIPTextvalue);
				Log.d(debugTag, ">>>ICVIPEditTextvalue=" + ICVIPEditTextvalue);

				// The OpenFire value must be "host:port" with a numeric port. For
				// "rd.service.example:7012" this stores host "rd.service.example" and port 7012.
				// A value with no ':' or a non-numeric port is rejected before the dialog is
				// dismissed, so nothing is changed in memory or saved.
				MagpiePreDefineData.openfireHostDefaultAddress = openFireEditTextvalue.split(":")[0];
				editor.putString("openfireHostDefaultAddress", openFireEditTextvalue.split(":")[0]);
				editor.putInt("openfireDefaultPort", openFirePort);
				// commit finishes the write before initlibMagpie reads the addresses back through
				// MagpiePreDefineData.
				editor.commit();
				initlibMagpie();

			}

		});

		fmcancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FactoryMode.this.dismiss();
			}

		});
	}

	private void initlibMagpie() {

		// extract login ip and port
		String loginAddress = MagpiePreDefineData.getLoginAddress(mContext);
		String loginIP = loginAddress.substring(loginAddress.indexOf(":") + 3, loginAddress.lastIndexOf(":"));
		String loginPort = loginAddress.substring(loginAddress.lastIndexOf(":") + 1, loginAddress.lastIndexOf("/"));

		String headIPAddress = MagpiePreDefineData.getHeadServerIP(mContext);
		String headPortAddress = MagpiePreDefineData.getHeadServerPort(mContext);

		// Both Init overloads are called in turn, and each opens its own stream of the raw
		// trustcert resource. The first takes the head server address and port along with the
		// login port; the second takes the parsed login host and port.
		libMagpie.Init(headIPAddress, loginPort, headPortAddress,
				mContext.getResources().openRawResource(R.raw.trustcert), mContext.getApplicationContext(), "");
		libMagpie.Init(loginIP, loginPort, mContext.getResources().openRawResource(R.raw.trustcert), mContext, null);

	}
}
