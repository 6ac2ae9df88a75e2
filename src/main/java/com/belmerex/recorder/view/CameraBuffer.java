/*
 * Throttles camera preview frames to the configured frame rate. Each kept frame is wrapped in a
 * VideoRawBuffer with a microsecond timestamp and passed to the listener as onBuffer's first
 * argument. Timing starts on the first frame seen while a listener is set. Clearing the listener
 * resets the clock and frame count, so the next recording starts from zero.
 */
package com.belmerex.recorder.view;

import android.hardware.Camera;
import android.util.Log;

import com.googlecode.javacpp.BytePointer;
import com.belmerex.recorder.callback.OnDataBufferListener;

import java.nio.ByteBuffer;

public class CameraBuffer implements Camera.PreviewCallback
{

    private static final String TAG = "CameraBuffer";

    private OnDataBufferListener listener;
    private int mFrameRate;

    /**
     * Both times are wall-clock milliseconds; -1 means no frame has been kept since the last
     * reset.
     */
    private long startTime = -1;
    private long frameCount = 0;
    private long nextFrametime = -1;

    public CameraBuffer(int frame)
    {
        mFrameRate = frame;
    }

    public OnDataBufferListener getOnDataBufferListener()
    {
        return listener;
    }

    public synchronized void setOnDataBufferListener(OnDataBufferListener listener)
    {
        this.listener = listener;
    }

    //数据回调，在这里存入到统一的缓冲区
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        try
        {
            // Frames that arrive before nextFrametime are dropped. After a kept frame, the next
            // due time is startTime plus frameCount times 1001/rate ms, so at 30 fps the third
            // frame is due 100 ms after the start. Timestamps are elapsed milliseconds times 1000,
            // which gives microseconds.
            if (listener != null)
            {
                //记录视频节点
                if (nextFrametime == -1)
                {
                    nextFrametime = System.currentTimeMillis();
                    startTime = System.currentTimeMillis();
                }

                //每过一帧记录一次
                if (System.currentTimeMillis() >= nextFrametime)
                {
                    //打时间戳
                    long timestamp = 1000 * (System.currentTimeMillis() - startTime);

                    //把数据存入到缓冲区
                    BytePointer buf = new BytePointer(ByteBuffer.wrap(data));

                    //回调
                    listener.onBuffer(new VideoRawBuffer(buf, timestamp), null);

                    //下一帧到来时间
                    nextFrametime = startTime + (long) (1001.0 / mFrameRate * (++frameCount));
                }
            }
            else //重置
            {
                // The reset runs once, on the first frame after the listener is removed; later
                // frames find nextFrametime already at -1.
                if (nextFrametime != -1)
                {
                    nextFrametime = -1;
                    startTime = -1;
                    frameCount = 0;
                }
            }
        }
        catch (Exception e)
        {
            // A failure on one frame is logged and swallowed, so the preview callback keeps
            // delivering later frames.
            e.printStackTrace();
            Log.e(TAG, "frame data capture error.");
        }
    }
}
