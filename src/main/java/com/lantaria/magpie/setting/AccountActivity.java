/*
 * Account screen: shows the stored number and nickname, opens the nickname and password screens,
 * and changes the head photo. The camera writes straight into captureFile, while a gallery pick is
 * copied into it. uploadHeadPortrait then shrinks the image, saves it as uploadFile and starts
 * libMagpie.UserPhotoUpload. The listener registers the uploaded address with UploadUserPhoto and
 * posts the result to uploadHandler. On success, the handler caches the same headBitmap where
 * setHeadPortrait reads it and redraws the head photo.
 */
package com.lantaria.magpie.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.OnUploadStatusChangeListener;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.notification.LocalCacheUtil;
import com.lantaria.magpie.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * My account: shows the number and nickname, changes the nickname and password, and takes a new
 * head photo from the camera or the gallery, uploads it to the head-photo server and registers
 * its address with the Magpie server.
 */
public class AccountActivity extends Activity {
	private static final String TAG = "AccountActivity";
	private Context mContext = this;

	private TextView content_account;
	private TextView content_nickname;
	private ImageView my_picture;
	private DialogBaseStyle chooseDialog;
	private DialogProgressBaseStyle dialogUploadUserPhoto;
	private int width, height;
	/**
	 * Gates the analytics calls in onResume and onPause; nothing in this class sets it to false.
	 */
	private Boolean isAnalyze = true;

	private String mobileName;
	private File captureFile; // 拍照或相册取得的原图
	private File uploadFile; // 上传的头像 <号码>.jpg
	/**
	 * Set by uploadHeadPortrait and read again by uploadHandler on success, so the image that is
	 * cached locally is the same one that was uploaded.
	 */
	private Bitmap headBitmap;

	/**
	 * Request codes for startActivityForResult. CHANGE_NICK_NAME_SUCCESS is a result code and is
	 * only compared with resultCode, so sharing the value 3 with REQUEST_GALLERY causes no mix-up.
	 */
	private static final int REQUEST_NICKNAME = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_GALLERY = 3;
	private static final int CHANGE_NICK_NAME_SUCCESS = 3;

