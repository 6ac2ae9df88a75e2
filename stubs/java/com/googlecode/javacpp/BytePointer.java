package com.googlecode.javacpp;

import java.nio.ByteBuffer;

/**
 * Stand-in for javacpp's BytePointer (com.googlecode.javacpp:javacpp:0.5), whose served jar has no
 * native library for these machines. Only the members the app calls: it wraps the buffer on the
 * Java heap instead of native memory.
 */
public class BytePointer {
	private ByteBuffer buffer;

	public BytePointer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	/** Copies array.length bytes from the start of the wrapped memory into array. */
	public BytePointer get(byte[] array) {
		ByteBuffer b = buffer.duplicate();
		b.position(0);
		b.get(array);
		return this;
	}

	public void deallocate() {
		buffer = null;
	}
}
