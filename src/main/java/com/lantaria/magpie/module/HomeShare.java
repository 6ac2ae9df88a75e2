/*
 * Client view of one share as a flat record of public fields; text fields start null, numbers
 * start at 0 and flags start false.
 */
package com.lantaria.magpie.module;

public class HomeShare {

	public String  shareName      = null;

	public String  shareCode      = null;

	public String  storageAccount = null;

	public String  storagePassword= null;

	public boolean isOwner        = false;

	public int     memeberCount   = 0;

	public boolean isJoin         = false;

	public boolean isInCreate     = false;

	/**
	 * Capitalised, so it matches HomeShareInfo's customShareName only when case is ignored; the
	 * same holds for Creator and CreatedTime.
	 */
	public String  CustomShareName= null;

	public String  Creator        = null;

	public String  CreatedTime    = null;

	public long    storageQuota   = 0;

	public long    availableQuota = 0;

	public int     limitMembers   = 0;
	/**
	 * if true ,it is NO storage
	 */
	public boolean isVirtual      = false;

	public int 	   homeType  	  = 0;
	
	public boolean isBindTvbox    = false;
	
	public long storageBindTvbox  =0;
	
	public String tvboxName       =null; 
	
}
