package org.alexd.jsonrpc;

/**
 * Stand-in for android-json-rpc's JSONRPCException (not served by any registry): a failed call.
 */
public class JSONRPCException extends Exception {
	public JSONRPCException(String message) {
		super(message);
	}

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
