/*
 * Holds one notification's fields and converts its message list to and from a Base64 string, so
 * NotifyData can store the list in one text column.
 */
package com.lantaria.magpie.notification;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class NotifyDetailContent implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public ArrayList<String> messageList;

	/**
	 * Holds the text form of a boolean, as NotifyData.updateReadState writes it, rather than a
	 * Java boolean.
	 */
	public String isRead = "";
	
	public long notifyTime = 0 ;
	
	public String messageType ;
	
	//handlerResult
	public int handlerResult = -1;//-1 : don't have handle  , 1 : fail , 0 : success , 
	
	public static final int  HANDLE_NOTHING = -1;
	public static final int  HANDLE_SUCCESS = 0;
	public static final int  HANDLE_FAIL = 1;
	
	public static final int  HANDLE_JOIN_HAS_CANCEL = 2;
	public static final int  HANDLE_INVITE_CIRCLR_HAS_DELETE = 3;
	public static final int  HANDLE_REJOIN_HAS_JOINED = 4;
	
	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	

	public int getHandlerResult() {
		return handlerResult;
	}

	public void setHandlerResult(int handlerResult) {
		this.handlerResult = handlerResult;
	}

	public ArrayList<String> getMessageList() {
		return messageList;
	}
	
	public void setMessageList(ArrayList<String> messageList) {
		this.messageList = messageList;
	}

	public String isRead() {
		return isRead;
	}

	public void setRead(String isRead) {
		this.isRead = isRead;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public long getNotifyTime() {
		return notifyTime;
	}

	public void setNotifyTime(long notifyTime) {
		this.notifyTime = notifyTime;
	}
	

	
	
	/**
	 * Uses Java serialization of the whole ArrayList, then Base64 with the DEFAULT flag, which
	 * inserts line breaks into long output. Any exception leaves the result null.
	 */
	public static String listToString(ArrayList<String> messageList){
		 String s = null;
		 try{
		 ByteArrayOutputStream toByte = new ByteArrayOutputStream();
		 ObjectOutputStream oos = new ObjectOutputStream(toByte);
		 oos.writeObject(messageList);
		 s = new String(Base64.encode(toByte.toByteArray(), Base64.DEFAULT));
		 }catch(Exception e ){
			
		 }
		 return s ;
	}
	/**
	 * Reverses listToString. Malformed Base64, bytes that are not a serialized ArrayList, or any
	 * other exception are swallowed and give null, so callers must check the result before use.
	 */
	public static ArrayList<String> stringToList(String stringBase64){
		   ArrayList<String> messageList = null;
		   try{
			   byte[] base64Bytes = Base64.decode(stringBase64,Base64.DEFAULT);
			   ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);  
			   ObjectInputStream ois;
			  
			   ois = new ObjectInputStream(bais);
			   messageList = (ArrayList<String>)ois.readObject();  
		   }catch(Exception e){
			   
		   }
		
		   return messageList ;
	}

	
}
