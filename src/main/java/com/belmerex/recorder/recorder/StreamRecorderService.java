/*
 * Streams camera frames and microphone audio to a server as FLV through an H264FFmpegRecorder. As
 * the data listener of the audio and camera buffers, it wraps each incoming buffer in a task and
 * queues audio and video on two separate ordered executors. Each stream is thus written in arrival
 * order while the two run independently. start and stop do their slow work on a new thread,
 * guarded by volatile flags so repeated calls during a transition are ignored, and report through
 * OnServiceStatusCallback.
 */
package com.belmerex.recorder.recorder;

import android.hardware.Camera;
import android.util.Log;

import com.belmerex.recorder.callback.OnDataBufferListener;
import com.belmerex.recorder.callback.OnServiceStatusCallback;
import com.belmerex.recorder.view.AudioBuffer;
import com.belmerex.recorder.view.CameraBuffer;
import com.belmerex.recorder.view.VideoRawBuffer;

import java.nio.Buffer;
import java.util.concurrent.Executors;

public class StreamRecorderService implements OnDataBufferListener{
	private final static String TAG = "StreamRecorderService";
	
	private final static int mSamplerateInHz = 16000;
	private final static int mAudioChannel = 1;
	/**
	 * Evaluates to 64000.
	 */
	private final static int mAudioBitrate = 32000*2;
	
	private volatile boolean isOnStarting = false;
	private volatile boolean isOnStopping = false;
	private volatile boolean isRecording = false;
	private volatile boolean inited = false;
	/**
	 * Set by the first audio write of a session and reset by stop, so every new session again
	 * waits for audio before writing video.
	 */
	private boolean hasAudioWritten = false;
	
    private FrameRecorder recorder;
	private int mVideoBitrate;
	private String serverLink;
	private int mWidth;
	private int mHeight;
	private int mFrameRate;
	
	private AudioBuffer mAudioThread;
	private CameraBuffer mCameraThread;
	
	private OrderedExecutor audioThreadExecutor,videoThreadExecutor;
	
	private OnServiceStatusCallback callback;
	
	
	public StreamRecorderService(String server,int width,int height,int fps,int videoBitrate){
		serverLink=server;
		mVideoBitrate=videoBitrate;
		mWidth = width;
		mHeight = height;
		mFrameRate = fps;
		mAudioThread = new AudioBuffer(mSamplerateInHz);
		mCameraThread = new CameraBuffer(mFrameRate);
		
		// A size limit of 10 per stream; buffers arriving while the queue is over it are dropped
		// instead of piling up.
		audioThreadExecutor = new OrderedExecutor( Executors.newCachedThreadPool(), 10);
		audioThreadExecutor.setLogTag("Audio Executor");
		
		videoThreadExecutor = new OrderedExecutor(Executors.newCachedThreadPool(), 10);
		videoThreadExecutor.setLogTag("Video Executor");
	}
	
	public void setOnServiceCallback(OnServiceStatusCallback callback){
		this.callback = callback;
	}
	
	/**
	 * The camera buffer implements Camera.PreviewCallback; the caller must register it with the
	 * camera.
	 */
	public Camera.PreviewCallback getCameraCallback(){
		return mCameraThread;
	}
	
	/**
	 * Builds a fresh recorder with the fixed audio and video settings; stop clears inited so the
	 * next start builds another one.
	 */
	public void initRecorder(){
		recorder = new H264FFmpegRecorder(serverLink, mWidth, mHeight);
		// AAC
		recorder.setAudioCodec(86018);
		recorder.setSampleRate(mSamplerateInHz);
		recorder.setAudioBitrate(mAudioBitrate);
		recorder.setAudioChannels(mAudioChannel);
		// H.264
	    recorder.setVideoCodec(28);
	    recorder.setPixelFormat(0);
	    recorder.setFrameRate(mFrameRate);
	    recorder.setVideoBitrate(mVideoBitrate);
	    recorder.setFormat("flv");
	    this.inited = true;
	}

