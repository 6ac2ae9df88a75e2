/*
 * Result for one mobile number: its nickname plus register and join flags, both false until set.
 */
package com.lantaria.magpie.module;

public class AnalyseMobileNo {

	public String	   mobileNo       = null;

	public String	   nickName       = null;

	public boolean	   hasRegister    = false;

	public boolean	   hasJoined      = false;

}
