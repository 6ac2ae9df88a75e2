/*
 * Shows the images passed in the "media_return" intent extra in a ViewPager and lets the user
 * attach, play back or delete a voice recording for the image on screen, and toggle that image's
 * selection. Pressing the record button starts a MediaRecorder on a worker thread. The recording
 * goes to 1.rin in a folder keyed by the image path's hashCode and file name. Releasing after the
 * one-second timer has fired keeps the recording, writes a thumbnail and zips the folder into a
 * .pha file; releasing earlier discards it. Worker threads and timers report to mHandler, which
 * updates the button, chronometer and progress bar on the main thread. Leaving returns the edited
 * list with result code 21.
 */
package com.lantaria.magpie.mediascan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.audiophoto.CompressImg;
import com.lantaria.magpie.audiophoto.Compressfile;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.mediasbrower.MediaBrowerMainActivity;
import com.lantaria.magpie.mediasbrower.MediaInfor;
import com.lantaria.magpie.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewImageAddVoice extends Activity implements View.OnTouchListener,
		View.OnClickListener {
    /**
     * Overlay that is shown while the current image has or is making a recording, and hidden
     * during playback or when no recording exists.
     */
    private LinearLayout pop_blackLayout;// 蓝色texiao
    private RelativeLayout vocie_transcribe;
    private Chronometer voice_time; 
    private ViewPager original_imagePager;
    private LinearLayout delete_voiceLayout_par;// 删除语音
    private LinearLayout delete_voiceLayout;// 删除语音
    private LinearLayout start_recordLayout_par;// 开始录音
    private LinearLayout start_recordLayout;// 开始录音
    private ImageView start_record_image;
    private ImageView record_play;
    private TextView start_record_text;
    private ImageView going_record;
    private ProgressBar play_record_progress;
    private ImageView record_back; 
    private CheckBox is_image_check;
    /**
     * Both heights are measured by one-shot global-layout listeners in findView and then combined
     * with needWidth to compute vertical padding.
     */
    private int vocie_transcribe_height=0;
    private int voice_time_height=0;
    /**
     * One third of the screen width in pixels, set in setViewLocation; density converts the
     * padding computed in findView.
     */
    private int needWidth=0;
    private float density=1.0F;
    
    
    /**
     * Static copy of mHandler, assigned in findView, so it refers to the handler of the most
     * recently created instance.
     */
    public static Handler sendHandler = null;
    /**
     * Stays true until the one-second timer started on ACTION_DOWN sets it false. ACTION_UP reads
     * it to choose between discarding and saving, then resets it to true.
     */
    private boolean short_press = true;// 判断点击时间的长短
    /**
     * True from a record_play click until playback completes or is stopped by delete, back,
     * record_back or a touch on the pager.
     */
    private boolean isPlaying = false;
    /**
     * Replaced in onCreate by the list from the intent. The isSelect and addVoice flags of its
     * entries are edited here and the whole list is handed back as the result.
     */
    private ArrayList<MediaInfor> arrayList = new ArrayList<>();

    /**
     * Index of the page on screen. Recording, playback, deletion, duration lookup and selection
     * all act on arrayList.get(currentItem).
     */
    private int currentItem = 0;

    // 录音机相关成员变量
    MediaRecorder mediaRecorder = null; // 录音机
    MediaPlayer mPlayer = null; // 播放器
    /**
     * Set true on the recorder thread only after mediaRecorder.start succeeds; guanbi stops the
     * recorder only when this is true.
     */
    private boolean isRecording = false; // 是否正在录音标志位
    Vibrator vibrator; // 振动器
    
    ProgressDialog progressDialog = null; // 处理进度条提示
    // 相关参数变量
    String foldername; // 保存文件路径-用单个图片的文件名
    /**
     * Decimal string of the current image path's hashCode. It names the per-image folder under
     * AudioImage, so two images with the same file name in different directories do not collide.
     */
    String uniqueCode; // 保存文件路径-用单个图片路径的hashcode
    String newfilepath; // 文件输出路径
    Compressfile cpfile; // 文件压缩类对象
    String zip; // 文件输出路径
    /**
     * zip + foldername + ".pha"; for an image ".../DCIM/cat.jpg" this ends in "Save/cat.pha".
     */
    String zipout; // 文件输出路径含文件名称
    String oldfilename;
    /**
     * Gates the MobclickAgent analytics calls in onResume and onPause.
     */
    private Boolean isAnalyze=true;

    /**
     * Runs on the main thread and turns messages from timers and worker threads into UI changes.
     * Codes 1 and 2 both dismiss the saving dialog. Code 3 switches the record button to its
     * pressed style and starts the chronometer from zero. Code 4 copies step into the progress
     * bar. Code 5 re-enables the record button and the pager.
     */
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MESSAGE_FINISH_RECODER_SUCCESS) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            } else if (msg.what == MESSAGE_FINISH_RECODER_ERROR) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            } else if (msg.what == MESSAGE_START_RECODER) {
                // Code 3 is sent only by the one-second timer, so the red button and the running
                // time appear only for a long press.
                start_record_image.setImageResource(R.drawable.icon_tape_hover1);
            	start_recordLayout.setBackgroundResource(R.drawable.button_bottom_red);
            	start_record_text.setTextColor(getResources().getColor(R.color.white_color));
            	pop_blackLayout.setVisibility(View.VISIBLE);
	            voice_time.setBase(SystemClock.elapsedRealtime());
	            voice_time.start();
            }else if(msg.what ==MESSAGE_PLAY_PROGRESS){
            	// step counts elapsed playback in milliseconds, the same unit as the progress
            	// bar's max set in play.
            	play_record_progress.setProgress(step);
            }else if(msg.what == MESSAGE_VIEW_STATE){
            	// ACTION_UP detaches this listener. Restoring it only when guanbi posts code 5
            	// keeps a new press from starting while the previous recorder is still being
            	// stopped.
            	start_recordLayout.setOnTouchListener(NewImageAddVoice.this);
            	setViewPagerScrollStatus(true);
            }
        }
    };

    /**
     * Builds and sizes the views, loads the list, attaches the adapter and selects the page given
     * by the "index" extra. Each page change re-applies the checkbox state and the record or
     * playback controls from that entry's addVoice flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.new_image_add_voice);
        findView();
        setViewLocation();
        // The list must arrive in the "media_return" extra, because every later arrayList.get call
        // relies on it.
        arrayList = getImageData();
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this);
        original_imagePager.setAdapter(viewPagerAdapter);
        original_imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentItem must be updated before getVoice_time runs below, since that method
                // reads it to build the file path.
                currentItem = position;
                is_image_check.setChecked(arrayList.get(position).isSelect);
                if (arrayList.get(position).isAddVoice()) {
                	pop_blackLayout.setVisibility(View.VISIBLE);
                	changeUI(View.VISIBLE,View.GONE,View.VISIBLE,View.GONE);
                	// A base of now minus the duration makes the stopped chronometer show the
                	// recording length; a 4500 ms file shows 00:04.
                	voice_time.setBase(SystemClock.elapsedRealtime()-getVoice_time());
                }
                else{
                	start_record_image.setImageResource(R.drawable.icon_tape);
                	start_recordLayout.setBackgroundResource(R.drawable.button_bottom_white);
                	start_record_text.setTextColor(getResources().getColor(R.color.black_color));
                	pop_blackLayout.setVisibility(View.INVISIBLE);
                	changeUI(View.GONE,View.VISIBLE,View.GONE,View.VISIBLE);                	
                }
            }

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
        });
        int index = getIntent().getIntExtra("index", 0);
        original_imagePager.setCurrentItem(index);
        is_image_check.setChecked(arrayList.get(index).isSelect);
        // ViewPager reports no page change when asked for the page it already shows, so for index
        // 0 onPageSelected does not run and the first page's controls are set here instead.
        if(index==0){
	        if(arrayList.get(0).isAddVoice()){
	        	pop_blackLayout.setVisibility(View.VISIBLE);
	        	changeUI(View.VISIBLE,View.GONE,View.VISIBLE,View.GONE);
	        }else{
	        	start_record_image.setImageResource(R.drawable.icon_tape);
	        	start_recordLayout.setBackgroundResource(R.drawable.button_bottom_white);
	        	start_record_text.setTextColor(getResources().getColor(R.color.black_color));
	        	pop_blackLayout.setVisibility(View.INVISIBLE);
	        	changeUI(View.GONE,View.VISIBLE,View.GONE,View.VISIBLE);   
	        }
        }
        // Shows the duration of the current page's recording, or 00:00 when getVoice_time returns
        // 0.
        voice_time.setBase(SystemClock.elapsedRealtime() - getVoice_time());
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	if(isAnalyze){
    		MobclickAgent.onResume(this);
    	}
    	
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	if(isAnalyze){
    		MobclickAgent.onPause(this);
    	}
    }
    /**
     * Stops any playback and cancels its progress timer before returning the edited list with
     * result code 21, the same steps as the record_back click.
     */
    @Override
    public void onBackPressed() {
        if (isPlaying){
        	gb();
        	mHandler.removeMessages(MESSAGE_PLAY_PROGRESS);
            if(timerTask!=null){
            	timerTask.cancel();
            	timerTask = null;
            }
            isPlaying = false;
        }
        Intent intent = getIntent();
        intent.putExtra("media_return", arrayList);
        setResult(21, intent);
        finish();
    }
	/**
	 * Looks up the views, wires the touch and click listeners, obtains the vibrator and publishes
	 * mHandler. It also measures two views after their first layout so their padding can be set.
	 */
	private void findView() {
		pop_blackLayout = (LinearLayout) findViewById(R.id.pop_black);
		vocie_transcribe = (RelativeLayout) findViewById(R.id.vocie_transcribe);
		voice_time = (Chronometer) findViewById(R.id.voice_time);
		original_imagePager = (ViewPager) findViewById(R.id.viewpager);
		delete_voiceLayout = (LinearLayout) findViewById(R.id.delete_voice);
		start_recordLayout = (LinearLayout) findViewById(R.id.start_record);
		delete_voiceLayout_par = (LinearLayout) findViewById(R.id.delete_voice_par);
		start_recordLayout_par = (LinearLayout) findViewById(R.id.start_record_par);
		start_record_image = (ImageView) findViewById(R.id.start_record_image);
		record_play = (ImageView) findViewById(R.id.record_play);
		start_record_text = (TextView) findViewById(R.id.start_record_text);
		going_record = (ImageView) findViewById(R.id.going_record);
		play_record_progress = (ProgressBar) findViewById(R.id.play_record_progress);
		record_back = (ImageView) findViewById(R.id.record_back);
		is_image_check = (CheckBox) findViewById(R.id.is_image_check);
		delete_voiceLayout.setOnTouchListener(this);
		start_recordLayout.setOnTouchListener(this);
		record_play.setOnClickListener(this);
		record_back.setOnClickListener(this);
		is_image_check.setOnClickListener(this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        sendHandler = mHandler;
        ViewTreeObserver vto1 = voice_time.getViewTreeObserver(); 
        // One-shot listener: it stores the chronometer height after the first layout and then
        // unregisters itself.
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
               @Override 
               public void onGlobalLayout() { 
            	   voice_time_height=voice_time.getHeight();
            	   voice_time.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
               } 
        });
        
        ViewTreeObserver vto = vocie_transcribe.getViewTreeObserver(); 
        // After layout, the space left in needWidth is split into thirds, divided by density, and
        // applied above vocie_transcribe and above and below voice_time. Example: needWidth 360,
        // heights 120 and 60, density 2 gives (360-180)/3/2 = 30 px.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
               @Override 
               public void onGlobalLayout() { 
            	   vocie_transcribe_height=vocie_transcribe.getHeight();
            	   vocie_transcribe.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
            	   vocie_transcribe.setPadding(0, (int)((needWidth-vocie_transcribe_height-voice_time_height)/3/density), 0, 0);
            	   voice_time.setPadding(0,(int)((needWidth-vocie_transcribe_height-voice_time_height)/3/density), 0,(int)((needWidth-vocie_transcribe_height-voice_time_height)/3/density));
               } 
        });
        
	}
	/**
	 * needWidth is widthPixels/3, for example 1080 / 3 = 360. The overlay is given at least that
	 * size in both directions, making it at least square.
	 */
	private void setViewLocation() {
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		needWidth=dm.widthPixels/3;
		density=dm.density;
		pop_blackLayout.setMinimumHeight(needWidth);
		pop_blackLayout.setMinimumWidth(needWidth);
	}
	/**
	 * Sets visibility for the delete button, record button, play button and recording indicator in
	 * that order. Pages with a recording use (VISIBLE, GONE, VISIBLE, GONE), and pages without one
	 * use the reverse.
	 */
	private void changeUI(int deleteVoice,int startVoice,int recordPlay ,int goingRecord) {
		delete_voiceLayout_par.setVisibility(deleteVoice);
	    start_recordLayout_par.setVisibility(startVoice);
        record_play.setVisibility(recordPlay);
        going_record.setVisibility(goingRecord);
	}
    /**
     * Unchecked cast of the serialized extra; it yields null when the extra is absent.
     */
    @SuppressWarnings("unchecked")
	private ArrayList<MediaInfor> getImageData() {
        ArrayList<MediaInfor> dataArray = (ArrayList<MediaInfor>) getIntent().getSerializableExtra("media_return");
        return dataArray;
    }

    /**
     * Handles press and release of the record button and release of the delete button. It returns
     * true to consume the event, except when the recording limit refuses an ACTION_DOWN.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
            case R.id.start_record:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	// recordImageSize is a static counter on MediaBrowerMainActivity. It is raised
                	// here for each saved recording and lowered on delete; from 30 on, new
                	// recordings are refused.
                	if(MediaBrowerMainActivity.recordImageSize>=30){
            			Toast.makeText(NewImageAddVoice.this, getString(R.string.record_limit), Toast.LENGTH_LONG).show();
            			return false;
                	}
                    // The pager is locked so the page cannot change mid-recording; code 5 from
                    // guanbi unlocks it.
                    setViewPagerScrollStatus(false);
                	// If ACTION_UP arrives within 1000 ms, this timer is cancelled before it runs,
                	// so short_press stays true and the press counts as short.
                	timerfor = new Timer();
                    timerfor.schedule(new TimerTask() {
                        
                    	@Override
                    	public void run() {
                        Looper.prepare();
                        mHandler.sendEmptyMessage(MESSAGE_START_RECODER);
                        short_press = false;
                    	}
                        
                    }, 1000); // 延时1000ms

                    // Recording starts at once on ACTION_DOWN, whatever the press length. For
                    // "/sdcard/DCIM/cat.jpg" the folder name is "cat" and the unique code is the
                    // hashCode of the full path.
                    oldfilename = arrayList.get(currentItem).getMediaPath().toString();
                    String only = String.valueOf(oldfilename.hashCode());
                    oldfilename = oldfilename.substring(oldfilename.lastIndexOf("/") + 1, oldfilename.lastIndexOf("."));
                    startrecoder(oldfilename, only);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Detached until guanbi posts code 5, so no second press is accepted while
                    // this one is being finished.
                    start_recordLayout.setOnTouchListener(null);
                	if(timerfor!=null){
                    	timerfor.cancel();
                    	timerfor = null;
                    }

                    // For a short press the UI is reset and a toast shown. A worker waits 800 ms,
                    // then polls every 30 ms while recording has not started and the recorder
                    // thread is still alive, and then calls guanbi. This way a recorder that
                    // starts late is still stopped.
                    if (short_press == true) {
                        start_record_image.setImageResource(R.drawable.icon_tape);
                    	start_recordLayout.setBackgroundResource(R.drawable.button_bottom_white);
                    	start_record_text.setTextColor(getResources().getColor(R.color.black_color));
                    	pop_blackLayout.setVisibility(View.INVISIBLE);
                     
                        android.widget.Toast.makeText(
                                NewImageAddVoice.this,
                                getString(R.string.audio_sound_recoder_short),
                                Toast.LENGTH_SHORT).show();
                        voice_time.stop();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(800);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                while (isRecording != true && recoderThread.isAlive()) {
                                    try {
                                        Thread.sleep(30);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                guanbi();
                            }
                        }).start();
                        short_press = true;
                        break;
                    }
                    // For a long press the entry is marked as having a voice, the global counter
                    // is raised, and finishrecoder stops the recorder and packages the files.
                    start_record_image.setImageResource(R.drawable.icon_tape);
                    changeUI(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
                    voice_time.stop();
                    arrayList.get(currentItem).setAddVoice(true);
                    MediaBrowerMainActivity.recordImageSize+=1;
                    finishrecoder();
                    short_press = true;
                }
                break;

            case R.id.delete_voice:
                // On release, the counter is lowered but never below zero, any playback is
                // stopped, the controls and chronometer are reset, and the entry's recording file
                // is deleted.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                	if(MediaBrowerMainActivity.recordImageSize>=1){
            			MediaBrowerMainActivity.recordImageSize-=1;
                	}
                    if(isPlaying){
                    	pop_blackLayout.setVisibility(View.VISIBLE);
                    	play_record_progress.setProgress(0);
                    	play_record_progress.setVisibility(View.INVISIBLE);
                        original_imagePager.setOnTouchListener(null);
                        gb();
                        mHandler.removeMessages(MESSAGE_PLAY_PROGRESS);
                        
                        if(timerTask!=null){
	                        timerTask.cancel();
	                        timerTask = null;
                        }
                        isPlaying = false;
                    }
                    changeUI(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
                	play_record_progress.setVisibility(View.INVISIBLE);
                	pop_blackLayout.setVisibility(View.INVISIBLE);
                    voice_time.stop();
                    voice_time.setBase(SystemClock.elapsedRealtime());
                    arrayList.get(currentItem).setAddVoice(false);
                    String delfilename = arrayList.get(currentItem).getMediaPath().toString();
                    // Reduces the path to the bare file name, for example ".../cat.jpg" becomes
                    // "cat", matching the folder used by startrecoder.
                    delfilename = delfilename.substring(delfilename.lastIndexOf("/")+ 1, delfilename.lastIndexOf("."));
                    start_record_image.setImageResource(R.drawable.icon_tape);
                	start_recordLayout.setBackgroundResource(R.drawable.button_bottom_white);
                	start_record_text.setTextColor(getResources().getColor(R.color.black_color));
                    deletevoice(delfilename);

                }
                break;

        }
        return true;
    }

    /**
     * record_back returns the list just like onBackPressed. is_image_check toggles selection under
     * a cap of 30. record_play starts playback of the current page's recording.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_back:
            	if(isPlaying){
                	gb();
                	mHandler.removeMessages(MESSAGE_PLAY_PROGRESS);
                    if(timerTask!=null){
                    	timerTask.cancel();
                    	timerTask = null;
                    }
                    isPlaying = false;
                }
                Intent intent = getIntent();
                intent.putExtra("media_return", arrayList);
                setResult(21, intent);
                finish();
                break;
            case R.id.is_image_check:
                if(!is_image_check.isChecked()){
                	is_image_check.setChecked(false);
                	arrayList.get(currentItem).setSelect(false);
                }else{
                	int j =0;
                	int size = arrayList.size();
                    // The count is skipped for 30 images or fewer, since selecting all of them
                    // cannot exceed the cap. With 40 images and 30 already selected, the toast is
                    // shown and the box stays unchecked.
                    if (size >= 31){
                    	for(int i=0;i<size;i++){
                    		if(arrayList.get(i).isSelect){
                    			j++;
                    		}
                    	}
                    	if(j>=30){
                    		Toast.makeText(this, getString(R.string.exceed_image),
                                    Toast.LENGTH_LONG).show();
                    		is_image_check.setChecked(false);
                    		break;
                    	}
                    }
                	is_image_check.setChecked(true);
                	arrayList.get(currentItem).setSelect(true);
                }
            	break;
            case R.id.record_play:
                isPlaying = true;
                play_record_progress.setVisibility(View.VISIBLE);
                pop_blackLayout.setVisibility(View.INVISIBLE);
                // The first touch down on the pager during playback stops it and resets the
                // progress. Returning false lets the pager still handle that touch, so a swipe
                // proceeds.
                original_imagePager.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressWarnings("deprecation")
                    @SuppressLint("NewApi")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        	pop_blackLayout.setVisibility(View.VISIBLE);
                        	play_record_progress.setProgress(0);
                        	play_record_progress.setVisibility(View.INVISIBLE);
                            original_imagePager.setOnTouchListener(null);
                            gb();
                            if(mHandler!=null)
                            mHandler.removeMessages(MESSAGE_PLAY_PROGRESS);
                            if(timerTask!=null){
                            timerTask.cancel();
                            timerTask = null;
                            }
                            isPlaying = false;

                        }
                        return false;
                    }
                });

                String filename = arrayList.get(currentItem).getMediaPath().toString();
                String onlyhash = String.valueOf(filename.hashCode());
                filename = filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf("."));
                // Same path that recoderthread writes and getVoice_time reads:
                // AudioImage/<hash>/Rec/<name>/1.rin under external storage.
                play(Environment.getExternalStorageDirectory().toString() + "/iSharing/AudioImage/" + onlyhash + "/Rec/" + filename + "/1.rin");
                break;
        }
    }

    /**
     * Provides one page per list entry. Each instantiateItem decodes the image within 1024 by 1024
     * and rotates it by the entry's stored orientation. The View-based PagerAdapter overloads are
     * used.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public ViewPagerAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = layoutInflater.inflate(R.layout.image_add_voice_adapter, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.original_image_adapter);
            String mPath = arrayList.get(position).getMediaPath();
            long orientation = arrayList.get(position).getMediaOrientation();
            Bitmap mBitmap = BitmapUtil.getBitmapFromFileDegrees(mPath, BitmapUtil.DECODE_SIZE_1024, BitmapUtil.DECODE_SIZE_1024, orientation);
            imageView.setImageBitmap(mBitmap);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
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

    /**
     * Disabling installs a listener that consumes every touch. Enabling removes whatever listener
     * is set, including the playback-stop listener from record_play.
     */
    public void setViewPagerScrollStatus(boolean enable) { // 设置ViewPager是否可滑动
        if (enable) {
        	original_imagePager.setOnTouchListener(null);
        } else {
        	original_imagePager.setOnTouchListener(new ViewPager.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }
    /**
     * Builds the current page's 1.rin path and prepares a throwaway MediaPlayer to read its
     * duration in milliseconds. Any failure, such as a missing file, yields 0.
     */
    public long getVoice_time(){
        String filename = arrayList.get(currentItem).getMediaPath().toString();
        String onlyhash = String.valueOf(filename.hashCode());
        filename = filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf("."));
         String pathString = Environment.getExternalStorageDirectory().toString()
		            + "/iSharing/AudioImage/" + onlyhash + "/Rec/"
		            + filename + "/1.rin";
        MediaPlayer mediaPlayer = new MediaPlayer();
        long l = 0L;
        try {
            mediaPlayer.setDataSource(pathString);
            mediaPlayer.prepare();
            l = mediaPlayer.getDuration();
            mediaPlayer.release();
        } catch (Exception localException) {
            l = 0L;
        }
        return l;
    }
    /**
     * 播放时进行处理更新
     */
    int step;
    Timer timer;
    TimerTask timerTask;
    /**
     * timerfor is the one-second long-press timer; recoderThread is polled by the short-press
     * worker until it has finished or recording has started.
     */
    private Timer timerfor;
    private Thread recoderThread;
    /**
     * Message codes handled by mHandler; their values only need to differ from one another.
     */
    public static int MESSAGE_FINISH_RECODER_SUCCESS = 1;
    public static int MESSAGE_FINISH_RECODER_ERROR = 2;
    public static int MESSAGE_START_RECODER = 3;
    public static int MESSAGE_PLAY_PROGRESS = 4;
    public static int MESSAGE_VIEW_STATE = 5;
    /**
     * Deletes AudioImage/<hash of current path>/Rec/<filename>/1.rin. DeleteRecursive also accepts
     * a plain file.
     */
    public void deletevoice(String filename) {
        String FilePath = Environment.getExternalStorageDirectory().toString()
                + "/iSharing/AudioImage/" + String.valueOf(arrayList.get(currentItem).getMediaPath().hashCode())
                + "/Rec/" + filename + "/1.rin";
        DeleteRecursive(FilePath);
    }

    /**
     * 录音结束动作,压缩处理图片和录音文件
     */
    public void finishrecoder() {
        guanbi();
        progressDialog = ProgressDialog.show(this,
                getString(R.string.photoaudio_saving),
                getString(R.string.photoaudio_waiting), true, false);

        final CompressImg cpimg = new CompressImg();

        Thread t7 = new Thread(new Runnable() {
            @Override
            public void run() {
                cpimg.save2sd(arrayList.get(currentItem).getMediaPath().toString(), foldername);
            }
        });
        t7.start();

        // 创建缩略图
        createthumb(arrayList.get(currentItem).getMediaPath().toString(),
                foldername);

        // 压缩文件处理
        cpfile = new Compressfile();
        Thread t8 = new Thread(new Runnable() {
            @SuppressWarnings("static-access")
            @Override
            public void run() {
                try {
                    t7.join();
                    cpfile.ZipFolder(newfilepath, zipout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MESSAGE_FINISH_RECODER_SUCCESS);

            }
        });
        t8.start();
    }

    /**
     * Writes the thumbnail as Rec/<folder>/<folder>, without an extension, using uniqueCode set by
     * startrecoder. Sources under 50000 bytes are copied as they are; larger ones are stored as a
     * PNG decoded within 224 by 224.
     */
    public void createthumb(final String filenameString,
                            final String foldernamestring) {
        Bitmap bmp = BitmapUtil.getBitmapFromFile(filenameString,
                BitmapUtil.DECODE_SIZE_224, BitmapUtil.DECODE_SIZE_224);
        String thumbnailfilepath = Environment.getExternalStorageDirectory()
                + "/iSharing/AudioImage/" + uniqueCode + "/Rec/"
                + foldernamestring + "/" + foldernamestring;

        FileInputStream fis;
        long size = 0;
        try {
            fis = new FileInputStream(filenameString);
            // If the source cannot be opened, size stays 0 and the copy branch runs; copyfile then
            // returns without writing for an unreadable source.
            size = fis.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		Log.e("imageaddvoice", "image add voice--"+size);
        if (size < 50000) {
            File f = new File(thumbnailfilepath);
            if (f.exists()) {
                f.delete();
            }
            try {
                copyfile(new File(filenameString), new File(thumbnailfilepath),
                        true);
            } catch (Exception e) {
            }
        } else {
            Log.e("thumbnailfilepath--->", "thumbnailfilepath-->thumbnailfilepath->"+thumbnailfilepath);
            File f = new File(thumbnailfilepath);
            if (f.exists()) {
                f.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(f);
                if (bmp != null) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, and at quality 10 if that exceeds 1024 KB. It
     * then reads only the bounds and decodes again with a sample size that brings the longer side
     * near 480 (width) or 800 (height).
     */
    private Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 10, baos);// 以质量10重新压缩，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Example: 3264x2448 is wider than 480, so be = (int)(3264/480) = 6. A square image
        // matches neither branch and keeps be = 1.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return bitmap;
    }

    /**
     * Returns silently when the source is missing, not a regular file or unreadable. It creates
     * missing parent folders, deletes an existing target only when rewrite is true, and copies in
     * 1024-byte chunks. Exceptions are only logged.
     */
    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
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
                fosto.write(bt, 0, c); //将内容写到新文件当中
            }
            fosfrom.close();
            fosto.close();
        } catch (Exception ex) {
            Log.e("readfile", ex.getMessage());
        }
    }

    /**
     * 录音结束动作
     */
    public void guanbi() {
        if (mediaRecorder != null && isRecording == true) {
            // 停止并释放录音机
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
        }
        mHandler.sendEmptyMessage(MESSAGE_VIEW_STATE);
    }

    /**
     * 停止播放并释放播放器
     */
    public void gb() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Stores the folder name and unique code for the later steps, makes sure the Save folder
     * exists, and computes zipout. It then vibrates once (10 ms wait, 100 ms buzz, -1 for no
     * repeat) and starts the recorder thread.
     */
    public void startrecoder(String filename, String uniquecode) {
        this.foldername = filename;
        uniqueCode = uniquecode;
        zip = Environment.getExternalStorageDirectory().toString()
                + "/iSharing/AudioImage/" + uniqueCode + "/Save/";

        File zipfile = new File(zip);
        if (!zipfile.exists()) {
            zipfile.mkdirs();
        }

        zipout = zip + foldername + ".pha";

        vibrator.vibrate(new long[]{10, 100}, -1);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                recoderthread();
            }
        });
        recoderThread = thread;
        thread.start();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void recoderthread() {
        String SdcardStatus = Environment.getExternalStorageState();
        newfilepath = Environment.getExternalStorageDirectory().toString()
                + "/iSharing/AudioImage/" + uniqueCode + "/Rec/" + foldername;
        if (SdcardStatus.equals(Environment.MEDIA_MOUNTED)) {
            File file2 = new File(newfilepath);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/iSharing/AudioImage/" + uniqueCode + "/Rec/" + foldername + "/1.rin");
            if (file.exists())
                file.delete();
            try {
                file.createNewFile();

            } catch (IOException e1) {
                // Nothing is recorded; mediaRecorder stays null and isRecording stays false.
                Log.e("AudioRecord", "Failed to create " + file.toString());
                return;
            }
            try {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 指定音频来源
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 指定输出格式
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);// 指定音频编码
                mediaRecorder.setAudioChannels(2);
                mediaRecorder.setAudioEncodingBitRate(128); //指定音频编码的比特率
                mediaRecorder.setAudioSamplingRate(22050); // 采样频率
                mediaRecorder.setOutputFile(file.getAbsolutePath());// 指定录音文件保存路径
                mediaRecorder.prepare();
                mediaRecorder.start();// 开始录音
                // isRecording must be set only after start succeeds, because guanbi calls stop
                // only when it is true.
                isRecording = true;
                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        mediaRecorder.reset();
                    }
                });
            } catch (Throwable t) {
                Log.e("AudioRecord", "Recording Failed" + t.getMessage());
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        }
    }

    /**
     * Deletes children depth-first before the directory itself, since File.delete removes only
     * empty directories. A plain file is simply deleted, and a missing path is ignored.
     */
    public void DeleteRecursive(String Filepath) {
        File dir = new File(Filepath);
        if (dir.exists()) {
            if (dir.isDirectory()) {

                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    File temp = new File(dir, children[i]);
                    if (temp.isDirectory()) {
                        DeleteRecursive(temp.getPath());
                    } else {
                        temp.delete();
                    }
                }

            }
            dir.delete();
        }
    }

    /**
     * 播放音频文件的函数方法
     */
    public void play(String stringfile) {

        mPlayer = new MediaPlayer();

        // The player was created just above and is not playing, so stopplay leaves it as it is
        // here.
        stopplay();
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPlayer.reset();
                return false;
            }
        });
        try {

            mPlayer.setDataSource(stringfile);// 设置播放文件的路径

            mPlayer.prepare();// 准备播放的路径

            mPlayer.start();// 开始播放

            play_record_progress.setMax(mPlayer.getDuration());
            step = 0;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MESSAGE_PLAY_PROGRESS);
                    step += 1000;
                }
            };
            timer.schedule(timerTask, 1000, 1000);

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mPlayer != null) {
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }
                    voice_time.stop();
                    timer.cancel(); // 停止计时
                    pop_blackLayout.setVisibility(View.VISIBLE);
                    original_imagePager.setOnTouchListener(null);
                    play_record_progress.setProgress(0);
                    play_record_progress.setVisibility(View.INVISIBLE);
                    isPlaying = false;

                }
            });
        } catch (Exception e) {
            // 异常捕获
        }
    }

    /**
     * Acts only on a playing player: it stops and releases it, then puts a fresh MediaPlayer in
     * mPlayer.
     */
    public void stopplay() {
    	if (mPlayer.isPlaying()) {
    		mPlayer.stop();
    		if(mPlayer!=null){
    			mPlayer.release();
    			mPlayer = null;
    			mPlayer = new MediaPlayer();
    		}
    	}
    }

}