	private static final int UPLOAD_PHOTO_SUCCESS = 1;
	private static final int UPLOAD_PHOTO_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account);
		Display d = getWindowManager().getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();

		// With no stored username this is empty, and the upload file is then named just ".jpg".
		mobileName = MgPreference.getFlag("username", "", mContext);
		File headDir = new File(LocalCacheUtil.rootPath, LocalCacheUtil.USERHEADPORTRAIT);
		// Creates the directory so the camera app can write capture.jpg there; the return value is
		// not checked.
		headDir.mkdirs();
		captureFile = new File(headDir, "capture.jpg");
		uploadFile = new File(headDir, mobileName + ".jpg");

		content_account = (TextView) findViewById(R.id.content_account);
		content_nickname = (TextView) findViewById(R.id.content_nickname);
		my_picture = (ImageView) findViewById(R.id.my_picture);
		content_account.setText(mobileName);
		content_nickname.setText(MgPreference.getFlag("nickname", "", mContext));
		setHeadPortrait();

		((ImageView) findViewById(R.id.back_bt)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((RelativeLayout) findViewById(R.id.item_nickname)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ModifyNickNameActivity.class);
				// Started for a result so that the nickname label can be read again from
				// preferences when the screen returns.
				startActivityForResult(intent, REQUEST_NICKNAME);
			}
		});
		((RelativeLayout) findViewById(R.id.changepsdBTN_layout)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareChangePWDActivity.class);
				startActivity(intent);
			}
		});
		((RelativeLayout) findViewById(R.id.my_head_layout)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showChooseDialog();
			}
		});
		dialogUploadUserPhoto = new DialogProgressBaseStyle(mContext,
				R.layout.uploaduserphotoprogressbar, R.style.progressBar_dialog);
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
	 * Shows the head photo kept at iSharing/<number>/userheadportrait, where the other screens
	 * read it; leaves the default image when there is none.
	 */
	private void setHeadPortrait() {
		try {
			// Any exception, including getWidth on a bitmap that could not be decoded, is
			// swallowed, so the previous image stays on screen.
			Bitmap bitmap = BitmapUtil.getBitmapFromFile(LocalCacheUtil.rootPath + "/"
					+ mobileName + "/userheadportrait", BitmapUtil.DECODE_SIZE_256,
					BitmapUtil.DECODE_SIZE_256);
			my_picture.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, bitmap.getWidth()));
		} catch (Exception e) {
		}
	}

	private void showChooseDialog() {
		// A new dialog is built on every tap, and its three listeners are set after show() so that
		// findViewById finds the inflated views.
		chooseDialog = new DialogBaseStyle(mContext, width, height,
				R.layout.changeheadportrait_choosedialog, R.style.dialog);
		chooseDialog.show();
		((TextView) chooseDialog.findViewById(R.id.changehp_tv_camera)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chooseDialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image to captureFile, so the camera
				// branch of onActivityResult never reads the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
				try {
					startActivityForResult(intent, REQUEST_CAMERA);
				} catch (ActivityNotFoundException e) {
					// Shown when no app can handle the capture intent.
					Toast.makeText(mContext, R.string.not_connect_camera, Toast.LENGTH_SHORT).show();
				}
			}
		});
		((TextView) chooseDialog.findViewById(R.id.changehp_tv_gallary)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chooseDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		});
		((Button) chooseDialog.findViewById(R.id.changehp_btn_reject)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chooseDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
		if (requestCode == REQUEST_NICKNAME && resultCode == CHANGE_NICK_NAME_SUCCESS) {
			content_nickname.setText(MgPreference.getFlag("nickname", "", mContext));
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			uploadHeadPortrait();
		} else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
			try {
				// Copying the picked content into captureFile means both sources end in the same
				// file before uploadHeadPortrait runs.
				InputStream in = getContentResolver().openInputStream(data.getData());
				saveStream(in, captureFile);
				uploadHeadPortrait();
			} catch (Exception e) {
				Log.e(TAG, "read picked photo: " + e.getMessage());
				Toast.makeText(mContext, R.string.photo_upload_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes the output and the input.
	 */
	private static void saveStream(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		out.close();
		in.close();
	}

	private static void saveBitmap(Bitmap bitmap, File file) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		// JPEG at quality 90; the parent directory is created first because the cache path may not
		// exist yet.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Shrinks the new photo, saves it as <number>.jpg and uploads it; the upload listener then
	 * registers the photo's address with the Magpie server.
	 */
	private void uploadHeadPortrait() {
		// Decodes captureFile with a 256 size bound for both dimensions, so a large camera photo
		// is uploaded in shrunken form.
		headBitmap = BitmapUtil.getBitmapFromFile(captureFile.getPath(),
				BitmapUtil.DECODE_SIZE_256, BitmapUtil.DECODE_SIZE_256);
		try {
			// The upload takes a file path, so the shrunken image is written to disk before the
			// upload starts; if saving fails, the upload is skipped.
			saveBitmap(headBitmap, uploadFile);
		} catch (Exception e) {
			Log.e(TAG, "save head photo: " + e.getMessage());
			Toast.makeText(mContext, R.string.photo_upload_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog stays up until uploadHandler receives either outcome.
		dialogUploadUserPhoto.show();
		libMagpie.UserPhotoUpload(mobileName, uploadFile.getPath(), onUploadStatusChangeListener);
	}

	private OnUploadStatusChangeListener onUploadStatusChangeListener = new OnUploadStatusChangeListener() {

		public void onUploadStart() {
		}

		public void onUploadProgressUpdate(long totalSizeRead, int percent) {
		}

		public void onUploadCompleted(String finishedString) {
			Log.i(TAG, "head photo uploaded: " + finishedString);
			// A completed file upload is not the end: the returned address is registered with the
			// session id, and only type 0 counts as success.
			ResponseErrorCode response = libMagpie.UploadUserPhoto(
					MgPreference.getFlag("sessionid", "", mContext), finishedString);
			// The result is posted through uploadHandler instead of touching views here, so the
			// dialog and the toasts are always handled on the main thread.
			uploadHandler.sendEmptyMessage(response.errorCode.type == 0 ? UPLOAD_PHOTO_SUCCESS
					: UPLOAD_PHOTO_FAIL);
		}

		public void onUploadFailed(ResponseErrorCode errorCode) {
			Log.i(TAG, "head photo upload failed: " + errorCode.errorCode.type + ","
					+ errorCode.errorCode.subCode);
			uploadHandler.sendEmptyMessage(UPLOAD_PHOTO_FAIL);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for both outcomes before the switch.
			dialogUploadUserPhoto.dismiss();
			switch (msg.what) {
			case UPLOAD_PHOTO_SUCCESS:
				try {
					// Writes to the path setHeadPortrait reads. A failure here is only logged, and
					// the success toast still shows because the server already has the photo.
					saveBitmap(headBitmap, new File(LocalCacheUtil.rootPath + "/" + mobileName
							+ "/userheadportrait"));
				} catch (IOException e) {
					Log.e(TAG, "keep head photo: " + e.getMessage());
				}
				setHeadPortrait();
				Toast.makeText(mContext, R.string.photo_upload_success, Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_PHOTO_FAIL:
				Toast.makeText(mContext, R.string.photo_upload_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
