/*
 * Sends one HTTP GET or POST and returns the response body stream, or null if the method code is
 * above 1 or any exception is thrown. The caller gets the open stream and is left to read and
 * close it; only the request body stream is closed here.
 */
package com.lantaria.magpie.setting;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
    public static final String TAG = ">>NetworkUtil<<";
    public static final int GET = 0;
    public static final int POST = 1;
    public static InputStream sendRequest(String url, String param, int requestMethod) {
        InputStream inputStream = null;
        Log.d(TAG,param);
        DataOutputStream out = null;
        // Only values above 1 are rejected; the request is skipped and null is returned.
        if(requestMethod > 1){
            Log.e(TAG, "unknown requestMethod! GET=0; POST=1"); 
        }
        else{
            try {
                URL _url = null;
                // POST sends the params in the body, otherwise they go into the query string
                if (requestMethod == NetworkUtil.POST) {
                    _url = new URL(url);
                } else {
                    url = url + "?" + param;
                    _url = new URL(url);
                }
                HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                conn.setRequestMethod(requestMethod==GET?"GET":"POST");
                // Only the connect step has a timeout, 5000 ms; no read timeout is set.
                conn.setConnectTimeout(5000);
                conn.setDoOutput(requestMethod == NetworkUtil.POST);
                conn.setDoInput(true);
                if (requestMethod == NetworkUtil.POST) {
                    out = new DataOutputStream(conn.getOutputStream());
                    // For POST the whole param string is the body, encoded as UTF-8.
                    out.write(param.getBytes("UTF-8"));
                    out.flush();
                }
    
                // Calling getInputStream makes the request; an HTTP error status of 400 or above
                // throws here, which is caught and leaves null to be returned.
                inputStream = conn.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            
            } finally {
                // Only the request body stream is closed; the response stream stays open for the
                // caller.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
          
        return inputStream;
    } 
   
}
