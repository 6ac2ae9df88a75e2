/*
 * Holds the shop server host and the login, product page and product service URLs built from it;
 * the URLs are concatenated once at class initialization, so later changes to WMDBuy_Server do not
 * reach them.
 */
package com.brareza.common;

public class wmegoPreDefineData {
    public static String WMDBuy_Server  = "m.shop.example";  
    public static String eFeihuLoginUrl = "http://" + WMDBuy_Server + "/Customer/login.aspx";
    
    public  static  String [] WMDBuyUrlitems = {"m.shop.example", 
    											"203.0.113.10:8098",                    
    											}; 

    public static String eFeihuProductPurl = "http://" + WMDBuy_Server + "/Product/Product.aspx?";
    public static String eFeihuProductAPI = "http://" + WMDBuy_Server + "/AndroidService/Wmego.ashx";
}
