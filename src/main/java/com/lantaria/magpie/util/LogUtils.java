package com.lantaria.magpie.util;

public class LogUtils {
	private String mClassName;

	public LogUtils(String classname) {
		this.mClassName = classname;
	}

	public LogUtils() {

	}

	/**
	 * Name of the calling method, taken from the current stack trace.
	 */
	public String getFunctionName() {
		// Index 3 skips the stack-walk frames and getFunctionName itself, so it must be called
		// directly from the method to be named.
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null || sts.length <= 4) {
			return null;
		}

		return "[" + sts[3].getMethodName() + "]:";
	}
}
