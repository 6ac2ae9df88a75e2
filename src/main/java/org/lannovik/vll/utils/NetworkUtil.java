/*
 * Offers three independent blocking network helpers. sendRequest opens an HttpURLConnection and
 * hands back the raw response stream, requestByHttpClient runs a prepared Apache HttpClient
 * request and returns the body text on status 200, and Ping runs the system ping command once and
 * returns its exit code. Every failure is printed and turned into null or -1 rather than thrown.
 */
package org.lannovik.vll.utils;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * this util class contains methods to send GET or POST requests and to ping a host.
 * 
 */

public class NetworkUtil {
	public static final int GET = 0;
	public static final int POST = 1;
	public static final String TAG = ">>NetworkUtil<<";
	
	/**
	 * use HttpURLConnection to send GET or POST request. 
	 * @param stringUrl - request url ahead of '?'
	 * @param param - request params. e.g. "id=1&foo=bar&person=2"
	 * @param requestMethod - GET or POST, use Immediately variable [GET] or [POST]
	 * @return response stream
	 */
	public static InputStream sendRequest(String stringUrl, String param, int requestMethod) {
		Log.d(TAG, param);
		URL url;
		// Any value above POST is rejected with null before a connection is made.
		if(requestMethod > POST) {
			Log.e(TAG, "unknown requestMethod! GET=0; POST=1");
			return null;
		}
		
		DataOutputStream out = null;
		InputStream in = null;
		
		try {
			if(requestMethod == POST) {
				url = new URL(stringUrl);
			} else {
				stringUrl += "?" + param;
				url = new URL(stringUrl);
			}
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// setting request headers
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setRequestMethod(requestMethod == GET ? "GET" : "POST");
			// setting connect-timeout
			conn.setConnectTimeout(5000);
			
			// setting input-stream and output-stream
		    conn.setDoOutput(requestMethod == POST);
		    conn.setDoInput(true);
		    
		    // For POST the params are sent as the UTF-8 body instead.
		    if(requestMethod == POST) {
			    out = new DataOutputStream(conn.getOutputStream());
			    // write query parameter to output-stream
			    out.write(param.getBytes("utf-8"));
			    out.flush();
		    }
		    
		    // read response stream
		    in = conn.getInputStream();
		} catch (Exception e) {
			// Any failure leaves in as null, which is what the caller receives.
			e.printStackTrace();
		} finally {
			// Only the output stream is closed; the returned input stream stays open and the
			// caller must close it.
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    return in;
	}
	
	/**
	 * use HttpClient to send request.
	 * @param request any HttpUriRequest, e.g. HttpPost method
	 * @return String of response stream
	 */
	public static String requestByHttpClient(HttpUriRequest request) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "status code = " + statusCode);
			// Any other status returns null, the same as an exception.
			if (statusCode == 200) {
				String result = EntityUtils.toString(response.getEntity());
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * lock local thread and send ping request to 'host domain'
	 * @param host host name or address to ping
	 * @return 0 if ping success;non 0 if fail
	 */
	public static int Ping(String host) {
		// Stays -1 when the process cannot start or the wait is interrupted.
		int returnValue = -1;
		try {
			// "ping -c 1 -w 100" means send one ping request to host, with a deadline of 100 seconds
			Process process = Runtime.getRuntime().exec(
					new String[] { "ping", "-c", "1", "-w", "100", host });
			// Blocks the calling thread until ping exits; exit code 0 means a reply arrived.
			returnValue = process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnValue; 
	}
}
