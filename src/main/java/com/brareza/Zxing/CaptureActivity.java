package com.brareza.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.R;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.fastcircle.GuideAfterRegisterActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.sharecircle.FastTvboxSettingActivity;
import com.lantaria.magpie.sharecircle.GuideNoCircleActivity;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.lantaria.magpie.sharecircle.ShareCreateMemberBoxActiviy;
import com.umeng.analytics.MobclickAgent;

/**
 * Scans the QR code a TV box shows (its share code) with the camera, then creates the share
 * circle with that box: extras "ShareName" (circle name), and when binding a box to an existing
 * circle "from" ("fastcircle" or "orgcircle"), "virtualsharecode" and "TvboxName". Camera frames
 * are decoded on a decode thread; the results come back to captureHandler.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = "CaptureActivity";

	private final int CREATE_SUCCESS = 1;
	private final int CREATE_FAIL = 2;

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface = false;
	private boolean previewing = false;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private DialogProgressBaseStyle loadingDialog = null;

	private String shareName;
	private String fromString;
	private String virtualShareCode;
	private String tvboxName;
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shareName = bundle.getString("ShareName");
			fromString = bundle.getString("from");
			virtualShareCode = bundle.getString("virtualsharecode");
			tvboxName = bundle.getString("TvboxName");
		}
		if (tvboxName == null) {
			tvboxName = MgPreference.getFlag("nickname", "", this) + getString(R.string.sharecircle_someone_sharebox);
		}
		Log.i(TAG, "shareName=" + shareName + ", from=" + fromString + ", tvboxName=" + tvboxName);

		findViewById(R.id.capture_title_back).setOnClickListener(this);
		findViewById(R.id.cancel_qrcode).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.decode:
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					break;
				case R.id.quit:
					Looper.myLooper().quit();
					break;
				}
			}
		};
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			startCamera();
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
		stopCamera();
		decodeHandler.sendEmptyMessage(R.id.quit);
		captureHandler.removeMessages(R.id.decode_succeeded);
		captureHandler.removeMessages(R.id.decode_failed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_title_back:
		case R.id.cancel_qrcode:
			finish();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startCamera() {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
			camera.setDisplayOrientation(90);
		} catch (Exception e) {
			Log.e(TAG, "open camera: " + e.getMessage());
			if (camera != null) {
				camera.release();
				camera = null;
			}
			finish();
			return;
		}
		captureHandler.sendEmptyMessage(R.id.restart_preview);
	}

	private void stopCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	/** asks the camera for the next frame, which goes to the decode thread */
	private void requestPreviewFrame() {
		if (camera == null)
			return;
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
			}
		});
	}

	/** on the decode thread: looks for a QR code in the preview frame (YUV, luminance first) */
	private void decode(byte[] data, int width, int height) {
		String text = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			text = result.getText();
		} catch (Exception e) {
			// no QR code in this frame
		}
		if (text != null) {
			captureHandler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
		} else {
			captureHandler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	/** a code was read: beep, stop scanning and create the circle with it */
	private void handleDecode(final String shareCode) {
		Log.i(TAG, "handleDecode, shareCode=" + shareCode);
		if (camera == null)
			return;
		camera.stopPreview();
		previewing = false;
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			beep.start();
		}
		if (loadingDialog == null) {
			loadingDialog = new DialogProgressBaseStyle(this, R.layout.uploaduserphotoprogressbar, R.style.progressBar_dialog);
		}
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				ResponseErrorCode createErrorCode = libMagpie.CreateHomeShare(
						MgPreference.getFlag("sessionid", "", CaptureActivity.this), shareCode.trim(),
						virtualShareCode == null ? "" : virtualShareCode, shareName, tvboxName, true);
				if (createErrorCode.errorCode.type == 0) {
					captureHandler.sendEmptyMessage(CREATE_SUCCESS);
				} else {
					Log.d(TAG, "create fail, subcode=" + createErrorCode.errorCode.subCode + ";Description="
							+ createErrorCode.errorCode.Description);
					captureHandler.obtainMessage(CREATE_FAIL, createErrorCode.errorCode.subCode, 0).sendToTarget();
				}
			}
		}.start();
	}

	private void createSuccess() {
		if (isAnalyze) {
			MobclickAgent.onEvent(this, "new_sharecrcle_success");
		}
		if (ShareCircleMainActivity.refreshHandler != null) {
			ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
		}
		SharedPreferences shareCircleRemindInfo = getSharedPreferences(StartActivity.SHARECIRCLE_NEED_REMIND, Activity.MODE_PRIVATE);
		shareCircleRemindInfo.edit().putInt(StartActivity.SHARECIRCLE_NEED_REMIND, 0).commit();

		if (fromString == null) {
			// a new circle: close the create screens and show the circle list
			MyApplication.getInstance().finishCircleActivityList();
			MyApplication.getInstance().clearCircleActivityList();
			Intent intent = new Intent(this, TabDesignActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("comefrom", "captureactivity");
			startActivity(intent);
		} else {
			// a box bound to an existing circle: back to the screen that bound it
			if (GuideNoCircleActivity.guideNoHandler != null) {
				GuideNoCircleActivity.guideNoHandler.sendEmptyMessage(GuideNoCircleActivity.FINISH_THIS_ACTIVITY);
			}
			if (FastTvboxSettingActivity.fastTvboxSettingHandler != null) {
				FastTvboxSettingActivity.fastTvboxSettingHandler.sendEmptyMessage(FastTvboxSettingActivity.FINISH_THIS_ACTIVITY);
			}
			if (fromString.equals("fastcircle") && GuideAfterRegisterActivity.fastCircleHandler != null) {
				GuideAfterRegisterActivity.fastCircleHandler.obtainMessage(GuideAfterRegisterActivity.BIND_TVBOX_SUCCESS,
						tvboxName).sendToTarget();
			} else if (ShareCreateMemberBoxActiviy.memberBoxHandler != null) {
				ShareCreateMemberBoxActiviy.memberBoxHandler.obtainMessage(ShareCreateMemberBoxActiviy.BIND_TVBOX_SUCCESS,
						tvboxName).sendToTarget();
			}
		}
		finish();
	}

	/** the same messages as the typed-code screens; a wrong code lets the user scan again */
	private void createFail(int subCode) {
		switch (subCode) {
		case 22:
		case 35:
			Toast.makeText(this, R.string.sharecircle_scan_right_qrcode, Toast.LENGTH_LONG).show();
			captureHandler.sendEmptyMessage(R.id.restart_preview);
			break;
		case 23:
			Toast.makeText(this, R.string.sharecircle_circlename_exist_toast, Toast.LENGTH_LONG).show();
			finish();
			break;
		case 30:
			Toast.makeText(this, R.string.code_has_used, Toast.LENGTH_LONG).show();
			finish();
			break;
		case 1:
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
			finish();
			break;
		case 9:
			Toast.makeText(this, R.string.network_wrong, Toast.LENGTH_LONG).show();
			finish();
			break;
		case 5:
			Toast.makeText(this, R.string.sessionid_invalid, Toast.LENGTH_LONG).show();
			finish();
			break;
		case 96:
			Toast.makeText(this, R.string.fastcircle_create_num_limit, Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	private Handler captureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.restart_preview:
				if (camera != null && !previewing) {
					camera.startPreview();
					previewing = true;
				}
				requestPreviewFrame();
				break;
			case R.id.decode_succeeded:
				handleDecode((String) msg.obj);
				break;
			case R.id.decode_failed:
				requestPreviewFrame();
				break;
			case CREATE_SUCCESS:
				dismissLoadingDialog();
				createSuccess();
				break;
			case CREATE_FAIL:
				dismissLoadingDialog();
				createFail(msg.arg1);
				break;
			}
		}
	};

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
