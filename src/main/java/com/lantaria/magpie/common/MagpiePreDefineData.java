/*
 * Holds default server endpoints and guide paths as static fields, and reads per-device overrides
 * from the private "IP" preferences file. Each getter opens that file on every call and falls back
 * to the matching static default when its key is absent, so a value stored under the key takes
 * effect on the next call. The ICV and head getters split one stored host:port string into its
 * parts. initlibMagpieServer parses the login address into host and port and passes them, with the
 * raw trust certificate, to libMagpie.Init.
 */
package com.lantaria.magpie.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.libMagpie;

public class MagpiePreDefineData {
	//user guide
	public static final String userAgreementPath = "/userAgreement/userAgreement.htm";
	public static final String userGuideHelpPath = "/help/help.htm";
	
	public static final String [] userGuide = 
		{"http://guide.example:7050/beta3", "http://10.198.128.246:8080","http://rd.example:7007"
			};
	//IP,PORT	
	public static String LoginDefaultIP_OP = "service.example";
	public static String LoginDefaultPort_OP = ":7008";
	/**
	 * Built once when the class loads, from the two fields above, so assigning LoginDefaultIP_OP
	 * or LoginDefaultPort_OP later does not rebuild it; the copies further down behave the same
	 * way.
	 */
	public static String LoginDefaultAddress_OP = "http://" + LoginDefaultIP_OP + LoginDefaultPort_OP+"/";
	public static String LoginAddress = LoginDefaultAddress_OP;
	
	public static String ICVServerIPString = "disk.example";
	public static String ICVPortString = "7002";
	/**
	 * Must keep the host:port form, because getICVServerIP and getICVServerPort split it at the
	 * colon.
	 */
	public static String ICVServerIPAddressString = "disk.example:7002";
	
	//head icon
	public static String headIPString = "service.example";
	public static String headPortString = "7007";
	/**
	 * Must keep the host:port form, because getHeadServerIP and getHeadServerPort split it at the
	 * colon.
	 */
	public static String headdefaultIPPortString = "service.example:7007";
	
	/**
	 * The first array entry is what getUserGuide returns when no "userGuide" preference is stored.
	 */
	public static String userGuideDefault = userGuide[0];
	
	//not change
	public static String ICV_CLINET_TYPE_UPLOAD = "_1";
	public static String ICV_CLIENT_TYPE_DOWNLOAD = "_2";
	
	// odvll
	public static boolean userODVLL = true;
	public static boolean getODVLLinfo_useODVLL = true;
	
	//openfire IP
	public static String openfireHostIPAddress_OP = "service.example";
	public static int openfireHostPort_OP = 7012; 
	/**
	 * Copied when the class loads; these are the fallbacks for the openfire getters below.
	 */
	public static String openfireHostDefaultAddress = openfireHostIPAddress_OP;
	public static int openfireDefaultPort = openfireHostPort_OP;
	
	//login address, overridable via the "IP" preferences
	public static String getLoginAddress(Context context){
		SharedPreferences sp = context.getSharedPreferences("IP",Context.MODE_PRIVATE);
		Log.i("MagpiePreDefineData", "getLoginAddress = " + sp.getString("LoginAddress", LoginDefaultAddress_OP));
		// initlibMagpieServer depends on the returned value having a scheme, a colon before the
		// port and a trailing slash, as the default does.
		return sp.getString("LoginAddress",LoginDefaultAddress_OP);				  
	}
	
	public static String getOpenfireHostDefaultAddress(Context context){
		SharedPreferences sp = context.getSharedPreferences("IP",Context.MODE_PRIVATE);
		Log.i("MagpiePreDefineData", "getOpenfireHostDefaultAddress = " + sp.getString("openfireHostDefaultAddress", openfireHostDefaultAddress));
		return sp.getString("openfireHostDefaultAddress",openfireHostDefaultAddress);				  
	}
	
