/*
 * Holds process-wide connection settings: a settable default host and port, and the connect and
 * read timeouts (18000 each) that UserSession gives its HttpRemote.
 */
package com.lantaria.icv.module;

public class Config {
    private static String HOST = "10.198.128.53";
    private static int PORT = 99;
    
    public static  int HTTP_CONNECTION_TIMEOUT = 18000;
    public static  int HTTP_READ_TIMEOUT= 18000;
   
	public static String getHOST() {
		return HOST;
	}
	public static void setHOST(String hOST) {
		HOST = hOST;
	}
	public static int getPORT() {
		return PORT;
	}
	public static void setPORT(int pORT) {
		PORT = pORT;
	}


}
