package org.lannovik.vllapi;

import android.os.Environment;

/**
 * This Class save Debug Switch And Some Constants
 */
public class Constants {
  
  /** debug switch for VnetClient */
  public static boolean debug_vnetclient = false;
  /** debug switch for PAVLLAPI */
  public static boolean debug_pavllapi = false;
  /** debug switch for OpenvpnClient */
  public static boolean debug_openvpnclient = false;
  /** debug switch for Json-RPC */
  public static boolean debug_jsonRequest = false;
  
  /** name of the openvpn config file inside OPENVPN_PATH */
  public static String CONFIG_NAME = "";
  
  /** root of the external storage */
  public static final String STORAGE_DIR = Environment
      .getExternalStorageDirectory().getAbsolutePath();
  /**
   * All openvpn files sit under external storage. The config path for a connection is OPENVPN_PATH
   * + "/" + CONFIG_NAME.
   */
  public static final String OPENVPN_PATH = STORAGE_DIR + "/openvpn";
  public final static String ZIP_NAME = OPENVPN_PATH + "/vll.zip";
  
  /** these value is a vnet's method */
  public static final int METHOD_GETVLLINFO = 0;
  /**
   * Codes run 0 to 6 and act as keys for getMethodName.
   */
  public static final int METHOD_STARTVLL = 1;
  public static final int METHOD_STOPVLL = 2;
  public static final int METHOD_GETLEFTCOUNT = 3;
  public static final int METHOD_CHECKCOST = 4;
  public static final int METHOD_CALLBACK = 5;
  public static final int METHOD_GETENTRANCEDOMAIN = 6;
  
  /**
   * Maps a METHOD_ code to the vnet method name. Any other code gives null. METHOD_CALLBACK and
   * METHOD_GETENTRANCEDOMAIN map to names unlike their constant names.
   */
  public static String getMethodName(int Method) {
    String methodname = null;
    switch (Method) {
      case METHOD_GETVLLINFO:
        methodname = "getVLLInfo";
        break;
      case METHOD_STARTVLL:
        methodname = "startVLL";
        break;
      case METHOD_STOPVLL:
        methodname = "stopVLL";
        break;
      case METHOD_GETLEFTCOUNT:
        methodname = "getLeftCount";
        break;
      case METHOD_CHECKCOST:
        methodname = "checkCost";
        break;
      case METHOD_CALLBACK:
        methodname = "changeODVLLUseStatus";
        break;
      case METHOD_GETENTRANCEDOMAIN:
        methodname = "getTestSpeedInfo";
      default:
        break;
    }
    return methodname;
  }
  
}