	public static String getUserGuide(Context context){
		SharedPreferences sp = context.getSharedPreferences("IP",Context.MODE_PRIVATE);
		Log.i("MagpiePreDefineData", "user guide = " + sp.getString("userGuide", userGuideDefault));
		return sp.getString("userGuide", userGuideDefault);				  
	}
	
	public static int getOpenfireDefaultPort(Context context){
		SharedPreferences sp = context.getSharedPreferences("IP",Context.MODE_PRIVATE);
		Log.i("MagpiePreDefineData", "getOpenfireDefaultPort = " + String.valueOf(sp.getInt("openfireDefaultPort", openfireDefaultPort)));
		// Read with getInt, so a stored "openfireDefaultPort" must have been written as an int.
		return sp.getInt("openfireDefaultPort",openfireDefaultPort);				  
	}
	
	public static String getICVServerIP(Context context){
		SharedPreferences sp = context.getSharedPreferences("IP",Context.MODE_PRIVATE);
		String IPAddress = sp.getString("ICVServerIpAddress", ICVServerIPAddressString);
		
		Log.i("MagpiePreDefineData", "ICVServerIpAddress = " + IPAddress);
		
		// Keeps only the text before the first colon, so a stored "host:7002" yields "host".
		String IP = IPAddress.split(":")[0];
		
		Log.i("MagpiePreDefineData", "ICVServerIpAddress:IP= " + IP);
		
		return IP;				  
	}
	
	public static String getICVServerPort(Context context){
		SharedPreferences sp = context.getSharedPreferences("IP",Context.MODE_PRIVATE);
		String IPAddress = sp.getString("ICVServerIpAddress", ICVServerIPAddressString);
		
		Log.i("MagpiePreDefineData", "getICVServerPort = " + IPAddress);
		
		// Index 1 is the text between the first and second colon, so the stored value must contain
		// a colon; the default yields "7002".
		String Port = IPAddress.split(":")[1];
		
		Log.i("MagpiePreDefineData", "getICVServerPort:Port= " + Port);
		
		return Port;				  
	}

	//head icon
	public static String getHeadServerIP(Context context){
		SharedPreferences sp = context.getSharedPreferences("IP",Context.MODE_PRIVATE);
		String IPAddress = sp.getString("headDefalutIp", headdefaultIPPortString);
		
		Log.i("MagpiePreDefineData", "getHeadServerIP = " + IPAddress);
		
		// Same split as getICVServerIP, applied to the "headDefalutIp" key.
		String IP = IPAddress.split(":")[0];
		
		Log.i("MagpiePreDefineData", "getHeadServerIP:IP= " + IP);
		
		return IP;				  
	}
	
	public static String getHeadServerPort(Context context){
		SharedPreferences sp = context.getSharedPreferences("IP",Context.MODE_PRIVATE);
		String IPAddress = sp.getString("headDefalutIp", headdefaultIPPortString);
		
		Log.i("MagpiePreDefineData", "getHeadServerPort = " + IPAddress);
		
		// As in getICVServerPort, the stored value needs a colon; the default yields "7007".
		String Port = IPAddress.split(":")[1];
		
		Log.i("MagpiePreDefineData", "getHeadServerPort:Port= " + Port);
		
		return Port;				  
	}
	
	public static void initlibMagpieServer(Context mContext){
		String serveraddress = getLoginAddress(mContext);
		// Skips the scheme by starting three characters past the first colon, then stops at the
		// last colon, so the default login address yields just the host between "//" and ":7008".
		String IP = serveraddress.substring(serveraddress.indexOf(":")+3, serveraddress.lastIndexOf(":"));
		// Takes the text between the last colon and the last slash, so the default yields "7008";
		// an address without a trailing slash after the port does not fit this parse.
		String Port = serveraddress.substring(serveraddress.lastIndexOf(":")+1, serveraddress.lastIndexOf("/"));
		
		//ca init
		libMagpie.Init(IP, Port, mContext.getResources().openRawResource(R.raw.trustcert),mContext,null);
		libMagpie.Init(IP, Port, mContext.getResources().openRawResource(R.raw.trustcert),mContext,null);
	}
	
}
