/*
 * Captures mono 16-bit PCM from the microphone on whatever thread runs it. Each chunk goes to an
 * OnDataBufferListener as the second argument of onBuffer, with null as the first. The constructor
 * fixes the minimum buffer size for the sample rate. run opens the AudioRecord, reads in a loop
 * until stop sets the volatile flag, then releases the recorder. One short array is reused for
 * every read.
 */
package com.belmerex.recorder.view;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.belmerex.recorder.callback.OnDataBufferListener;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public class AudioBuffer implements Runnable
{
    private static final String TAG = "AudioBuffer";

    private int mSamplerateInHz;
    private int channel;
    private int mBufferSize;

    private OnDataBufferListener listener;

    private volatile boolean isAudioRecordStopped = false;
    private AudioRecord mAudioRecord;

    public AudioBuffer(int sampleRateInHz)
    {
        this.mSamplerateInHz = sampleRateInHz;
        this.channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        // Minimum size in bytes for one mono 16-bit stream at this rate; run scales it by three
        // for both the recorder and the read array.
        mBufferSize = AudioRecord.getMinBufferSize(mSamplerateInHz, channel, AudioFormat.ENCODING_PCM_16BIT);
        Log.i(TAG, "mini buffer size: " + mBufferSize);
    }

    public OnDataBufferListener getOnDataBufferListener()
    {
        return listener;
    }

    public void setOnDataBufferListener(OnDataBufferListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // The flag is cleared here at start, so stop only takes effect once run has begun.
        isAudioRecordStopped = false;
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        try
        {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSamplerateInHz, channel
                    , AudioFormat.ENCODING_PCM_16BIT, mBufferSize*3);

            mAudioRecord.startRecording();

            // Each sample is two bytes, so this is half the recorder's byte size in shorts: a
            // minimum of 1280 bytes gives a 3840-byte recorder and a 1920-short array.
            short[] mAudioData = new short[mBufferSize*3/2];

            Log.i(TAG, "audio start recording, data length: " + mAudioData.length);

            while (!isAudioRecordStopped)
            {
                // With no listener set, nothing is read and the loop keeps checking the flag.
                if (listener != null)
                {
                    int ret = mAudioRecord.read(mAudioData, 0, mAudioData.length);

                    // read returns a negative error code instead of a sample count; those results
                    // are skipped rather than used as a wrap length.
                    if (ret == AudioRecord.ERROR_BAD_VALUE || ret == AudioRecord.ERROR_INVALID_OPERATION) // bad audio data
                    {
                        Log.e(TAG, "bad audio data");
                        continue;
                    }

                    // Wraps only the ret samples just read, over the shared array without copying,
                    // so the listener must use them before it returns and the next read overwrites
                    // them.
                    Buffer[] buffer = new Buffer[]{ShortBuffer.wrap(mAudioData, 0, ret)};

                    if (listener != null)
                    {
                        listener.onBuffer(null, buffer);
                    }
                }
            }

            release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "get audio data failed.");
            release();
        }
    }

    public void stop()
    {
        isAudioRecordStopped = true;
    }

    private void release()
    {
        // Stop and release are tried in that order; if stop throws, release is still attempted,
        // and the field is nulled either way so a second call does nothing.
        if (mAudioRecord != null)
        {
            try
            {
                mAudioRecord.stop();
                mAudioRecord.release();
                Log.i(TAG, "audio thread stop");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, "release error");
                mAudioRecord.release();
            }

            mAudioRecord = null;
        }
    }

}
