/*
 * Drives a native live-streaming session fed by camera preview frames. The setters check and store
 * video, audio, server and encoder settings, and log and ignore bad values. start() passes the
 * stored settings to native code through init(), resolves a host name to an IPv4 string, sends the
 * server address, port and connection id, then starts streaming. While mStartFlag is set,
 * CameraDataCallback swaps chroma byte pairs in each preview frame and routes it either to an
 * AVCEncoder, created 500 ms after start, or straight to native code. stop() cancels the pending
 * encoder creation, closes the encoder, stops and releases the native side, and snapshots the
 * settings.
 */
package com.pa.livestream;

import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LiveStream {
	
	private static final String TAG = "LiveStream";

	public static final int VIDEO_QUALITY_LOW = 0;
	public static final int VIDEO_QUALITY_MIDDLE = 1;
	public static final int VIDEO_QUALITY_HIGH = 2;
	public static final int VIDEO_QUALITY_EXTRA = 3;
	
	//選定的stream type
	public static final int STREAM_TYPE_TS = 0;
	public static final int STREAM_TYPE_RTSP = 1;
	public static final int STREAM_TYPE_PASEWISE = 2;
	
	//選定的encoder type
	public static final int ENCODER_TYPE_NONE = -1; 
	public static final int ENCODER_TYPE_SW = 0;
	public static final int ENCODER_TYPE_HW = 1;
	public static final int ENCODER_TYPE_APP = 2;
		
	//設定錄製的影片寬高，預設值為480p解析度
	public static final int DEFAULT_VIDEO_WIDTH = 640;
	public static final int DEFAULT_VIDEO_HEIGHT = 480;
	public static final int DEFAULT_VIDEO_FPS = 15;
	/**
	 * 640 * 480 * 2 = 614400 bits per second.
	 */
	public static final int DEFAULT_VIDEO_BR = 640 * 480 * 2; //每秒位元率
	public static final int DEFAULT_VIDEO_GOP = 10;//I frame interval

	public static final int DEFAULT_VIDEO_ENCODER_TYPE = ENCODER_TYPE_APP;
	
	//設定錄製音訊取樣率、聲道數，預設值為44.1k取樣率、單聲道
	public static final int DEFAULT_AUDIO_SR = 44100;
	public static final int DEFAULT_AUDIO_CH = 1;
	/**
	 * 64 * 1024 = 65536 bits per second.
	 */
	public static final int DEFAULT_AUDIO_BR = 64 * 1024;
	
	public static final int DEFAULT_AUDIO_ENCODER_TYPE = ENCODER_TYPE_SW;
	
	public static final int DEFAULT_LIVE_STREAM_TYPE = STREAM_TYPE_PASEWISE;

	public static final int DEFAULT_VIDEO_QUALITY = 10;

	/**
	 * The fields below start from the DEFAULT_* rate values, not from the MIDDLE preset; the
	 * preset numbers apply only after setVideoQuality is called.
	 */
	public static final int DEFAULT_VIDEO_QUALITY_LEVEL = VIDEO_QUALITY_MIDDLE;
	
	private int mStreamType = DEFAULT_LIVE_STREAM_TYPE;
	private int mVideoEncoderType = DEFAULT_VIDEO_ENCODER_TYPE;
	private int mAudioEncoderType = DEFAULT_AUDIO_ENCODER_TYPE;
	
	private int mVideoWidth = DEFAULT_VIDEO_WIDTH;
	private int mVideoHeight = DEFAULT_VIDEO_HEIGHT;
	private int mVideoFrameRate = DEFAULT_VIDEO_FPS;
	private int mVideoBitRate = DEFAULT_VIDEO_BR;
	private int mVideoIFrameInterval = DEFAULT_VIDEO_GOP;
	private int mVideoQualityLevel = DEFAULT_VIDEO_QUALITY_LEVEL;
	
	private int mAudioSampleRate = DEFAULT_AUDIO_SR;
	private int mAudioChannel = DEFAULT_AUDIO_CH;
	private int mAudioBitRate = DEFAULT_AUDIO_BR;
	
	private Camera mCamera = null;
	private CameraDataCallback mCameraCallback = new CameraDataCallback();
	/**
	 * Only reaches native code when the video encoder type is ENCODER_TYPE_HW; for other types
	 * init() passes 0.
	 */
	private int mCameraId = 0;//default : rear camera
	
	private String mServerIp;
	private String mConnectionId;
	private long mServerPort = 0;
	private AVCEncoder mVideoEncoder = null;	
	private Surface mSurface = null;
	
	/**
	 * Holds the outer instance so the anonymous TimerTask in start() can pass it to AVCEncoder,
	 * where a plain this would mean the task.
	 */
	private LiveStream mThis = null;
	
	/**
	 * Gates preview-frame handling and the delayed encoder creation; start() sets it before
	 * startStreaming and stop() clears it.
	 */
	private boolean mStartFlag = false;
	/**
	 * Index order is fixed by saveConfig and read back by position in checkConfigChanged.
	 */
	private ArrayList<Integer> mConfigList;// 紀錄config
	private String mRecordIp;
	private String mRecordConnid;
	private long mRecordPort;
	private final int DEFAULT_COLOR_FORMAT = 0;
	private int mColorFormat = DEFAULT_COLOR_FORMAT;
	/**
	 * Kept so that stop() can cancel an encoder creation that has not run yet.
	 */
	private Timer mCreateEncoderTimer = null;
	
	/**
	 * start() treats a return of 0 as success; any other value is returned to the caller
	 * unchanged.
	 */
	native private int initNative(	Camera camera, int cameraID, int fps,
	        						int width, int height, int bitrate, int I_Frame_Interval,
	        						int sampleRate, int channelCount, int channelBitRate,
	        						int streamType, int videoEncoderType, int audioEncoderType,int colorFormat);
	
	native private int startStreaming();
	native private int stopStreaming();
	native private int releaseNative();


	native private void setServerIpNative(byte[] serverIpStr, int len);
	native private void setServerPortNative(long serverPort);
	native private void setConnectionIdNative(byte[] connectionIdStr, int len);
	
	native private void writeVideoFrame(byte[] data, int length, int pts);
	/**
	 * Used for ENCODER_TYPE_SW, which hands the raw preview frame to native code.
	 */
	native private void onPreviewData(byte[] data, int length);
	public void setCamera(Camera camera) {
		mCamera = camera;
	}
	public void setSurface(Surface surface) {
		mSurface = surface;
	}
	public CameraDataCallback getCameraCallback() {
		return mCameraCallback;
	}
	
	public LiveStream() {
		mThis = this;
	}
	
	static {
		// Loads the media libraries first, then one JNI library picked by API level.
		System.loadLibrary("live555");
		System.loadLibrary("avutil");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		System.loadLibrary("postproc");
		System.loadLibrary("avfilter");
		System.loadLibrary("avdevice");
		
		int api = android.os.Build.VERSION.SDK_INT;
		Log.e(TAG, "api = " + api);
		// Only API levels 17, 18 and 19 load a JNI library here; on any other level none is loaded
		// by this block.
		switch (api) {
		
		case 19://4.4.2
			System.loadLibrary("livestream_jni_442");
			break;
		case 18://4.3
			System.loadLibrary("livestream_jni_430");
			break;
		
		case 17://4.2.1, 4.2.2
			System.loadLibrary("livestream_jni_420");
			break;

		default:
			break;
		}
	}
	
	public void setStreamType(int streamType) {
		if ((streamType >= STREAM_TYPE_TS) && (streamType <= STREAM_TYPE_PASEWISE)) {
			mStreamType = streamType;
		} else {
			Log.e(TAG, "Invalid stream type: " + streamType);
		}
	}
	
	public void setVideoEncoderType(int encoderType) {
		if ((encoderType >= ENCODER_TYPE_NONE) && (encoderType <= ENCODER_TYPE_APP)) {
			mVideoEncoderType = encoderType;
		} else {
			Log.e(TAG, "Invalid video encoder type: " + encoderType);
		}		
	}
	
	public void setAudioEncoderType(int encoderType) {
		// The upper bound is ENCODER_TYPE_HW, so ENCODER_TYPE_APP (2) is rejected for audio even
		// though video accepts it.
		if ((encoderType >= ENCODER_TYPE_NONE) && (encoderType <= ENCODER_TYPE_HW)) {
			mAudioEncoderType = encoderType;
		} else {
			Log.e(TAG, "Invalid audio encoder type: " + encoderType);
		}			
	}
	
	public void setCameraId(int id) {
		mCameraId = id;
	}
	
	public void setVideoSize(int w, int h) {
		// On rejection both width and height keep their previous values.
		if (!isSupportedVideoSize(w, h)) {
			Log.e(TAG, "Unsupported video size: " + w + " x " + h);
		} else {
			mVideoWidth = w;
			mVideoHeight = h;
		}		
	}
	public void setVideoFrameRate(int frameRate) {
		// Accepts 5 to 60 inclusive.
		if (frameRate < 5 || frameRate > 60) {
			Log.e(TAG, "Invalid video frame rate: " + frameRate);
		} else {
			mVideoFrameRate = frameRate;			
		}
	}
	
	public void setVideoBitRate(int bitRate) {
		if (bitRate < 0) {
			Log.e(TAG, "Invalid video bit rate: " + bitRate);
		} else {
			mVideoBitRate = bitRate;			
		}		
	}
	
	public void setVideoIFrameInterval(int IFrameInterval) {
		if (IFrameInterval < 0) {
			Log.e(TAG, "Invalid I-Frame interval: " + IFrameInterval);
		} else {
			mVideoIFrameInterval = IFrameInterval;
		}		
	}
	
	public void setVideoQuality(int quality) {
		// A preset overwrites frame rate, bit rate and I-frame interval, so any individual setter
		// must be called after this to take effect. For example, HIGH gives 25 fps, 1600 * 1024 =
		// 1638400 bps and interval 10, with 30 fps instead when Build.MODEL is "M810t".
		if (quality < VIDEO_QUALITY_LOW || quality > VIDEO_QUALITY_EXTRA) {
			Log.e(TAG, "Invalid video quality level: " + quality);
		} else {
			mVideoQualityLevel = quality;
			switch (mVideoQualityLevel) {
			case VIDEO_QUALITY_LOW:
				if(Build.MODEL.equals("M810t"))	mVideoFrameRate = 30;
				else mVideoFrameRate = 15;
				mVideoBitRate = 300 * 1024;
				mVideoIFrameInterval = 20;
				break;
			case VIDEO_QUALITY_MIDDLE:
				if(Build.MODEL.equals("M810t"))	mVideoFrameRate = 30;
				else mVideoFrameRate = 20;
				mVideoBitRate = 800 * 1024;
				mVideoIFrameInterval = 15;
				break;
			case VIDEO_QUALITY_HIGH:
				if(Build.MODEL.equals("M810t"))	mVideoFrameRate = 30;
				else mVideoFrameRate = 25;
				mVideoBitRate = 1600 * 1024;
				mVideoIFrameInterval = 10;
				break;
			case VIDEO_QUALITY_EXTRA:
				// EXTRA uses 30 fps on every model.
				mVideoFrameRate = 30;
				mVideoBitRate = 3000 * 1024;
				mVideoIFrameInterval = 5;
				break;

			default:
				break;
			}
		}
	}
	
	public void setAudioSampleRate(int sampleRate) {
		// Only these 13 exact rates are accepted: 44100 passes, 44000 is logged and ignored.
		int[] mSampleRates = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
		boolean hasSR = false;
		for (int i = 0; i < mSampleRates.length; i++) {
			if (sampleRate == mSampleRates[i]) {
				hasSR = true;
				break;
			}
		}
		
		if (!hasSR) {
			Log.e(TAG, "Invalid audio sample rate: " + sampleRate);
		} else {
			mAudioSampleRate = sampleRate;
		}
	}
	
	public void setAudioChannel(int channel) {
		// Accepts 0 to 8 inclusive, 0 included.
		if (channel < 0 || channel > 8) {
			Log.e(TAG, "Invalid audio channel number: " + channel);
		} else {
			mAudioChannel = channel;
		}		
	}
	
	public void setAudioBitRate(int bitRate) {
		if (bitRate < 0) {
			Log.e(TAG, "Invalid audio bit rate: " + bitRate);
		} else {
			mAudioBitRate = bitRate;
		}
	}
	public void setServerIp(String serverIpStr) {
		 String ipv4Pattern = "^(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|[1-9])\\."
			 		+ "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|\\d)\\."
			 		+ "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|\\d)\\."
			 		+ "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|[1-9])$";
		
		if (serverIpStr == null || !serverIpStr.matches(ipv4Pattern)) {
			Log.e(TAG, "Invalid ip address.");
		} else {
			mServerIp = new String(serverIpStr);
		}
	}
	//連domain name
	public void setServer(String serverUrl) {
		// Accepts any non-null string without checking it; start() later resolves a non-IPv4 value
		// as a host name.
		if (serverUrl == null) {
			Log.e(TAG, "Server is null.");
		} else {
			mServerIp = new String(serverUrl);
		}
	}
	public void setServerPort(long serverPort) {
		// Accepts 0, but start() treats port 0 as unset and returns -1.
		if (serverPort < 0 || serverPort > 65535) {
			Log.e(TAG, "Invalid port number.");
		} else {
			mServerPort = serverPort;
		}
	}
	
	public void setConnectionId(String connectionId) {
		if (connectionId == null || connectionId.isEmpty()) {
			Log.e(TAG, "Invalid connection id.");
		} else {
			mConnectionId = new String(connectionId);
		}
	}
	
	public void setColorFormat(int colorFormat) {
		mColorFormat = colorFormat;
	}
	
	public static boolean isSupportedVideoSize(int width, int height) {
		return AVCEncoder.isSupportedVideoSize(width, height);
	}

	/**
	 * Returns -1 without calling native code when both encoder types are NONE. Settings for a
	 * disabled stream go out as 0, and the camera object and id only go out for the hardware video
	 * encoder.
	 */
	private int init() {
		int ret = -1;
		
		if (mVideoEncoderType != ENCODER_TYPE_NONE || mAudioEncoderType != ENCODER_TYPE_NONE) {
			ret = initNative(	(mVideoEncoderType == ENCODER_TYPE_HW)? mCamera : null,
								(mVideoEncoderType == ENCODER_TYPE_HW)? mCameraId : 0,
			        			(mVideoEncoderType != ENCODER_TYPE_NONE)? mVideoFrameRate : 0,
			            		(mVideoEncoderType != ENCODER_TYPE_NONE)? mVideoWidth : 0,
			            		(mVideoEncoderType != ENCODER_TYPE_NONE)? mVideoHeight : 0,
			            		(mVideoEncoderType != ENCODER_TYPE_NONE)? mVideoBitRate : 0,
			            		(mVideoEncoderType != ENCODER_TYPE_NONE)? mVideoIFrameInterval : 0,
			            		(mAudioEncoderType != ENCODER_TYPE_NONE)? mAudioSampleRate : 0,
			            		(mAudioEncoderType != ENCODER_TYPE_NONE)? mAudioChannel : 0,
			            		(mAudioEncoderType != ENCODER_TYPE_NONE)? mAudioBitRate : 0,
			            		mStreamType,
			            		mVideoEncoderType,
			            		mAudioEncoderType,
			            		mColorFormat);
		}
		return ret;
	}

	/**
	 * Returns init's error unchanged, -1 when server address, port or connection id is missing,
	 * and otherwise the result of startStreaming.
	 */
	public int start() {
		int ret = init();
		if (ret == 0) {
			String ipv4Pattern = "^(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|[1-9])\\."
			 		+ "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|\\d)\\."
			 		+ "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|\\d)\\."
			 		+ "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|[1-9])$";
			
			//for dns
			if (mServerIp != null && !mServerIp.matches(ipv4Pattern)) {
				try {   
				   mServerIp = InetAddress.getByName(mServerIp).getHostAddress();   
				} catch (UnknownHostException e) {   
				   e.printStackTrace();   
				}  
			} 
			if (mServerIp != null) {
				mServerIp = new String(mServerIp);
			}
			// mServerPort starts at 0, so 0 here means setServerPort never stored a value.
			if (mServerIp == null || mServerIp.isEmpty() ||
				mServerPort == 0 ||
				mConnectionId == null || mConnectionId.isEmpty()) {
				ret = -1;
			} else {
				setServerIpNative(mServerIp.getBytes(), mServerIp.length());
				setServerPortNative(mServerPort);
				setConnectionIdNative(mConnectionId.getBytes(), mConnectionId.length()); 

				// Set before the timer is scheduled and before startStreaming, so the timer task
				// and the preview callback see the session as running.
				mStartFlag = true;
 
				// Encoder creation is delayed 500 ms on the timer's thread. Until it exists,
				// encode() drops frames. If stop() runs first, the timer is cancelled, or the
				// cleared mStartFlag stops the task from creating the encoder. The task cancels
				// its own timer after its single run.
				if (mVideoEncoderType == ENCODER_TYPE_APP && mVideoEncoder == null) {// 為了encoder延遲
					Timer createEncoderTimer = new Timer();
					mCreateEncoderTimer = createEncoderTimer;
					createEncoderTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (mStartFlag) mVideoEncoder = new AVCEncoder(	mVideoWidth, mVideoHeight, mVideoFrameRate,
															mVideoIFrameInterval, mVideoBitRate,
															mThis);
							createEncoderTimer.cancel();
						}
					}, 500);
				}
				
				ret = startStreaming();
			}
		}
		return ret;
	}

	/**
	 * Returns -1 if the session was never started, but still resets the flag, saves the settings
	 * and releases the native side in every case.
	 */
	public int stop() {
		int ret = -1;
		
		if (mCreateEncoderTimer != null) {
			mCreateEncoderTimer.cancel();
			mCreateEncoderTimer = null;
		}
		if (mVideoEncoder != null) {
			mVideoEncoder.close();
			mVideoEncoder = null;
		}
		
		if (mStartFlag) {
			ret = stopStreaming();
		}
		mStartFlag = false;
		saveConfig();
		
		release();
		return ret; 
	}
	
	private int release() {
		return releaseNative();
	}
	
	public void releaseSurface() {
		nativeReleaseSurface();
	}
	 private native void nativeReleaseSurface();
	/**
	 * The insertion order defines the indexes that checkConfigChanged compares, so both methods
	 * must change together.
	 */
	private void saveConfig() {
		if (mConfigList == null) {
			mConfigList = new ArrayList<Integer>();
		}
		
		mConfigList.clear();
		mConfigList.add(mStreamType);
		mConfigList.add(mVideoEncoderType);
		mConfigList.add(mAudioEncoderType);
		mConfigList.add(mVideoWidth);
		mConfigList.add(mVideoHeight);
		mConfigList.add(mVideoFrameRate);
		mConfigList.add(mVideoBitRate);
		mConfigList.add(mVideoIFrameInterval);
		mConfigList.add(mVideoQualityLevel);
		mConfigList.add(mAudioSampleRate);
		mConfigList.add(mAudioChannel);
		mConfigList.add(mAudioBitRate);
		mConfigList.add(mCameraId);
		mRecordIp = mServerIp;
		mRecordConnid = mConnectionId;
		mRecordPort = mServerPort;
		
	}
	
	private boolean checkConfigChanged() {	
		boolean isChanged = false;
		if (mConfigList != null && (	(mConfigList.get(0) != mStreamType) ||
										(mConfigList.get(1) != mVideoEncoderType) ||
										(mConfigList.get(2) != mAudioEncoderType) ||
										(mConfigList.get(3) != mVideoWidth) ||
										(mConfigList.get(4) != mVideoHeight) ||
										(mConfigList.get(5) != mVideoFrameRate) ||
										(mConfigList.get(6) != mVideoBitRate) ||
										(mConfigList.get(7) != mVideoIFrameInterval) ||
										(mConfigList.get(8) != mVideoQualityLevel) ||
										(mConfigList.get(9) != mAudioSampleRate) ||
										(mConfigList.get(10) != mAudioChannel) ||
										(mConfigList.get(11) != mAudioBitRate) ||
										(mConfigList.get(12) != mCameraId) ||
										!mRecordIp.contains(mServerIp) ||
										!mRecordConnid.contains(mConnectionId) ||
										mRecordPort != mServerPort	)) {
			isChanged = true;
			/* 若參數發生變更則更新參數 */
			saveConfig();
		}
		
		return isChanged;
	}

	/**
	 * Frames are dropped unless the app encoder is selected and the delayed AVCEncoder already
	 * exists.
	 */
	public void encode(byte[] data)
	{
			if((mVideoEncoderType == ENCODER_TYPE_APP) && (mVideoEncoder != null))	mVideoEncoder.encode(data);
	}
	
	/**
	 * Public entry that passes a frame with its length and pts straight to native code.
	 */
	public void writeFrame(byte[] data, int length, int pts) {
		writeVideoFrame(data, length, pts);
	}
	
	/**
	 * An inner class that reads the outer session's fields. Register the instance from
	 * getCameraCallback() as the camera's preview callback.
	 */
	public class CameraDataCallback implements Camera.PreviewCallback  {
		CameraDataCallback() {
		}

		public void onPreviewFrame(byte[] data, Camera camera) {
			if (data != null && mStartFlag) {
				
				if (mVideoEncoderType == ENCODER_TYPE_APP ||
					mVideoEncoderType == ENCODER_TYPE_SW) {
					
					int srcLen = data.length;
					// Size of a 4:2:0 frame with a full luma plane and a half-size interleaved
					// chroma plane: 640 * 480 * 3 / 2 = 460800 bytes, of which the first 307200
					// bytes are luma.
					int dstLen = mVideoWidth * mVideoHeight * 3 / 2;
					
					// swap the interleaved chroma bytes after the luma plane
					if (srcLen >= dstLen) {
						for (int i = mVideoWidth * mVideoHeight; i < dstLen - 1; i += 2) {
							byte c = data[i];
							data[i] = data[i + 1];
							data[i + 1] = c;							
						}
					}
					
					if (mVideoEncoderType == ENCODER_TYPE_APP) {
						encode(data);
					} else {
						onPreviewData(data, data.length);
					}
				}
				
			}
		}
	}
}
