/*
 * Connection and program details for one entry, with its mobile number and nickname; ip and port
 * are both kept as text.
 */
package com.lantaria.magpie.module;

public class HomeUGL {

	public String mobile  = null;

	public String nickName= null;

	public String accessid= null;

	public String ip      = null;

	public String port    = null;

	public String uglid   = null;

	public String sourceid= null;

	public String programid = null;
	public String  uglName  = null;
	/**
	 *  1 for 1 person 2 for 2 people
	 */
	public int	   playProfit = 0;
}
