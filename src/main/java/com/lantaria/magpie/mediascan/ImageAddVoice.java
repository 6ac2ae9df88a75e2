/*
 * Lets the user page through the images passed in through the intent, record a voice clip for the
 * current image, and return the list with each recorded image's path replaced by its .pha archive.
 * Recording runs on a worker thread and writes iSharing/<image name>/1.rin on external storage.
 * Stopping a recording copies the image, writes a thumbnail into the same folder and zips that
 * folder into iSharing/AudioImage/<image name>.pha. Worker threads report back through mHandler.
 * The map newFilePath, keyed by page index, is the shared record of which pages have archives, and
 * the send button writes it into the list.
 */
package com.lantaria.magpie.mediascan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.audiophoto.CompressImg;
import com.lantaria.magpie.audiophoto.Compressfile;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.mediasbrower.MediaInfor;
import com.lantaria.magpie.util.BitmapUtil;
import com.lantaria.magpie.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The screen has three modes, switched through changeUI: browsing, with the record controls
 * hidden; recording, with the record button and timer shown; and recorded, where the play button
 * also appears.
 */
@SuppressLint("NewApi")
public class ImageAddVoice extends Activity implements OnClickListener {
	private LinearLayout mainLayout;
	private LinearLayout recordLayout;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private ImageView voice_play;
	private ImageView vocie_transcribe;
	private ViewPager viewPager;
	private Chronometer voice_time;
	private Button join_voice;
	private Button send_file;
	private Button cancel_record;
	AudioTrack audioTrack = null;
	AudioRecord audioRecord = null;
	/**
	 * Created by record() on the recording thread and stopped and released by guanbi(), which also
	 * sets it back to null.
	 */
	MediaRecorder mediaRecorder = null;
	/**
	 * A non-null player means a clip is playing, and the play button uses this to decide between
	 * stopping and starting.
	 */
	MediaPlayer mPlayer = null;
	/**
	 * The images from the "media_return" extra. A page index in the ViewPager is also an index
	 * into this list.
	 */
	private ArrayList<MediaInfor> arrayList = new ArrayList<MediaInfor>();
	/**
	 * Maps a page index to its archive path. An absent key and a key holding null both make get()
	 * return null, which the UI treats as "no recording for this page".
	 */
	private HashMap<Integer,String> newFilePath = new HashMap<Integer, String>();
	/**
	 * Index of the page on screen. onPageSelected moves it one step toward the selected page.
	 */
	private int selectImage = 0;
	/**
	 * Two-state toggle for the record button: START means the next tap begins a recording, END
	 * means the next tap stops and archives it.
	 */
	private static final int VOCIE_TRANSCRIBE_STATE_START = 1;
	private static final int VOCIE_TRANSCRIBE_STATE_END = 2;
	private int vocie_transcribe_state = VOCIE_TRANSCRIBE_STATE_START;
	/**
	 * What codes for mHandler. The literal 200 is also used, to re-enable the record button.
	 */
	private int MESSAGE_ZIP_IMAGE_VOICE_FINISH = 1;
	private int MESSAGE_UPDATE_VOICE_PLAY_STATUS = 2;
	private boolean isRecording = false;
	ProgressDialog progressDialog = null;
	private String Tag = "ImageAddVoice";
	/**
	 * Screen size in pixels, set in onCreate and used by readBitMapFrom to pick a sample size.
	 */
	int width;
	int height;
	/**
	 * zip is the AudioImage directory, zipout the archive path for the current recording, resFile
	 * and foldername the recording folder, and oldfilename the image name without extension.
	 * startaddvoice and the record button handler fill these in.
	 */
	String zip;
	String zipout;
	String resFile;
	String foldername;
	String oldfilename;
	Compressfile cpfile;
	Vibrator vibrator;
	Uri uri;
	/**
	 * Set when back leaves the screen. endaddvoice then skips archiving, and onPause finishes the
	 * activity.
	 */
	boolean backpress = false;
	/**
	 * Set when results are sent, so that onPause neither finishes the activity nor ends a
	 * recording.
	 */
	boolean isnext = false;
	boolean isPlayVoice = false;
	/**
	 * Gates the MobclickAgent analytics calls in onResume and onPause.
	 */
	private Boolean isAnalyze = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_add_voice);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		leftImageView = (ImageView) this.findViewById(R.id.original_left);
		rightImageView = (ImageView) this.findViewById(R.id.original_right);;
		voice_play = (ImageView) this.findViewById(R.id.voice_play);
		vocie_transcribe = (ImageView) this.findViewById(R.id.vocie_transcribe);
		voice_time = (Chronometer) this.findViewById(R.id.voice_time);
		join_voice = (Button)this.findViewById(R.id.join_voice);
		send_file = (Button)this.findViewById(R.id.send_file);
		cancel_record = (Button)this.findViewById(R.id.cancel_record);
		mainLayout = (LinearLayout) this.findViewById(R.id.share_yesno);
		recordLayout = (LinearLayout) this.findViewById(R.id.record_cancel);
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		cancel_record.setOnClickListener(this);
		join_voice.setOnClickListener(this);
		send_file.setOnClickListener(this);
		vocie_transcribe.setOnClickListener(new imageOnclickListener());  
		leftImageView.setOnClickListener(new imageOnclickListener());  
		rightImageView.setOnClickListener(new imageOnclickListener());
		voice_play.setOnClickListener(new imageOnclickListener());
		// The list must be loaded before the adapter is set, because getCount reads arrayList.
		arrayList = getImageData();
		MyAdapter myAdapter = new MyAdapter(this);
		viewPager.setAdapter(myAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				Log.i(Tag, "onPageSelected:"+arg0);
				// Swiping back: selectImage is decremented, and on page 0 the left arrow is
				// hidden.
				if (selectImage > arg0) {//向右滑动选择了以前的图片
					selectImage--;
					if (newFilePath.get(selectImage) == null) {
						changeUI(View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE);
					}
					else {
						changeUI(View.GONE,View.GONE,View.VISIBLE,View.VISIBLE,View.GONE);
					}
					rightImageView.setVisibility(View.VISIBLE);
					leftImageView.setVisibility(View.VISIBLE);
					if (selectImage == 0) {
						leftImageView.setVisibility(View.INVISIBLE);
						rightImageView.setVisibility(View.VISIBLE);
					}	
				}				
				else if (selectImage < arg0) {//向左滑动选择了以后的图片
					selectImage++;
					if (newFilePath.get(selectImage) == null) {
						changeUI(View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE);
					}
					else {
						changeUI(View.GONE,View.GONE,View.VISIBLE,View.VISIBLE,View.GONE);
					}
					rightImageView.setVisibility(View.VISIBLE);
					leftImageView.setVisibility(View.VISIBLE);
					
					// Swiping forward onto the last page hides the right arrow.
					if (selectImage == arrayList.size() - 1) {
						rightImageView.setVisibility(View.INVISIBLE);
						leftImageView.setVisibility(View.VISIBLE);
					}
					if (selectImage == 1) {
						leftImageView.setVisibility(View.VISIBLE);
					}	
				}				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// The pager opens on page 0, so there is no left arrow. With one image or none, the right
		// arrow is hidden as well.
		leftImageView.setVisibility(View.INVISIBLE);
		if (arrayList.size() <= 1) {
			rightImageView.setVisibility(View.INVISIBLE);
		}
	}
	private ArrayList<MediaInfor> getImageData(){
		// Returns null if the intent carries no "media_return" extra.
		ArrayList<MediaInfor> dataArray = (ArrayList<MediaInfor>)getIntent().getSerializableExtra("media_return");
		return dataArray;
	}
	//图片按大小进行适配
	public static Bitmap readBitMap(Context context, String pathName) {
		 
		// Decodes the whole file at full resolution in RGB_565, which uses two bytes per pixel. A
		// missing file yields null.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			// 获取资源图片
			InputStream is = new FileInputStream(new File(pathName));
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (FileNotFoundException e) {
		}
		return bitmap;
	}
	public Bitmap readBitMapFrom(Context context, String pathName){
		// First pass reads only the bounds. The integer ratio of image to screen in each dimension
		// is taken, and the larger ratio becomes inSampleSize. Example: a 4000x3000 image on a
		// 1080x1920 screen gives h = 3000/1920 = 1 and w = 4000/1080 = 3, so the sample size is 3.
		// When both ratios are 0, because the image is smaller than the screen, h becomes 1 and w
		// is raised to match it.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			FileInputStream is = new FileInputStream(new File(pathName));
			BitmapFactory.decodeStream(is, null, opt);
			is.close();
			int h = (int) ((float) opt.outHeight / height);
			int w = (int) ((float) opt.outWidth / width);
			if (h <= 0 && w <= 0) {
				h = 1;
			}
			if (h > w) {
				w = h;
			}
			opt.inSampleSize = w;
			BitmapFactory.decodeStream(is, null, opt);
			opt.inPurgeable = true;
			opt.inInputShareable = true;

			opt.inJustDecodeBounds = false;
			// The final decode opens a fresh stream because the first one has already been read
			// and closed.
			InputStream isx = new FileInputStream(new File(pathName));
			bitmap = BitmapFactory.decodeStream(isx, null, opt);
			
		} catch (IOException e) {
		}
		return bitmap;
		
	}
	/**
	 * Supplies one page per list entry. Each position inflates its own layout, and the view itself
	 * is the key, which is why isViewFromObject compares identity.
	 */
	private class MyAdapter extends PagerAdapter {

		private LayoutInflater layoutInflater;

		public MyAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			View view = layoutInflater.inflate(R.layout.image_add_voice_adapter, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.original_image_adapter);
			Log.e(Tag, "instantiateItem, index="+arg1);
			
			String mPath = arrayList.get(arg1).getMediaPath();
			Log.e(Tag, "instantiateItem, mPath="+mPath);
			// Each page decodes its image through BitmapUtil within its 1024 size bounds when the
			// page is instantiated, rather than when the adapter is created.
			Bitmap mBitmap = BitmapUtil.getBitmapFromFile(mPath,BitmapUtil.DECODE_SIZE_1024,BitmapUtil.DECODE_SIZE_1024);
			imageView.setImageBitmap(mBitmap);
			((ViewPager) arg0).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}

	}
	@Override
	protected void onResume() {
		Log.d(Tag, "onResume");
		if (audioTrack != null) {
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {

			}
		}
		super.onResume();
		// Analytics resume is paired with the MobclickAgent.onPause call in onPause, and both
		// depend on isAnalyze.
		if(isAnalyze){
		MobclickAgent.onResume(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Any clip that is playing is stopped first. If this page already has an archive, its
		// folder and .pha are deleted before the recording controls are shown, so a new recording
		// replaces the old one.
		case R.id.join_voice:
			if (isPlayVoice) {
				stopPlayVoice();
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				}
				voice_play.setImageResource(R.drawable.start);
				isPlayVoice = false;
			}
			if (newFilePath.get(selectImage) == null) {
				changeUI(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE,View.VISIBLE);
			}
			else {
				//先删除以前的语音
				String ImageFile = arrayList.get(selectImage).getMediaPath().toString();
				DeleteImageVoiceAndZipFire(ImageFile);
				newFilePath.put(selectImage,null);
				changeUI(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE,View.VISIBLE);
			}
			break;
		// Every page that has an entry in newFilePath gets its media path replaced by that entry.
		// The list goes back with result code 22 and media_type 5. isnext keeps onPause from
		// acting once finish() runs.
		case R.id.send_file:
			for (int i : newFilePath.keySet()) {
				arrayList.get(i).setMediaPath(newFilePath.get(i));
			}		
			isnext = true;
			Intent intent = getIntent();
			intent.putExtra("media_return", arrayList);
			intent.putExtra("media_type", 5);
			setResult(22,intent);
			System.out.println(arrayList);
			finish();
			break;
		// Cancel stops the recorder, drops this page's archive entry and returns to browsing mode.
		// Arrows are restored to match the page's position.
		case R.id.cancel_record:
			guanbi();
			isRecording = false;
			changeUI(View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE);
			newFilePath.remove(selectImage);
			vocie_transcribe.setImageResource(R.drawable.record);
			vocie_transcribe_state = VOCIE_TRANSCRIBE_STATE_START;
			voice_time.stop();
			voice_time.setBase(SystemClock.elapsedRealtime());
			setViewPagerScrollStatus(true);
			voice_play.setImageResource(R.drawable.start);
			if (arrayList.size() > 1) {
				if (selectImage == 0) {
					leftImageView.setVisibility(View.INVISIBLE);
					rightImageView.setVisibility(View.VISIBLE);
				}
				else if (selectImage == arrayList.size() - 1) {
					rightImageView.setVisibility(View.INVISIBLE);
					leftImageView.setVisibility(View.VISIBLE);
				}
				else {
					rightImageView.setVisibility(View.VISIBLE);
					leftImageView.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the arrow, play and record image buttons. The arrows do nothing while a recording or
	 * playback is in progress, so selectImage cannot move during either.
	 */
	private class imageOnclickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.original_left:
				//语音未录制完毕,正在播放语音
				if (!isRecording) {
					if (!isPlayVoice) {
						if (selectImage > 0) {
							viewPager.setCurrentItem(selectImage-1);
						}
					}
				}
				break;
			case R.id.original_right:
				//语音未录制完毕,正在播放语音
				if (!isRecording) {
					if (!isPlayVoice) {
						if (selectImage < arrayList.size() - 1) {
							viewPager.setCurrentItem(selectImage+1);
						}
					}
				}
				break;
			case R.id.voice_play:
				// A non-null mPlayer means playback is running, so this tap stops it and unlocks
				// paging.
				if (mPlayer != null) {
					//正在播放->已播放，切按钮Start
					stopplay();
					voice_play.setImageResource(R.drawable.start);
					isPlayVoice = false;
					setViewPagerScrollStatus(true);
					if (arrayList.size() > 1) {
						if (selectImage == 0) {
							leftImageView.setVisibility(View.INVISIBLE);
							rightImageView.setVisibility(View.VISIBLE);
						}
						else if (selectImage == arrayList.size() - 1) {
							rightImageView.setVisibility(View.INVISIBLE);
							leftImageView.setVisibility(View.VISIBLE);
						}
						else {
							rightImageView.setVisibility(View.VISIBLE);
							leftImageView.setVisibility(View.VISIBLE);
						}
					}
				}
				else {
					//已播放->正在播放，切按钮Stop
					if (mPlayer == null) {
						String audioStringZip = newFilePath.get(selectImage);
						if (audioStringZip != null) {
							setViewPagerScrollStatus(false);
							rightImageView.setVisibility(View.INVISIBLE);
							leftImageView.setVisibility(View.INVISIBLE);
							// Derives the raw recording from the archive path. For example,
							// /sdcard/iSharing/AudioImage/IMG_1.pha becomes
							// /sdcard/iSharing/IMG_1.pha and then /sdcard/iSharing/IMG_1/1.rin,
							// which is the file record() wrote.
							final String audioString = newFilePath.get(selectImage).replace("AudioImage/", "").replace(".pha", "/1.rin");
							Log.i(Tag, "imageOnclickListener:voice_play,audioString="+audioString);
							voice_play.setImageResource(R.drawable.stop);
							isPlayVoice = true;
							// Playback starts on a worker thread because play() calls the blocking
							// prepare().
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									play(audioString);
								}
							});
							thread.start();
						}
					}
				}
				break;
			case R.id.vocie_transcribe:
				// The button stays disabled until mHandler receives message 200, half a second
				// after a start, or the zip-finished message after a stop. Double taps therefore
				// cannot toggle the state twice.
				vocie_transcribe.setEnabled(false);
				Log.i(Tag, "imageOnclickListener:vocie_transcribe,vocie_transcribe_state="+vocie_transcribe_state);
				if (checkSdcardUtil()) {
					//未开始语音录制
					if (vocie_transcribe_state == VOCIE_TRANSCRIBE_STATE_START) {
						isRecording = true;
						rightImageView.setVisibility(View.INVISIBLE);
						leftImageView.setVisibility(View.INVISIBLE);
						setViewPagerScrollStatus(false);
						vocie_transcribe.setImageResource(R.drawable.record_begin);
						vocie_transcribe_state = VOCIE_TRANSCRIBE_STATE_END;
						voice_time.setBase(SystemClock.elapsedRealtime());
						voice_time.start();
						// The folder name is the image file name without its extension. For
						// example, /DCIM/IMG_1.jpg gives IMG_1. The path needs a dot after its
						// last slash, because otherwise lastIndexOf returns -1 and substring
						// throws.
						oldfilename = arrayList.get(selectImage).getMediaPath().toString();
						// 去掉文件名字的后缀,不带文件的后缀
						oldfilename = oldfilename.substring(
								oldfilename.lastIndexOf("/") + 1,
								oldfilename.lastIndexOf("."));
						Log.e(Tag, "oldfilename->" + oldfilename);
						startaddvoice(oldfilename);
					}		
					//已开始语音录制
					else if (vocie_transcribe_state == VOCIE_TRANSCRIBE_STATE_END) {
						clickendvoice();
						setViewPagerScrollStatus(true);
						isRecording = false;
						voice_play.setImageResource(R.drawable.start);
						if (arrayList.size() > 1) {
							if (selectImage == 0) {
								leftImageView.setVisibility(View.INVISIBLE);
								rightImageView.setVisibility(View.VISIBLE);
							}
							else if (selectImage == arrayList.size() - 1) {
								rightImageView.setVisibility(View.INVISIBLE);
								leftImageView.setVisibility(View.VISIBLE);
							}
							else {
								rightImageView.setVisibility(View.VISIBLE);
								leftImageView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	public void clickendvoice() {
		// Resets the record button to its start state, stops and zeroes the timer, archives the
		// clip through endaddvoice, and switches to recorded mode with the play button visible.
		vocie_transcribe.setImageResource(R.drawable.record);
		vocie_transcribe_state = VOCIE_TRANSCRIBE_STATE_START;
		voice_time.getText().toString();
		voice_time.stop();
		voice_time.setBase(SystemClock.elapsedRealtime());
		endaddvoice() ;
		
		changeUI(View.GONE,View.GONE,View.VISIBLE,View.VISIBLE,View.GONE);
	}
	private void changeUI(int arg0,int arg1,int arg2,int arg3,int arg4){
		// The arguments, in order, set the visibility of the record button, the timer, the play
		// button, the main button row and the cancel row.
		vocie_transcribe.setVisibility(arg0);
		voice_time.setVisibility(arg1);
		voice_play.setVisibility(arg2);
		mainLayout.setVisibility(arg3);
		recordLayout.setVisibility(arg4);
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A finish message with arg2 of 1 means zipping threw. The failed page's entry is
			// removed, and its play button is hidden if that page is still on screen.
			// sendEmptyMessage leaves arg2 at 0, which is the success path.
			if (msg.what == MESSAGE_ZIP_IMAGE_VOICE_FINISH) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				vocie_transcribe.setEnabled(true);
				if (msg.arg2 == 1) {
					newFilePath.remove(msg.arg1);
					if (msg.arg1 == selectImage) {
						changeUI(View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE);
					}
				} else {
					Toast.makeText(ImageAddVoice.this, getString(R.string.photoaudio_save_success),
							0).show();
				}
			} 
			//语音播放完毕,切换为已播放状态
			else if (msg.what == MESSAGE_UPDATE_VOICE_PLAY_STATUS) {
				voice_play.setImageResource(R.drawable.start);
				if (arrayList.size() > 1) {
					if (selectImage == 0) {
						leftImageView.setVisibility(View.INVISIBLE);
						rightImageView.setVisibility(View.VISIBLE);
					}
					else if (selectImage == arrayList.size() - 1) {
						rightImageView.setVisibility(View.INVISIBLE);
						leftImageView.setVisibility(View.VISIBLE);
					}
					else {
						rightImageView.setVisibility(View.VISIBLE);
						leftImageView.setVisibility(View.VISIBLE);
					}
				}
				setViewPagerScrollStatus(true);
			} 
			else if (msg.what == 200) {
				vocie_transcribe.setEnabled(true);
			}
		}
	};

	public void startaddvoice(String filename) {
		// Builds the paths for one image name. For example, IMG_1 gives resFile
		// <storage>/iSharing/IMG_1 and zipout <storage>/iSharing/AudioImage/IMG_1.pha.
		foldername = filename;
		resFile = Environment.getExternalStorageDirectory().toString()
				+ "/iSharing/" + foldername;

		zip = Environment.getExternalStorageDirectory().toString()
				+ "/iSharing/AudioImage/";

		Log.i(Tag, "startaddvoice,resFile="+resFile);
		Log.i(Tag, "startaddvoice,zip="+zip);

		// 判断AudioImage文件夹是否存在，不存在则创建
		File zipfile = new File(zip);
		if (!zipfile.exists()) {
			zipfile.mkdirs();
		}

		zipout = zip + foldername + ".pha";
		Log.i(Tag, "startaddvoice,zipout="+zipout);
		// The archive path is registered before recording begins, so cancel and back can remove it
		// again by page index.
		newFilePath.put(selectImage, zipout);
		Toast.makeText(ImageAddVoice.this, getString(R.string.photoaudio_recording),
				0).show();
		// Vibration pattern: wait 10 ms, vibrate 100 ms, and -1 means no repeat.
		vibrator.vibrate(new long[] { 10, 100 }, -1);
		// 开启子线程，录音
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 录制音频
				record();
			}
		});
		thread.start();
		mHandler.sendEmptyMessageDelayed(200, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
		MobclickAgent.onPause(this);
		}
		
		if (audioTrack != null) {
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

			}
		}
		// Unless results are being sent, leaving by back finishes the activity. Leaving while a
		// recording runs ends and archives it, so the clip is kept.
		if (!isnext) {
			if (backpress) {
				finish();
			} else if (isRecording) {
				clickendvoice();
			}
		}
			
	}

	@Override
	protected void onDestroy() {
		Log.e(Tag, "onDestroy()");
		// The dialog is dismissed here so it does not outlive the activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		stopPlayVoice();
		super.onDestroy();
	}

	// 录制完毕后的操作
	public void guanbi() {
		// stop() is called only while isRecording is set, since MediaRecorder throws on stop()
		// when it never started. The recorder is released in either case.
		if (mediaRecorder != null) {
			if (isRecording) {
				mediaRecorder.stop();
			}
			mediaRecorder.release();
			mediaRecorder = null;
			isRecording = false;
		}
	}

	// 结束添加语音
	public void endaddvoice() {
		// The recorder is stopped first so that 1.rin is closed before the folder is zipped.
		guanbi();
		// Skips archiving for an empty list or after back was pressed.
		if (arrayList.size() != 0 && !backpress) {
			progressDialog = ProgressDialog.show(ImageAddVoice.this,
					getString(R.string.photoaudio_saving), getString(R.string.photoaudio_waiting), true,
					false);
			final CompressImg cpimg = new CompressImg();
			Log.i(Tag, "endaddvoice,arrayList.get(selectImage).getMediaPath().toString()="+arrayList.get(selectImage).getMediaPath().toString());
			Log.i(Tag, "endaddvoice,foldername="+foldername);
			// The image copy runs on its own thread. The thumbnail is written on the main thread
			// while the copy runs.
			final Thread copy = new Thread(new Runnable() {
				@Override
				public void run() {
					cpimg.save2sd(arrayList.get(selectImage).getMediaPath()
							.toString(), foldername);
				}
			});
			copy.start();
			// 生成缩略图
			createthumb(arrayList.get(selectImage).getMediaPath().toString(),
					foldername);
			cpfile = new Compressfile();
			// Captures the page index so a failure message points at the page that was recorded,
			// even if the user pages away first.
			final int zipIndex = selectImage;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//FileName->resFile->AudioImage/FileName.pha
						Log.i(Tag, "endaddvoice,resFile="+resFile);
						Log.i(Tag, "endaddvoice,zipout="+zipout);
						// Packs the folder at resFile, which holds the recorded audio, the image
						// copy and the thumbnail, into the .pha file at zipout. The finish message
						// is sent even if zipping throws, so the dialog is always dismissed.
						copy.join();
						cpfile.ZipFolder(resFile, zipout);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.obtainMessage(MESSAGE_ZIP_IMAGE_VOICE_FINISH, zipIndex, 1).sendToTarget();
						return;
					}
					mHandler.sendEmptyMessage(MESSAGE_ZIP_IMAGE_VOICE_FINISH);
				}
			});
			thread.start();
		}
	}

	// 生成缩略图
	public void createthumb(String filenameString, String foldernamestring) {
		// Writes <storage>/iSharing/<name>/<name>.png. Files under 50000 bytes are copied
		// unchanged, and larger ones are decoded, shrunk by comp and written as PNG.
		final Bitmap bmp = ThumbanilUtil.getimage(filenameString);
		long size = 0;
		String thumbnailfilepath = Environment.getExternalStorageDirectory()
				+ "/iSharing/" + foldernamestring + "/" + foldernamestring
				+ ".png";

		// 转化具体文件流的大小：使用InputStream强转
		try {
			FileInputStream fis = new FileInputStream(filenameString);
			// For a file stream, available() gives the remaining byte count, which here is the
			// file size. If opening fails, size stays 0, the copy branch is taken, and copyfile
			// returns early because the source is missing.
			size = fis.available();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("imageaddvoice", "image add voice--" + size);
		if (size < 50000) {
			File f = new File(thumbnailfilepath);
			if (f.exists()) {
				f.delete();
			}
			try {
				copyfile(new File(filenameString), new File(thumbnailfilepath), true);
			} catch (Exception e) {
			}
		} else {
			Log.e("thumbnailfilepath--->", "thumbnailfilepath-->"
					+ "thumbnailfilepath->" + thumbnailfilepath);
			File f = new File(thumbnailfilepath);
			if (f.exists()) {
				f.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(f);
				comp(bmp).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	private Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The image is re-encoded as JPEG at quality 100. If the result exceeds 1024 KB, for
		// example 1.5 MB, it is encoded again at quality 10 before being sampled down.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) { // 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset(); // 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 10, baos);// 以质量10重新压缩，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// The longer side is scaled toward 480 wide or 800 high. For example, 1920x1080 gives be =
		// 1920 / 480 = 4. A square image is scaled by its width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Guards against a sample size below 1.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return bitmap;
	}

	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {

		if (!fromFile.exists()) {
			return;
		}

		if (!fromFile.isFile()) {
			return;
		}
		if (!fromFile.canRead()) {
			return;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		try {
			FileInputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();

		} catch (Exception ex) {
			Log.e("readfile", ex.getMessage());
		}
	}

	// 录制
	public void record() {
		// Runs on the worker thread started by startaddvoice. It creates the image's folder and
		// replaces any earlier 1.rin before recording into it.
		String SdcardStatus = Environment.getExternalStorageState();
		String newfilepath = Environment.getExternalStorageDirectory()
				.toString() + "/iSharing/" + foldername;

		if (!SdcardStatus.equals(Environment.MEDIA_MOUNTED)) {
		}
		Log.i(Tag, "record,newfilepath="+newfilepath);
		File file2 = new File(newfilepath);
		if (!file2.exists()) {
			file2.mkdirs();
		}
		final File file = new File(Environment
				.getExternalStorageDirectory().toString()
				+ "/iSharing/" + foldername + "/1" + ".rin");
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e1) {
			// This runs on the worker thread started by startaddvoice, so the failure is logged
			// and the thread ends without recording.
			Log.e(Tag, "Failed to create "
					+ file.toString());
			return;
		}
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(0);
			mediaRecorder.setAudioEncoder(0);
			mediaRecorder.setOutputFile(file.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			// isRecording is set only after start() succeeds, and guanbi relies on it to decide
			// whether stop() is allowed.
			isRecording = true;

			// 出错了
			mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
						public void onError(MediaRecorder mr, int what,
								int extra) {
							mediaRecorder.reset();
						}
					});
		} catch (Throwable t) {
			Log.e("AudioRecord", "Recording Failed");
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
	}
	@Override
	public void onBackPressed() {
		// While the recording controls are showing, back works like the cancel button. Otherwise
		// the activity closes, and backpress makes onPause finish it and endaddvoice skip
		// archiving.
		if (recordLayout.getVisibility() == View.VISIBLE) {
			guanbi();
			isRecording = false;
			changeUI(View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE);
			newFilePath.remove(selectImage);
			vocie_transcribe.setImageResource(R.drawable.record);
			vocie_transcribe_state = VOCIE_TRANSCRIBE_STATE_START;
			voice_time.stop();
			voice_time.setBase(SystemClock.elapsedRealtime());
			setViewPagerScrollStatus(true);
			voice_play.setImageResource(R.drawable.start);
			if (arrayList.size() > 1) {
				if (selectImage == 0) {
					leftImageView.setVisibility(View.INVISIBLE);
					rightImageView.setVisibility(View.VISIBLE);
				}
				else if (selectImage == arrayList.size() - 1) {
					rightImageView.setVisibility(View.INVISIBLE);
					leftImageView.setVisibility(View.VISIBLE);
				}
				else {
					rightImageView.setVisibility(View.VISIBLE);
					leftImageView.setVisibility(View.VISIBLE);
				}
			}
		}
		else {
			super.onBackPressed();
			backpress = true;
			guanbi();
			setResult(RESULT_OK);
		}

	}

	public void stopPlayVoice(){
		// Stops and releases audioTrack if it is set, flushing any queued audio first.
		Log.i(Tag, "stopPlayVoice");
		if (audioTrack != null) {
			audioTrack.flush();
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}
	public void stopAudioRecord(){
		// Stops and releases audioRecord if it is set, and clears the field.
		Log.i(Tag, "stopAudioRecord");
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}
	public void play(final String stringfile) {
		// This runs on a worker thread. prepare() blocks until the file is ready, and any failure
		// releases the player and restores the play button.
		mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mPlayer.reset();
				return false;
			}
		});
		try {
			mPlayer.setDataSource(stringfile);
			mPlayer.prepare();
			mPlayer.start();
			// At the end of the clip the player is released, and the UI update is posted to
			// mHandler because the UI may only be touched on the main thread.
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlayVoice = false;
					if (mPlayer != null) {
						mPlayer.stop();
						mPlayer.release();
						mPlayer = null;
					}
					mHandler.obtainMessage(MESSAGE_UPDATE_VOICE_PLAY_STATUS).sendToTarget();
				}
			});
		} catch (Exception e) {
			isPlayVoice = false;
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			mHandler.obtainMessage(MESSAGE_UPDATE_VOICE_PLAY_STATUS).sendToTarget();
		}
	}

	public void stopplay() {
		// Stops and releases the player only when it reports that it is playing. Callers reset the
		// play icon either way.
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	public void pauseplay() {

	}
	
	/**
	 * ViewPager是否可以滑动
	 */
	public void setViewPagerScrollStatus(boolean enable){
		// A touch listener that returns true consumes every touch, so swiping is blocked. Removing
		// it restores swiping. Arrow taps are blocked separately by isRecording and isPlayVoice.
		if (enable) {
			viewPager.setOnTouchListener(null);
		}
		else {
			viewPager.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}
	
	/**
	 * 检测SD卡是否可用并且SD卡空间是否足够
	 * 
	 * @return
	 */
	boolean checkSdcardUtil() {
		// Both checks always run. A missing card is reported ahead of a lack of space, and the
		// method returns true only when both pass.
		FileUtils mFileUtil = new FileUtils();
		boolean isHasSpace = mFileUtil.hasStorage(true);
		boolean isSdcardExit = mFileUtil.isSdPresent();
		if (isSdcardExit != true) {
			Toast.makeText(this, getString(R.string.no_sdcard), 0).show();
		} else {
			if (isHasSpace != true) {
				Toast.makeText(this, getString(R.string.sdcard_no_space), 0).show();
			}
		}
		
		Log.d(Tag, "checkSdcardUtil,isSdcardExit="+isSdcardExit);
		Log.d(Tag, "checkSdcardUtil,isHasSpace="+isHasSpace);

		return isSdcardExit == true && isHasSpace == true;
	}
	
	public class touch implements OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {

			// Logs down and up events and returns false, so touches still reach the view's normal
			// handling.
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				Log.e("action--down", "action--down");
			}
			if (arg1.getAction() == MotionEvent.ACTION_UP) {
				Log.e("action--ACTION_UP", "action--ACTION_UP");
			}
			return false;
		}
	}
	
	void DeleteImageVoiceAndZipFire(String ImagePath){
		// Rebuilds the same folder and archive paths that startaddvoice made for this image name.
		// For example, IMG_1.jpg leads to iSharing/IMG_1 and iSharing/AudioImage/IMG_1.pha.
		Log.d(Tag, "DeleteImageVoiceAndZipFire,ImagePath="+ImagePath);

		String name = ImagePath.substring(ImagePath.lastIndexOf("/") + 1, ImagePath.lastIndexOf("."));
		String s = Environment.getExternalStorageDirectory().toString()+"/iSharing/"+name;
		String zipPath = Environment.getExternalStorageDirectory().toString()+"/iSharing/AudioImage/"+name+".pha";
		// Deletes this image's recording folder and its archive. A path that does not exist is
		// skipped.
		DeleteRecursive(s);
		DeleteRecursive(zipPath);
	}
	void DeleteRecursive(String Filepath){
		// Depth-first: files inside a directory are deleted and subdirectories are handled
		// recursively before the directory itself is removed. A plain file path is simply deleted.
		// Failed file deletes are logged and the walk continues.
		Log.d(Tag, "DeleteRecursive,DELETEPREVIOUS TOP"+Filepath);

		File dir = new File(Filepath);
		if (dir.exists()) {
			if (dir.isDirectory()){
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++){
					// list() returns bare names, resolve them against the directory
					File temp = new File(dir, children[i]);
					if (temp.isDirectory()){
						Log.d(Tag, "DeleteRecursive,Recursive Call"+temp.getPath());
						DeleteRecursive(temp.getPath());
					}
					else{
						Log.d(Tag, "DeleteRecursive,Delete File="+temp.getPath());
						boolean b = temp.delete();
						if (!b)
							Log.d(Tag, "DeleteRecursive,DELETE FAIL");
					}
				}
			}
			dir.delete();
		}
	}
}
