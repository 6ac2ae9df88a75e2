/*
 * Keeps one user's session state for the libMagpie service. Login fills in the session ID,
 * nickname and XMPP credentials. getListHomeShare then uses that session ID to fetch and cache the
 * home-share list. setHomeShareList copies one entry of the cached list into the share fields that
 * the getters return. So the calls must run in that order: Login, getListHomeShare,
 * setHomeShareList.
 */
package com.lantaria.magpie.common;

import com.lantaria.magpie.module.ErrorCode;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.ResponseLogin;
import com.lantaria.magpie.module.libMagpie;

public class CommonData {

	 String sessionID =null;
	 String shareCode=null;
	 String shareName=null;
	 boolean isOwner;
	 int memeberCount;
	 String nickName =null;
	 String xmppAccound=null;
	 String xmppPassword=null;
	 String LoginPsk =null;
	 ResponseListHomeShare listHomeShare = null;
	 ResponseListHomeShareMembers listhomesharemember =null;
	 ResponseListHomeShareContent rListHomeShareContent =null;
	//Get SessioID
	public ErrorCode Login(String strID,String strPassword)
    {
    	ResponseLogin rLogin = libMagpie.Login(strID, strPassword);    	
    	if(rLogin.errorCode.type == 0)
    	{
    		CommonData.this.setSessionID(rLogin.sessionID);
    		CommonData.this.setNickName(rLogin.nickName);
    		CommonData.this.setxmppAccound(rLogin.xmppAccound);
    		CommonData.this.setxmppPassword(rLogin.xmppPassword);

    	}
    	return rLogin.errorCode;
    }

	//List HomeShare Information	
   	public ResponseListHomeShare getListHomeShare()
   	{
	    ResponseListHomeShare ListHomeShare = null;
	 	ListHomeShare = libMagpie.ListHomeShare(getSessionID(), 0, 1000);
	 	setListHomeShare(ListHomeShare);
	 	return ListHomeShare;
    }
   	
   	public void setListHomeShare(ResponseListHomeShare ListHomeShare)
   	{
   		this.listHomeShare = ListHomeShare;
   	}
   	
   	/**
   	 * Needs getListHomeShare to have run first, or listHomeShare is null and this throws
   	 * NullPointerException; i must be a valid index into homeShareList.
   	 */
   	public void setHomeShareList(int i)
   	{
   		this.isOwner =  listHomeShare.homeShareList.get(i).isOwner;
   		this.memeberCount = listHomeShare.homeShareList.get(i).memeberCount;
   		this.shareCode = listHomeShare.homeShareList.get(i).shareCode;
   		this.shareName = listHomeShare.homeShareList.get(i).shareName;
   	}
   	public String getxmppAccound()
	{
		return xmppAccound;
	}

	public void setxmppAccound(String xmppAccound)
	{
		this.xmppAccound = xmppAccound;
	}

	public String getxmppPassword()
	{
		return xmppPassword;
	}

	public void setxmppPassword(String xmppPassword)
	{
		this.xmppPassword = xmppPassword;
	}

	public String getSessionID()
	{
		return sessionID;
	}

	public void setSessionID(String sessionID)
	{
		this.sessionID = sessionID;
	}
	
	public String getLoginPsk()
	{
		return LoginPsk;
	}

	public void setLoginPsk(String LoginPsk)
	{
		this.LoginPsk = LoginPsk;
	}

	public String getNickName()
	{
		return nickName;
	}

	
	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}
   	
   	public String getshareCode()
   	{
   		return this.shareCode;
   	}

	public  String getshareName()
	{
		return shareName;
	}

	public  boolean getisOwner()
	{
		return isOwner;
	}

	public  int getmemeberCount()
	{
		return memeberCount;
	}
		
}
