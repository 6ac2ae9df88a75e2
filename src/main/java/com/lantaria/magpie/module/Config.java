package com.lantaria.magpie.module;

/**
 * Host and port live in static fields, so a setter changes them for the whole process, not for one
 * instance.
 */
public class Config {

    /**
     * The Host default setting is 10.198.128.251
     */
    private static String HOST = "10.198.128.251";

    /**
     * The Port default setting is 443
     */
    private static int    PORT = 443;

    /**
     * The http connection TimeOut default setting is 9 seconds
     */
    public static int     HTTP_CONNECTION_TIMEOUT = 9 * 1000;

    /**
     * The read data time out default setting is 9 seconds
     */
    public static int     HTTP_READ_TIMEOUT       = 9 * 1000;

    /**
     * Get host setting
     * 
     * @return the host setting
     */
    public static String getHOST() {
        return HOST;
    }

    /**
     * Set the host setting
     * 
     * @param hOST
     *            The host setting you want
     */
    public static void setHOST(String hOST) {
        // The value is stored as given; null or empty is not rejected here.
        HOST = hOST;
    }

    /**
     * Get port setting
     * 
     * @return the port setting
     */
    public static int getPORT() {
        return PORT;
    }

    /**
     * Set the port setting
     * 
     * @param pORT
     *            the port setting you want
     */
    public static void setPORT(int pORT) {
        // The value is stored as given, with no check against the 0-65535 port range.
        PORT = pORT;
    }

}
