/*
 * Pairs a camera frame's BytePointer with its microsecond capture timestamp; free deallocates the
 * pointer, after which the buffer must not be used.
 */
package com.belmerex.recorder.view;

import com.googlecode.javacpp.BytePointer;

public class VideoRawBuffer
{
    private BytePointer buffer;
    private long timestamp;

    public VideoRawBuffer(BytePointer buf, long timestamp)
    {
        this.buffer = buf;
        this.timestamp = timestamp;
    }

    public BytePointer getBytePointer()
    {
        return buffer;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void free()
    {
        buffer.deallocate();
    }

}
