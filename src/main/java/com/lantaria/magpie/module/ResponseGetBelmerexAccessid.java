/*
 * An ErrorCode with an access id, an address, a port and a hardware encode value, all as text.
 */
package com.lantaria.magpie.module;

public class ResponseGetBelmerexAccessid {

	public ErrorCode   errorCode   = null;

	public String      accessID    = null;

	public String      ipAddress   = null;

	public String      port        = null;

	public String      hardwareEncode = null;

}