	public synchronized void start(){
		if(!isRecording() && !isOnStarting){
			isOnStarting = true;
			if(!inited){
				this.initRecorder();
			}
			// recorder.start runs off the caller's thread; on failure isOnStarting is cleared and
			// onStart(false) reported, so start can be called again.
			new Thread(){
				@Override
				public void run() {
					try {
						recorder.start();
						Log.i(TAG, "recorder start!");
					} catch (Exception e) {
						e.printStackTrace();
						isOnStarting = false;
						if(callback!=null){
							callback.onStart(false, e.getMessage());
						}
						return;
					}
					mAudioThread.setOnDataBufferListener(StreamRecorderService.this);
					new Thread(mAudioThread).start();
					mCameraThread.setOnDataBufferListener(StreamRecorderService.this);
					
					// isRecording turns true only after both listeners are attached, and onBuffer
					// ignores every buffer until then.
					isRecording = true;
					isOnStarting = false;
					if(callback!=null){
						callback.onStart(true, null);
					}
				}
			}.start();		
		}
	}
	
	public synchronized void stop(){
		if(isRecording() && !isOnStopping){
			isOnStopping = true;
			// Listeners are detached and queued tasks cleared first so no new writes begin, then
			// tasks already running get 3000 ms before recorder.stop.
			new Thread(){
				@Override
				public void run() {
					mAudioThread.setOnDataBufferListener(null);
					mAudioThread.stop();
					hasAudioWritten = false;
					mCameraThread.setOnDataBufferListener(null);
					audioThreadExecutor.destroy();
					videoThreadExecutor.destroy();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					try {
						recorder.stop();
						Log.i(TAG, "recorder stop!");
						recorder = null; 
					} catch (Exception e) {
						e.printStackTrace();
					}
					isRecording = false;
					// Clearing inited forces a new recorder on the next start, since this one has
					// been set to null.
					inited = false;
					isOnStopping = false;
					if(callback!=null){
						callback.onStop(true, null);
					}
				}
			}.start();
		}
	}
	
	public boolean isRecording() {
		return isRecording;
	}
	
	public boolean isOnStarting() {
		return isOnStarting;
	}
	
	public boolean isOnStopping() {
		return isOnStopping;
	}
	
	@Override
	public void onBuffer(VideoRawBuffer image, Buffer[] samples) {
		if(!isRecording()){
			return;
		}
		
		if(samples!=null){
			AudioRecordTask audioTask = new AudioRecordTask(samples);
			audioThreadExecutor.execute(audioTask);
		}
		
		if(image!=null){
			VideoRecordTask vt = new VideoRecordTask(image);
			videoThreadExecutor.execute(vt);
		}
	}
	
	/**
	 * Any write failure calls stop and reports onRecordError; stop's isOnStopping check means
	 * further failures from queued tasks do not start a second shutdown.
	 */
	private void record(VideoRawBuffer image, Buffer[] samples){
		try{
			if(samples!=null){
				recorder.record(samples);
				if(!hasAudioWritten){
					
					hasAudioWritten = true;
				}
			}
			// video frames are only written once audio has started
			if(image!=null&&hasAudioWritten){
				recorder.record(image);
			}
		}catch(Exception e){
			e.printStackTrace();
			stop();
			Log.e(TAG, "record error, stop: "+e.getMessage());
			if(callback!=null){
				callback.onRecordError(e.getMessage());
			}
		}
	}
	
	class AudioRecordTask implements Runnable{
		private Buffer[] samples;
		public AudioRecordTask(Buffer[] samples) {
			this.samples = samples;
		}
		@Override
		public void run() {
			try {
				record(null, samples);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	class VideoRecordTask implements Runnable{
		private VideoRawBuffer image;
		
		public VideoRecordTask(VideoRawBuffer image) {
			this.image = image;
		}
		
		@Override
		public void run() {
			try {
				record(image, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
