package org.alexd.jsonrpc;

/**
 * Stand-in for android-json-rpc's JSONRPCParams (not served by any registry): the protocol
 * versions.
 */
public class JSONRPCParams {
	public enum Versions {
		VERSION_1, VERSION_2
	}
}
