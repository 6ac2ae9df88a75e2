/*
 * Turns files shared into the app by another app's send intent into local file paths and forwards
 * them. onCreate first fills the parallel lists dataArray and typeArray by dispatching on the
 * intent's action and MIME type, then routes to either the sharing screen or MainActivity
 * depending on the stored login flag. Every content or file Uri passes through uriToUrl, which
 * resolves it through the media provider or by decoding a file Uri. Any path inside the app's own
 * data directory is discarded there. The static currentType set during collection is read only
 * when building the outgoing intent.
 */
package com.lantaria.magpie.share;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;

import com.lantaria.magpie.MainActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.mediasbrower.MediaUtil;
import com.lantaria.magpie.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ShareFromGallery extends Activity{
	private final String TAG="ShareFromGallery";
	private Uri videoUri = null;
	private Uri audioUri = null;
	private String sharedText = null;
	private Uri imageUri = null;
	/**
	 * Multi-item handlers keep the last received Uri list here; the items that survive resolution
	 * are copied into dataArray.
	 */
	private ArrayList<Uri> imageUris = null;
	private ArrayList<Uri> audioUris = null;
	private ArrayList<Uri> videoUris = null;
	public int sum = 0;
	/**
	 * dataArray and typeArray stay index-aligned: every handler appends one path and one type in
	 * the same iteration, so entry i of each describes the same file.
	 */
	public ArrayList<String> dataArray=new ArrayList<String>();
	public ArrayList<Integer> typeArray=new ArrayList<Integer>();
	String showString;
	/**
	 * Set to 0, 1 or 2 for a single image, video or audio item and to 5 for any multi-item share;
	 * being static, the value is shared by all instances.
	 */
	public static int currentType = -1;//分享类型
	private LogUtils logtools=new LogUtils();
	/**
	 * When false, the Umeng session calls in onResume and onPause are skipped.
	 */
	private Boolean isAnalyze=true;//false不做统计
	/**
	 * These three counters are incremented only by handleSendMultiple, from MediaUtil.getFileType
	 * results 0, 1 and 2.
	 */
	private int imageCount;
	private int videoCount;
	private int audioCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Collection must run before routing, because GoToLoginOrShare decides from the size of
		// dataArray.
		GetDataFromGallery();
		GoToLoginOrShare();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			//友盟统计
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
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	private void GoToLoginOrShare(){
		int datesize=dataArray.size();
		Log.i(TAG, "datasize:"+dataArray.size());
		// If no Uri resolved to a usable path, the activity closes without launching anything.
		if (datesize<=0) {
			finish();
		}else {
			Intent intent=new Intent();
			intent.putExtra("sharetype", currentType);
			intent.putStringArrayListExtra("dataArray", dataArray);
			intent.putIntegerArrayListExtra("dataType", typeArray);
			intent.putExtra("isComeFromShare", true);
			// The "haslogin" preference, defaulting to false, chooses the target: the sharing
			// screen when set, MainActivity otherwise, with the same extras in both cases.
			Boolean isCurrenLogin=MgPreference.getBooleanPreference("haslogin", false, this);
			Log.i(TAG, Boolean.toString(isCurrenLogin));
			if (isCurrenLogin) {
				intent.setClass(ShareFromGallery.this, LetvShareingActivity.class);
			}else {
				intent.setClass(ShareFromGallery.this, MainActivity.class);
			}
			startActivity(intent);
			// This activity only relays, so it finishes in both branches.
			finish();
		}
	}
	private void GetDataFromGallery() { 
		// Clearing first ensures that only the current intent's items are forwarded.
		dataArray.clear();
		typeArray.clear();
		Intent intent = getIntent();
		if(intent == null || intent.getType() == null || intent.getType().startsWith("*"))
		{
			Log.i(TAG, "handleSendMultiple=handleSendMultiple="+intent.toString());
			Log.i(TAG,"Multi="+intent.getType());
			handleSendMultiple(intent);
		}else
		{
			Log.i(TAG, "Multi="+intent.getType());
			Log.i(TAG,"11111=handleSendMultiple="+intent.toString());
			// Dispatch compares the action with the first five characters of the MIME type, so
			// "image/jpeg" matches "image"; an unmatched combination adds nothing and leads to
			// finish().
			if(intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE) && intent.getType().substring(0,5).equals("image"))
			{
				Log.i(TAG,logtools.getFunctionName()+"share multiple picture from gallray");
				handleSendMultipleImages(intent);
			} else if(intent.getAction().equals(Intent.ACTION_SEND) && intent.getType().substring(0,5).equals("image"))
			{
				Log.i(TAG,logtools.getFunctionName()+"share single picture from gallray");
				handleSendImage(intent);
			}else if (intent.getAction().equals(Intent.ACTION_SEND) && intent.getType().substring(0,5).equals("video"))
			{
				handleSendVideo(intent);
			}else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)&& intent.getType().substring(0,5).equals("video"))
			{
				handleSendMultipleVideoes(intent);
			}else if (intent.getAction().equals(Intent.ACTION_SEND) && intent.getType().substring(0,5).equals("audio"))
			{
				handleSendAudio(intent);
			}else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)&& intent.getType().substring(0,5).equals("audio"))
			{
				handleSendMultipleAudioes(intent);
			}else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)&& intent.getType().equals("application/octet-stream"))
			{
				Log.i("LetvShareingActivity","Multi="+intent.getType());
				handleSendMultiple(intent);
			}
		}
	}


	void handleSendVideo(Intent intent){
		videoUri = (Uri) intent
				.getParcelableExtra(Intent.EXTRA_STREAM);
		if (videoUri != null) {
			// Resolution uses the image lookup (mtype 0), which tries the Images DATA column
			// before falling back to getRealPath.
			String path = uriToUrl(videoUri,0);
			if (path != null) {
				dataArray.add(path);
				currentType = 1;
				typeArray.add(currentType);
			}
			
		}
	}
	void handleSendAudio(Intent intent){
		audioUri = (Uri) intent
				.getParcelableExtra(Intent.EXTRA_STREAM);
		if (audioUri != null) {
			// With mtype 2, resolution goes straight to getRealPath and reads the Audio DATA
			// column for content Uris.
			String path = uriToUrl(audioUri,2);
			if (path != null) {
				dataArray.add(path);
				currentType = 2;
				typeArray.add(currentType);
			}
			
		}
	}
	void handleSendText(Intent intent) {
		// The text is only stored in sharedText and is never added to dataArray.
		sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			
		}

	}
	void handleSendImage(Intent intent) {
		imageUri = (Uri) intent
				.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String path = uriToUrl(imageUri,0);
			if (path != null) {
				dataArray.add(path);
				currentType = 0;
				typeArray.add(currentType);
			}
			
		}
	}
	void handleSendMultipleImages(Intent intent){
		int i=0;
		imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			for (i = 0; i < imageUris.size(); i++) {				
				String path = uriToUrl(imageUris.get(i),0);
				// Items that cannot be resolved, or that point into app-private storage, are
				// skipped, so fewer paths than Uris may be forwarded.
				if (path == null) {
					continue;
				}
				// Unlike the single-item handlers, each entry's type comes from MediaUtil
				// inspecting the file, while currentType marks the batch as 5.
				int type=MediaUtil.getFileType(new File(path));
				dataArray.add(path);
				currentType = 5;
				typeArray.add(type);
				
			}
		}
	}
	void handleSendMultipleAudioes(Intent intent){
		int i=0;
		audioUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (audioUris != null) {
			for (i = 0; i < audioUris.size(); i++) {
				String path = uriToUrl(audioUris.get(i),2);
				if (path == null) {
					continue;
				}
				int type=MediaUtil.getFileType(new File(path));
				dataArray.add(path);
				currentType = 5;
				typeArray.add(type);
				
			}
		}
	}
	void handleSendMultipleVideoes(Intent intent){
		int i=0;
		videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (videoUris != null) {
			for (i = 0; i < videoUris.size(); i++) {
				// Videos here are resolved with mtype 2, so content Uris are read through the
				// Audio DATA column.
				String path = uriToUrl(videoUris.get(i),2);
				if (path == null) {
					continue;
				}
				int type=MediaUtil.getFileType(new File(path));
				dataArray.add(path);
				currentType = 5;
				typeArray.add(type);
				
			}
		}
	}
	void handleSendMultiple(Intent intent){
		Log.i(TAG, "handleSendMultiple=handleSendMultiple="+intent.toString());
		ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (uris != null) {
			for (int i = 0; i < uris.size(); i++) {
				Log.i(TAG, "uri="+uris.get(i).toString());
				String path = uriToUrl(uris.get(i),2);
				if (path == null) {
					continue;
				}
				int type=MediaUtil.getFileType(new File(path));
				Log.i(TAG, "typ-------------"+type);
				if (type==0) {
					imageCount++;
				}
				else if (type==1) {
					videoCount++;
				}
				else if (type==2) {
					audioCount++;
				}
				typeArray.add(type);
				dataArray.add(path);
			}
			Log.i(TAG, "p"+imageCount+"v"+videoCount+"a"+audioCount);
			// currentType becomes 5 even when every Uri was skipped; routing still finishes in
			// that case because dataArray is empty.
			currentType = 5;
		}

		
	}
	//根据Uri获取文件物理路径
	String uriToUrl(Uri mUri,int mtype) {
		String mUrl = null;
		// mtype 0 queries the Images DATA column, 1 queries the Video DATA column, and 2 uses
		// getRealPath; any other value leaves mUrl null.
		if (mtype==0) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(mUri, proj, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					mUrl = cursor.getString(0);
				}
				cursor.close();
			}
			
			if (mUrl == null) {
				mUrl = getRealPath(mUri, mtype);
			}
				
			Log.e(TAG, "uriToUrl:mUrl=" + mUrl);
		}else if (mtype==1) {
			String[] proj = { MediaStore.Video.Media.DATA };
			Cursor cursor = getContentResolver().query(mUri, proj, null, null, null);
			if (cursor.moveToFirst()) {
				mUrl = cursor.getString(0);
			}
			cursor.close();
		}else if (mtype==2) {
			
			mUrl = getRealPath(mUri, mtype);
		}
		// The private-path filter is applied after every lookup branch, so no branch can return a
		// path inside the app's data directory.
		if (mUrl != null && isAppPrivatePath(mUrl)) {
			mUrl = null;
		}
		return mUrl;
	}

	private boolean isAppPrivatePath(String path) {
		try {
			// Canonical paths resolve symlinks and ".." segments, so
			// "/data/data/pkg/../pkg/files/a" is compared as "/data/data/pkg/files/a" and matches.
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			// Appending the separator keeps sibling directories apart: with dataDir
			// "/data/data/pkg", the path "/data/data/pkgx/f" does not match.
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// If canonicalisation fails, the path counts as private and uriToUrl returns null for
			// it.
			return true;
		}
	}
	
	private String getRealPath(Uri fileUrl, int type) {
		String fileName = null;
		Uri filePathUri = fileUrl;
		Log.e(TAG, "getRealPath:fileUrl=" + fileUrl);
		if (fileUrl != null) {
			String mScheme = fileUrl.getScheme();
			// A Uri with no scheme is taken to be a plain path, and its string form is returned
			// unchanged.
			if (mScheme == null)
				fileName = filePathUri.toString();
			else if (fileUrl.getScheme().toString().compareTo("content") == 0) {
				Cursor cursor = getContentResolver().query(fileUrl, null, null,
						null, null);
				if (cursor != null&&cursor.moveToFirst()) {
					int column_index;
					if (type==2) {
						column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
					} else if(type==1){
						column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					}else {
						column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					}
					// The provider's row is queried with all columns; if the chosen DATA column is
					// absent, the result is null rather than an exception.
					fileName = column_index >= 0 ? cursor.getString(column_index) : null;
					Log.e(TAG, "getRealPath:Content:fileName=" + fileName);
					cursor.close();
				}
			} else if (fileUrl.getScheme().compareTo("file") == 0) {
				
				filePathUri.toString();
				String[] fileNameSplit = filePathUri.toString()
						.replace("file://", "").split("/");
				for (int i = 0; i < fileNameSplit.length; i++) {
					try {
						// URLDecoder also turns "+" into a space; a segment that fails to decode
						// is left as it was.
						fileNameSplit[i] = URLDecoder.decode(fileNameSplit[i],
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String decodeFileName = "";
				for (int i = 0; i < fileNameSplit.length; i++) {
					if (i == 0)
						decodeFileName += fileNameSplit[i];
					else
						decodeFileName += "/" + fileNameSplit[i];
				}

				fileName = decodeFileName;
			}
		}
		Log.e(TAG, "getRealPath:fileName=" + fileName);
		return fileName;
	}

	/**
	 * Single-argument variant that always reads the Images DATA column and forces a "/mnt" prefix
	 * onto the result.
	 */
	private String getRealPath(Uri fileUrl) {
		String fileName = null;
		Uri filePathUri = fileUrl;
		if (fileUrl != null) {
			String mScheme = fileUrl.getScheme();
			if (mScheme == null)
				fileName = filePathUri.toString();
			else if (fileUrl.getScheme().toString().compareTo("content") == 0) {
				Cursor cursor = getContentResolver().query(fileUrl, null, null,
						null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					fileName = cursor.getString(column_index);
					if (!fileName.startsWith("/mnt")) {

						fileName = "/mnt" + fileName;
					}
					cursor.close();
				}
			} else if (fileUrl.getScheme().compareTo("file") == 0) {
				filePathUri.toString();
				String[] fileNameSplit = filePathUri.toString()
						.replace("file://", "").split("/");
				for (int i = 0; i < fileNameSplit.length; i++) {
					try {
						fileNameSplit[i] = URLDecoder.decode(fileNameSplit[i],
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String decodeFileName = "";
				for (int i = 0; i < fileNameSplit.length; i++) {
					if (i == 0)
						decodeFileName += fileNameSplit[i];
					else
						decodeFileName += "/" + fileNameSplit[i];
				}
				// Prefixing means "/sdcard/a.jpg" becomes "/mnt/sdcard/a.jpg", while paths already
				// under "/mnt" stay unchanged.
				if (!decodeFileName.startsWith("/mnt")) {
					decodeFileName = "/mnt" + decodeFileName;
				}
				fileName = decodeFileName;
			}
		}
		return fileName;
	}

}
