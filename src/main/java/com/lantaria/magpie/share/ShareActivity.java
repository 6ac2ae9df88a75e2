/*
 * Runs the share screen: a set of tappable panels that start pickers, a network check for live
 * streaming or a web page, and then turn what those screens return into intents for
 * LetvShareingActivity, LiveQuality or LiveShareCircleActivity. Clicks go through
 * mediaButtonListener, which starts activities with request codes 0, 1, 100 or UPLOAD_TYPE.
 * onActivityResult matches those request and result codes to pick the next screen, turning picked
 * URIs into file paths through uriToUrl and getRealPath. Alongside this, the user's head portrait
 * is downloaded to external storage at creation and drawn through headHandler once the download
 * completes. The nickname is cut to the width of its text view after layout.
 */
package com.lantaria.magpie.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.LiveShareCircleActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.fastcircle.GuideShareActivity;
import com.lantaria.magpie.live.LiveQuality;
import com.lantaria.magpie.live.ODVLLCheckNetwork;
import com.lantaria.magpie.mediasbrower.MediaBrowerMainActivity;
import com.lantaria.magpie.mediasbrower.MediaInfor;
import com.lantaria.magpie.mediascan.AudioPickActivity;
import com.lantaria.magpie.mediascan.ImagePickActivity;
import com.lantaria.magpie.module.OnDownloadStatusChangeListener;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.util.BitmapUtil;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ShareActivity extends Activity
{
	private String TAG = "ShareActivity";
	private LinearLayout multimedia;
	private LinearLayout liveon;
	private LinearLayout letvshare;
	private LinearLayout voiceimage;
	private LinearLayout shareimage;
	private LinearLayout sharevideo;
	private RelativeLayout study_sound;
	/**
	 * Set to this instance's shareActivityHandler in onCreate, so code outside the activity can
	 * post ENABLE_SHARE_BUTTON to it. It keeps pointing at the most recently created instance.
	 */
	public static Handler shareTabHandler;
	private ImageView head_portrait;
	/**
	 * Message codes checked by shareActivityHandler; only ENABLE_SHARE_BUTTON has an effect there.
	 */
	private final int ENABLE_SHARE_BUTTON = 35;
	private final int DISABLE_SHARE_BUTTON = 36;
	public static int notification = 0;
	/**
	 * Static flag read and cleared in onResume; when true, the portrait is redrawn from the saved
	 * file without starting another download.
	 */
	public static boolean isHeadChenged = false;
	/**
	 * Name of the SharedPreferences file and the boolean key inside it; once that key reads true,
	 * onResume hides the study_sound panel.
	 */
	public static final String UPLOADINFO = "uploadvoicepictruesuccess";
	public static final String SAVE = "wethersuccess";
	private final static String REQUEST_NETWORKINFO_TYPE = "request_networkinfo_type";
	/**
	 * Extra key that carries the chosen network quality value to LiveQuality.
	 */
	private final static String NETWORK_STATUS_RESULT = "network_status_result";
	/**
	 * Extra key in the ODVLLCheckNetwork result that holds the measured upload quality; a missing
	 * key reads as LOW_NETWORK_STATUS_FOR_LIVE, which is 0.
	 */
	private final static String UPLOAD_NETWORK_INFO = "upload_network_info";
	/**
	 * Quality values sent to LiveQuality: 1 for normal, 2 for high, and 3 from the no-argument
	 * startLiveAnyway.
	 */
	private final static int HIGH_DEFINITION_LIVE_FLAG = 2;
	private final static int NORMAL_DEFINITION_LIVE_FLAG = 1;
	private final static int LOW_NETWORK_STATUS_FOR_LIVE = 0;
	/**
	 * Serves both as the request code for ODVLLCheckNetwork and as the result code it must return
	 * for the upload branch of onActivityResult to run.
	 */
	private final static int UPLOAD_TYPE = 110;
	/**
	 * Result codes that send the user to LiveShareCircleActivity instead of live setup.
	 */
	private final static int GET_ODVLLINFO_ERROR = 113;
	private final static int NO_USE_ODVLL_RESULT = 117;
	private final static int NETWORK_BAD_LIVE_FLAG = 3;
	/**
	 * Pixel width of the default head drawable, measured in onCreate; it sets the portrait view's
	 * minimum size and the size of the decoded portrait bitmap.
	 */
	private int headWidth = 0;
	private float nickNameWidth = 0;
	private TextView nickNameTextView;
	private String nickName = null;
	private Context mContext = this;
	/**
	 * Gates each MobclickAgent analytics call below.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// Publishes this instance's handler through the static field, so that outside posts reach
		// the current screen.
		shareTabHandler = shareActivityHandler;

		multimedia = (LinearLayout) findViewById(R.id.multimedia);
		liveon = (LinearLayout) findViewById(R.id.liveon);
		letvshare = (LinearLayout) findViewById(R.id.leshishare);
		voiceimage = (LinearLayout) findViewById(R.id.voiceimage);
		shareimage = (LinearLayout) findViewById(R.id.shareimage);
		sharevideo = (LinearLayout) findViewById(R.id.sharevideo);
		study_sound = (RelativeLayout) findViewById(R.id.study_sound);
		head_portrait = (ImageView) findViewById(R.id.head_portrait);

		// Every panel gets its own instance of the same listener type, which holds no state and
		// dispatches on the clicked view id.
		multimedia.setOnClickListener(new mediaButtonListener());
		liveon.setOnClickListener(new mediaButtonListener());
		letvshare.setOnClickListener(new mediaButtonListener());
		voiceimage.setOnClickListener(new mediaButtonListener());
		shareimage.setOnClickListener(new mediaButtonListener());
		sharevideo.setOnClickListener(new mediaButtonListener());
		study_sound.setOnClickListener(new mediaButtonListener());

		nickNameTextView = (TextView) findViewById(R.id.tv_share_nickname);
		ViewTreeObserver vto = nickNameTextView.getViewTreeObserver();
		// The default of a single space keeps ellipsize working on a non-null string when no
		// nickname has been saved.
		nickName = MgPreference.getFlag("nickname", " ", this);
		// The view's width is only known after layout, so truncation waits for the global layout
		// pass. For example, a 200 px wide view with a longer nickname shows only the part that
		// fits, ending in an ellipsis.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				nickNameWidth = nickNameTextView.getWidth();
				CharSequence charSequence = TextUtils.ellipsize(nickName,
						nickNameTextView.getPaint(), nickNameWidth,
						TextUtils.TruncateAt.END);
				nickNameTextView.setText(charSequence);
			}
		});

		// Decodes the default head drawable only to read its width, then recycles it; the portrait
		// view gets at least that size before any downloaded image arrives.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_user_head);
		headWidth = bitmap.getWidth();
		head_portrait.setMinimumHeight(headWidth);
		head_portrait.setMinimumWidth(headWidth);
		bitmap.recycle();

		// Starts the portrait download; completion comes back through
		// onDownloadStatusChangeListener and then headHandler.
		displayHeadPortrait();

		// When the stored fast_flag is the string true, the guide screen opens on top of this one
		// each time the activity is created.
		if (MgPreference.getFlag("fast_flag", "false", this).equals("true"))
		{
			Intent shareStudyIntent = new Intent();
			shareStudyIntent.setClass(this, GuideShareActivity.class);
			startActivity(shareStudyIntent);
		}
	}

	protected void onResume()
	{
		super.onResume();
		// Once SAVE reads true, the study_sound panel is hidden on this and every later resume.
		SharedPreferences sp = getSharedPreferences(UPLOADINFO, MODE_PRIVATE);
		Boolean ischeck = sp.getBoolean(SAVE, false);
		if (ischeck)
		{
			study_sound.setVisibility(View.GONE);
		}
		if (isAnalyze)
		{
			MobclickAgent.onResume(this);
		}

		// 昵称超出显示宽度时，末尾显示为省略号
		ViewTreeObserver vto = nickNameTextView.getViewTreeObserver();
		// Rereads the nickname on each resume, so the listener below applies the current value at
		// the next layout pass.
		nickName = MgPreference.getFlag("nickname", " ", this);
		Log.i(TAG, "nickname:" + nickName);
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				nickNameWidth = nickNameTextView.getWidth();
				CharSequence charSequence = TextUtils.ellipsize(nickName,
						nickNameTextView.getPaint(), nickNameWidth,
						TextUtils.TruncateAt.END);
				nickNameTextView.setText(charSequence);
			}
		});

		// Reloads the portrait from the saved file when the static flag is raised, then clears the
		// flag so the next resume skips the reload.
		if (isHeadChenged)
		{
			setHeadPortrait();
			isHeadChenged = false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (isAnalyze)
		{
			MobclickAgent.onPause(this);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share, menu);
		return true;
	}

	// 网络状况不好时，则弹出网络状况不好的提示框
	public void showNetworkBadToast()
	{
		// Builds a short custom toast, centered vertically, whose two text lines come from string
		// resources.
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.network_info_bad_toast,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);

		TextView networkBad1 = (TextView) layout
				.findViewById(R.id.toast_title1);
		TextView networkBad2 = (TextView) layout
				.findViewById(R.id.toast_title2);
		// 设置提示内容
		networkBad1.setText(R.string.live_network_bad_prompt1);
		networkBad2.setText(R.string.live_network_bad_prompt2);

		toast.show();
	}

	// 返回的错误提示框
	public void showToast(String titleToast)
	{
		// Follows the same toast pattern as showNetworkBadToast, but with a single title line
		// supplied by the caller.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.network_connect_error,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(mContext);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);

		TextView networkError = (TextView) layout
				.findViewById(R.id.toast_title);
		networkError.setText(titleToast);

		toast.show();
	}

	/**
	 * Copies the five ODVLL access values from the network-check result into the next intent.
	 * Missing string extras are copied as null, and a missing availableTime as -1.
	 */
	public void addIntentExtra(Intent mIntent, Intent dataIntent)
	{
		mIntent.putExtra("odvll_info_accessid",
				dataIntent.getStringExtra("odvll_info_accessid"));
		mIntent.putExtra("odvll_info_accessKey",
				dataIntent.getStringExtra("odvll_info_accessKey"));
		mIntent.putExtra("odvll_info_vlluserid",
				dataIntent.getStringExtra("odvll_info_vlluserid"));
		mIntent.putExtra("odvll_info_availableTime",
				dataIntent.getLongExtra("odvll_info_availableTime", -1));
		mIntent.putExtra("odvll_info_endDate",
				dataIntent.getStringExtra("odvll_info_endDate"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// get ODVLLCheckNetwork Activity upload infomation
		if (UPLOAD_TYPE == resultCode && UPLOAD_TYPE == requestCode)
		{
			Log.i(TAG, "get ODVLLCheckNetwork upload flag");
			Log.i(TAG,
					"onActivityResult(int requestCode, int resultCode, Intent data)");

			// 分享流程中取信息
			if (data != null)
			{
				// A positive value, such as 2, is passed to LiveQuality unchanged. A value of 0,
				// which is also the default when the extra is absent, falls back to
				// startLiveAnyway, which still asks for normal definition.
				int currentUploadNetworkIfo = data.getIntExtra(
						UPLOAD_NETWORK_INFO, LOW_NETWORK_STATUS_FOR_LIVE);
				Log.i(TAG, "get currentUploadNetworkIfo : "
						+ currentUploadNetworkIfo);
				if (currentUploadNetworkIfo > 0)
				{
					// 如果上传网络状况正常或良好，
					// 设置进直播时的网络质量
					Intent mIntent = new Intent();
					mIntent.setClass(this, LiveQuality.class);
					mIntent.putExtra(NETWORK_STATUS_RESULT,
							currentUploadNetworkIfo);
					addIntentExtra(mIntent, data);
					mIntent.addFlags(0x10000000);
					startActivity(mIntent);
				} else
				{
					// 如果上传网络状况不好, 上传检测结果出现异常, 或节点分配错误
					startLiveAnyway(data);

				}

			}
		}

		// 获取odvll信息失败, 则进入直播汇
		if (GET_ODVLLINFO_ERROR == resultCode)
		{
			// The result-code checks are separate ifs, so these two branches look only at the
			// result code, whichever request started the child.
			Log.i(TAG, "get GET_ODVLLINFO_ERROR upload flag");
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, LiveShareCircleActivity.class);
			mIntent.putExtra("playprofit", 0);
			mIntent.addFlags(0x10000000);
			startActivity(mIntent);
		}

		// 不使用odvll服务, 进入直播汇
		if (NO_USE_ODVLL_RESULT == resultCode)
		{
			Log.i(TAG,
					"get GET_ODVLLINFO_result __no use odvll service!");
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, LiveShareCircleActivity.class);
			mIntent.putExtra("playprofit", 0);
			mIntent.addFlags(0x10000000);
			startActivity(mIntent);
		}

		// Result of ImagePickActivity or AudioPickActivity: request 100 with result 21 carries the
		// chosen MediaInfor list under media_return and its type under media_type.
		if (requestCode == 100 && resultCode == 21)
		{
			ArrayList<MediaInfor> dataArray = (ArrayList<MediaInfor>) data
					.getSerializableExtra("media_return");
			// An empty selection stops here with a toast, which also skips the RESULT_OK handling
			// below.
			if (dataArray.size() <= 0)
			{
				Toast.makeText(this, R.string.no_select, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent shareIntent = new Intent();
			shareIntent.putExtra("from", "multi_share");
			ArrayList<String> strArrayList = new ArrayList<String>();
			for (MediaInfor m : dataArray)
			{
				// LetvShareingActivity receives both the bare path list and the full MediaInfor
				// list, with from set to multi_share.
				strArrayList.add(m.getMediaPath());
			}
			shareIntent.putStringArrayListExtra("dataArray", strArrayList);
			shareIntent.putExtra("shareInfo", dataArray);
			shareIntent.putExtra("currentType",
					data.getIntExtra("media_type", -1));
			Log.e(TAG, "Dataarray:" + strArrayList.size());
			shareIntent.setClass(this, LetvShareingActivity.class);
			startActivity(shareIntent);
		}

		// System picker results: request 0 was an image pick and request 1 a video pick, and
		// currentType passes that number on.
		if (resultCode == Activity.RESULT_OK && data != null)
		{
			Intent shareIntent = new Intent();
			shareIntent.putExtra("from", "multi_share");

			ArrayList<String> strArrayList = new ArrayList<String>();
			if (requestCode == 0)
			{
				// uriToUrl returns null when neither lookup finds a path, and the list then stays
				// empty.
				String URL = uriToUrl(data.getData(), 0);
				if (URL != null)
				{
					strArrayList.add(URL);
				}
				shareIntent.putExtra("currentType", 0);
			} else if (requestCode == 1)
			{
				String URL = uriToUrl(data.getData(), 1);
				if (URL != null)
				{
					strArrayList.add(URL);
				}
				shareIntent.putExtra("currentType", 1);
			}

			// Paths must pass CheckInput's file name check before sharing; if they fail, a long
			// toast about a comma in the file name is shown instead.
			if (CheckInput.checkFileNameListPattern(strArrayList))
			{
				ArrayList<MediaInfor> shareInfo = new ArrayList<MediaInfor>();
				for (String path : strArrayList)
				{
					MediaInfor m = new MediaInfor();
					m.setMediaPath(path);
					m.setMediaId(data.getData().getLastPathSegment());
					shareInfo.add(m);
				}
				shareIntent.putExtra("shareInfo", shareInfo);
				shareIntent.putStringArrayListExtra("dataArray", strArrayList);
				shareIntent.setClass(this, LetvShareingActivity.class);
				startActivity(shareIntent);
			} else
			{
				Toast.makeText(this, getString(R.string.upload_filename_has_comma),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Used when the measured upload quality is not positive: it still opens LiveQuality at normal
	 * definition and passes the ODVLL extras from the check result.
	 */
	private void startLiveAnyway(Intent mData)
	{
		Intent mIntent = new Intent();
		mIntent.setClass(this, LiveQuality.class);
		mIntent.putExtra(NETWORK_STATUS_RESULT,
				NORMAL_DEFINITION_LIVE_FLAG);
		addIntentExtra(mIntent, mData);
		mIntent.addFlags(0x10000000);
		startActivity(mIntent);
	}

	/**
	 * Variant that sends NETWORK_BAD_LIVE_FLAG, 3, and copies no ODVLL extras.
	 */
	private void startLiveAnyway()
	{
		Intent mIntent = new Intent();
		mIntent.setClass(this, LiveQuality.class);
		mIntent.putExtra(NETWORK_STATUS_RESULT,
				NETWORK_BAD_LIVE_FLAG);
		mIntent.addFlags(0x10000000);
		startActivity(mIntent);
	}

	/**
	 * Asks the content resolver for the DATA column of the URI and takes the first row. With no
	 * cursor, no rows or a null value, it falls back to getRealPath, which also handles file URIs.
	 */
	private String uriToUrl(Uri mUri, int type)
	{
		Cursor cursor = this.getContentResolver().query(mUri,
				new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
		String mURL = null;
		Log.e(TAG, "uriToUrl:mUri=" + mUri.toString());
		if (cursor != null && cursor.getCount() > 0)
		{
			if (cursor.moveToFirst())
			{
				mURL = cursor.getString(0);

			}
			cursor.close();
		} else
		{
			Log.e(TAG, "uriToUrl:null");
		}
		if (mURL == null)
		{
			mURL = getRealPath(mUri, type);
		}
		Log.e(TAG, "uriToUrl:mUrl=" + mURL);
		return mURL;
	}

	/**
	 * Returns null for a null URI, or for a scheme other than content or file.
	 */
	private String getRealPath(Uri fileUrl, int type)
	{
		String fileName = null;
		Uri filePathUri = fileUrl;

		Log.e(TAG, "getRealPath:fileUrl=" + fileUrl);

		if (fileUrl != null)
		{
			// For content URIs, every type branch resolves the same DATA column name.
			// When the provider lacks that column, getColumnIndex returns -1 and fileName stays
			// null.
			if (fileUrl.getScheme().toString().compareTo("content") == 0)
			{
				// content://开头的uri
				Cursor cursor = getContentResolver().query(fileUrl, null, null,
						null, null);
				if (cursor != null && cursor.moveToFirst())
				{
					int column_index = 0;
					if (type == 2)
					{
						column_index = cursor
								.getColumnIndex(MediaStore.MediaColumns.DATA);
					} else if (type == 1)
					{
						column_index = cursor
								.getColumnIndex(MediaStore.MediaColumns.DATA);
					} else
					{
						column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
					}
					if (column_index >= 0)
					{
						fileName = cursor.getString(column_index);
					}
					Log.e(TAG, "getRealPath:Content:fileName=" + fileName);
					cursor.close();
				}
			} else if (fileUrl.getScheme().compareTo("file") == 0)
			{
				// file:///开头的uri

				// 将file:///格式的uri 转换为字符串
				String decodeFileName = filePathUri.toString();
				// 将字符串解码
				String[] fileNameSplit = decodeFileName.replace("file://", "").split("/");
				for (int i = 0; i < fileNameSplit.length; i++)
				{
					try
					{
						fileNameSplit[i] = URLDecoder.decode(fileNameSplit[i],
								"UTF-8");
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
				decodeFileName = "";
				for (int i = 0; i < fileNameSplit.length; i++)
				{
					// Segment 0 is empty for an absolute path, so joining it without a slash still
					// gives the result its leading slash.
					if (i == 0)
						decodeFileName += fileNameSplit[i];
					else
						decodeFileName += ("/" + fileNameSplit[i]);
				}
				fileName = decodeFileName;
			}
		}
		Log.e(TAG, "getRealPath:fileName=" + fileName);
		return fileName;
	}

	// 下载用户头像
	private void displayHeadPortrait()
	{// 直接创建本地文件名
		// The target is a file named userheadportrait under iSharing and the username on external
		// storage. Only its parent folders are created here, and setHeadPortrait later reads the
		// same path.
		String mobileName = MgPreference.getFlag("username", "", this);
		String userPhotoFoler = Environment.getExternalStorageDirectory()
				+ "/iSharing/" + mobileName + "/userheadportrait";

		File userPhotoSaveFile = new File(userPhotoFoler);
		if (!userPhotoSaveFile.getParentFile().exists())
		{
			userPhotoSaveFile.getParentFile().mkdirs();
		}
		String userPhotoSaveURL = userPhotoSaveFile.getPath();

		// The download goes through libMagpie and reports back through the listener defined below.
		libMagpie.UserPhotoDownload(mobileName, userPhotoSaveURL,
				onDownloadStatusChangeListener);

	}

	private void setHeadPortrait()
	{
		try
		{
			String mobileName = MgPreference.getFlag("username", "", this);
			String userPhotoFoler = Environment.getExternalStorageDirectory()
					+ "/iSharing/" + mobileName + "/userheadportrait";

			// Decodes the saved file at headWidth by headWidth and rounds it through BitmapUtil;
			// if any step throws, the current image stays in place.
			Bitmap headBitmap = BitmapUtil.getRoundedCornerBitmap(BitmapUtil
					.getBitmapFromFile(userPhotoFoler, headWidth, headWidth),
					headWidth);

			head_portrait.setImageBitmap(headBitmap);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Only completion matters here: start, progress and failure are ignored. Completion posts an
	 * empty message, so the portrait is drawn by headHandler and not on the thread that reports
	 * the download.
	 */
	private OnDownloadStatusChangeListener onDownloadStatusChangeListener = new OnDownloadStatusChangeListener()
	{

		@Override
		public void onDownloadStart()
		{
		}

		@Override
		public void onDownloadProgressUpdate(long downloadedSize, int progress)
		{
		}

		@Override
		public void onDownloadFailed(ResponseErrorCode errorCode)
		{
		}

		@Override
		public void onDownloadComplete()
		{
			headHandler.obtainMessage().sendToTarget();
		}
	};

	/**
	 * Created during construction of the activity, so it handles messages on that thread's looper,
	 * and setHeadPortrait updates the view there.
	 */
	@SuppressLint("HandlerLeak")
	Handler headHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			setHeadPortrait();
		}
	};

	/**
	 * Reached by outside code through shareTabHandler.
	 */
	public Handler shareActivityHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == ENABLE_SHARE_BUTTON)
			{
				// enableShareButton reattaches listeners to six panels; study_sound is not one of
				// them.
				enableShareButton();
			} else if (msg.what == DISABLE_SHARE_BUTTON)
			{
			}
		};
	};

	private void enableShareButton()
	{
		shareimage.setOnClickListener(new mediaButtonListener());
		multimedia.setOnClickListener(new mediaButtonListener());
		sharevideo.setOnClickListener(new mediaButtonListener());
		voiceimage.setOnClickListener(new mediaButtonListener());
		liveon.setOnClickListener(new mediaButtonListener());
		letvshare.setOnClickListener(new mediaButtonListener());
		
	}

	/**
	 * Dispatches on the clicked view id. The request codes tie each launch to a branch of
	 * onActivityResult: 0 and 1 for the system image and video pickers, 100 for ImagePickActivity
	 * and AudioPickActivity, and UPLOAD_TYPE for the network check. The media browser and the
	 * study link start without expecting a result.
	 */
	class mediaButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent mediaIntent = new Intent();
			// Only the image and video branches use this ACTION_PICK intent, and each sets its
			// MIME type first.
			Intent intent = new Intent(Intent.ACTION_PICK);
			switch (v.getId())
			{
			case R.id.multimedia:
				if (isAnalyze)
				{
					MobclickAgent.onEvent(ShareActivity.this, "share_media");
				}
				mediaIntent.setClass(ShareActivity.this,
						MediaBrowerMainActivity.class);
				startActivity(mediaIntent);
				break;

			case R.id.liveon:
				if (isAnalyze)
				{
					MobclickAgent.onEvent(ShareActivity.this, "share_live");
				}
				Intent mIntent = new Intent();
				mIntent.setClass(ShareActivity.this, ODVLLCheckNetwork.class);
				// 返回的是上传节点对应ODVLL信息，需要传给下个活动
				startActivityForResult(mIntent, UPLOAD_TYPE);
				Log.i(TAG, "start ODVLLCheckNetwork activity");
				break;

			case R.id.voiceimage:
				mediaIntent.setClass(ShareActivity.this,
						ImagePickActivity.class);
				startActivityForResult(mediaIntent, 100);
				break;

			case R.id.leshishare:
				mediaIntent.setClass(ShareActivity.this,
						AudioPickActivity.class);
				startActivityForResult(mediaIntent, 100);
				break;

			case R.id.shareimage:
				intent.setType("image/*");
				startActivityForResult(intent, 0);
				break;

			case R.id.sharevideo:
				intent.setType("video/*");
				startActivityForResult(intent, 1);
				break;
			// Opens a fixed web address in whichever app handles the VIEW action.
			case R.id.study_sound:
				Intent studyIntent = new Intent();
				studyIntent
						.setData(Uri
								.parse("http://yuntv.letv.com/bcloud.html?uu=YOUR_LETV_UU&vu=78d54400fa&auto_play=1&gpcflag=1&width=1280&height=720"));
				studyIntent.setAction("android.intent.action.VIEW");
				startActivity(studyIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows a custom toast, inflated from custom_toast_no_sharecircle and built with the
	 * application context, centered vertically.
	 */
	class buttonNoShareCircleListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			LayoutInflater inflater = LayoutInflater.from(ShareActivity.this);
			View layout = inflater
					.inflate(R.layout.custom_toast_no_sharecircle,
							(ViewGroup) findViewById(R.id.toast_layout_root));
			Toast toast = new Toast(getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setView(layout);
			toast.show();

		}
	}
}
