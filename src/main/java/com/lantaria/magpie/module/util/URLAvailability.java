/*
 * Checks whether a URL answers with HTTP 200 and keeps the last response code and message for
 * getState and getMsg.
 */
package com.lantaria.magpie.module.util;

import java.net.HttpURLConnection;
import java.net.URL;

public class URLAvailability {
    private URL urlStr;
    private HttpURLConnection connection;
    private int state = -1;
    private String  msg = null;
    
    public int getState() {
		return state;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Synchronized because state, msg and connection are instance fields shared across calls. Only
	 * exceptions cause a retry, for at most five attempts. Any status that is received returns at
	 * once, and only 200 gives true.
	 */
	public synchronized boolean isConnect(String url) {
    	int counts = 0;
        if (url == null || url.length()<=0){
        	msg = "Empty URL! Please check.";
            return false;
        }

        while(counts<5){
            try {
                urlStr = new URL(url);
                connection = (HttpURLConnection) urlStr.openConnection();
                state = connection.getResponseCode();
                msg = connection.getResponseMessage();
                connection.disconnect();
                return state == 200;
            } catch (Exception ex) {
            	ex.printStackTrace();
            	counts++;
                System.out.println("retry.. counts="+counts);
               continue;
            }
        }
        return false;
    }
}
