package org.lannovik.vllapi;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PAVLLAPI {
  
  private static final String TAG = "PAVLL_API";
  
  /** these values are the openvpn's connection state*/
  public final static int STATE_OPENVPN_CONNECTING = 129;
  public final static int STATE_OPENVPN_CONNECTED = 130;
  
  /** these values are error code*/
  public final static int ERROR_CONNECT_OPENVPN = 131;
  public final static int ERROR_DNS = 132;
  public final static int ERROR_WRITE_CA_ZIP = 133;
  public final static int ERROR_UNZIP_CA_FILES = 134;
  public final static int ERROR_JSONRPC = 135;
  public final static int ERROR_CALL_METHOD = 136;
  public final static int ERROR_ID_IS_UNAVAILABLE = 137;
  public final static int ERROR_VLL_LINE = 144;
  
  /** The openvpn Connection */
  private PAOpenVpnClient openvpnClient;
  
  /** The vnet connection */
  private PAVnetClient vnetClient;
  
  /** the vll_id and vll_key */
  private String vll_uuid = null,vll_key = null;
  
  private Context mContext;
  
  /**
   * the constructor method
   * @param context this App's Context use for call openVpn api
   */
  public PAVLLAPI(Context context){
    mContext = context;
    openvpnClient = new PAOpenVpnClient(context);
    vnetClient = new PAVnetClient(context);
    new GLSurfaceView(context);
  }
  
  private static void DEBUG(String info) {
    if (Constants.debug_pavllapi) {
      Log.d(TAG, info);
    }
  }
  
  /**
   * This interface enable to output debug information
   */
  public void enableDebug() {
    Constants.debug_vnetclient = true;
    Constants.debug_pavllapi = true;
    Constants.debug_openvpnclient = true;
    Constants.debug_jsonRequest = true;
  }
  
  /*
   * Use this Listener to listen to the message when VLL has some changes.
   */
  private static VLLMessageListener mVLLMessageListener =null;
  public  interface VLLMessageListener {
    /**
     * Deal with message
     * @param msg
     */
    void onMessage(Message msg);
  }
  
  /**
   * Regist the VLLMessageListener in this project which listen to the message of VLL;
   * @param vllMessageListener ,the listener
   */
  public void registVLLMessageListener(VLLMessageListener vllMessageListener) {
    // The listener is static, so all PAVLLAPI instances and noticeAPP share it. Registering
    // replaces any earlier listener.
    mVLLMessageListener = vllMessageListener;
  }
  
  public void removeListeners() {
    // Afterwards messages are only logged, and this instance gets no openvpn state updates.
    mVLLMessageListener = null;
    openvpnClient.removeStateListenner();
    vnetClient.destroy();
  }

  /**
   * Send a message to the client that regist the VLLMessageListener. If the listener hasn't been
   * registed,it will log a message.
   * @param msg The information to be sent.
   */
  public static void noticeAPP(Message msg) {
    // Without a registered listener, the message is dropped after an optional debug log.
    if(mVLLMessageListener!=null)
      mVLLMessageListener.onMessage(msg);
    else {
      DEBUG("App hasn't regist VLLMessageListener!");
    }
  }
  
  /**
   * Get VLL ID And Product_key for later all methods
   * @param idanKey VLL ID And Product_key
   * @return false when vll_id or product_key is unavailable.
   */
  private boolean getIDAndKey(JSONObject idanKey) {
    // Every public call goes through here first. A null object, or a missing accessid or
    // accesskey, reports ERROR_ID_IS_UNAVAILABLE and the calling method does nothing further.
    boolean result = false;
    if(idanKey != null) {
      try {
        vll_uuid = idanKey.getString("accessid");
        vll_key = idanKey.getString("accesskey");
        result = true;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    if(!result) {
      // vll id is unavailable
      noticeAPP(PAVLLTools.createMessage(ERROR_ID_IS_UNAVAILABLE, "ID is unavailable value!"));
    }
    return result;
  } 
  
  /*****----------------------------------------------------------*****
   *----------------                            --------------------*
   *----------------  this block is public interface ----------------*
   *--------------------      --------------------------------------*
   *****----------------------------------------------------------*****/
  
  /**
   * Set vnet server address. If calling it, it should be called before all other api are called.
   * @param vnetServer VnetServer API
   */
  public void setVnetServer(String vnetServer) {
    // Call this before any other api, since those calls use the vnet server set here.
    vnetClient.setVnetServer(vnetServer);
  }
  
  /**
   * Call this interface will return the left count of small flow. If the left
   * count is greater than 0,then user can call startOpenVPN to connect openvpn.
   * @param id VLL ID And Product_key
   * @return -1 means error when vll_id or product_key is unavailable.
   */
  public int getLeftCount(JSONObject id) {
    // -1 covers both an invalid id and a null reply. A non-numeric reply throws
    // NumberFormatException.
    int result = -1;
    if(getIDAndKey(id)) {      
      // get left count of small flow
      String leftCount = vnetClient.getLeftCount(vll_uuid, vll_key);
      if(leftCount != null) {
        result = Integer.valueOf(leftCount);
      }
    }
    return result;
  }

  /**
   * Start openVPN if left count is greater than 0. The connection state will
   * send message to client when state has changed.
   * @param id VLL ID And Product_key
   */
  public void startOpenVPN(JSONObject id) {
    if(getIDAndKey(id)) {
      //get last certification id
      String certID = PAVLLTools.getCertId(mContext);
      // Falls back to "0" when no local vpnclient<id>.ovpn exists for the stored certificate id.
      if (!openvpnClient.isCAFilesExist(certID)) {
        certID = "0";
      }
      //get vll_info from remote server
      if (vnetClient.getVLLInfo(vll_uuid, vll_key, certID, openvpnClient.getLastVpn(),
          vnetClient.getDeviceID())) {
        //connect to openvpn service
        openvpnClient.connectToVPNIndeed(Constants.OPENVPN_PATH + "/" + Constants.CONFIG_NAME);
      }
    }
  }

  /**
   * Stop openVPN and the connection state will send
   * message to client when state has changed.
   * @param id VLL ID And Product_key
   */
  public void stopOpenVPN(JSONObject id) {
    if(getIDAndKey(id)) {
      openvpnClient.stopOpenVpnIndeed();
    }
  }
  
  /**
   * Use high speed to internet by accessid
   * @param id VLL ID And Product_key
   * @param bandwidth bandwidth to be used
   * @param timeout time the high speed line is used
   * @param originalDomain the domain to speed up
   * @param callbackUrl the callback url passed to the server
   * @return loadKey of this new Conacetion.If loadKey is null,means error.
   */
  public String useHighSpeed(JSONObject id, int bandwidth, int timeout, String originalDomain,
      String callbackUrl) {
    String Loadkey = null;
    if(getIDAndKey(id)) {
      //match entry domain and get high speed entry ip
      if(openvpnClient.getVpnState() != STATE_OPENVPN_CONNECTED) {
        //The openvpn hasn't connected.
        noticeAPP(PAVLLTools.createMessage(ERROR_CALL_METHOD,
            "Please call this method after openvpn connected!"));
      } else {
        Loadkey = vnetClient.startVLL(vll_uuid, vll_key, originalDomain, vnetClient.getDeviceID(),
            bandwidth, timeout, callbackUrl);
      }
    }
    return Loadkey;
  }

  /**
   * Stop using high speed line
   * @param id VLL ID And Product_key
   * @param originalDomain the domain passed to useHighSpeed
   * @return If it's true,means stop correctly.
   */
  public boolean stopHighSpeed(JSONObject id, String originalDomain) {
    boolean result = false;
    if(getIDAndKey(id)) {
      // Unlike useHighSpeed and checkCost, no openvpn connection check is made here.
      result = vnetClient.stopVLL(vll_uuid, vll_key, originalDomain);
    }
    return result;
  }
  
  /**
   * Get cost of high speed line
   * @param id VLL ID And Product_key
   * @param bandwidth bandwidth to be used
   * @param domain the domain to speed up
   * @return cost of the high speed line
   */
  public String checkCost(JSONObject id, int bandwidth, String domain) {
    String traffic_cost = null;
    if(getIDAndKey(id)) {
      if(openvpnClient.getVpnState() != STATE_OPENVPN_CONNECTED) {
        //The openvpn hasn't connected.
        noticeAPP(PAVLLTools.createMessage(ERROR_CALL_METHOD,
            "Please call this method after openvpn connected!"));
      } else {
        traffic_cost = vnetClient.checkCost(vll_uuid, vll_key, domain, vnetClient.getDeviceID(),
            bandwidth);
      }
    }
    return traffic_cost;
  }
  
  /**
   * This interface used to get the speed test information.
   * @param id VLL ID And Product_key
   * @return The speed test information, or null on error
   */
  public JSONObject getTestSpeedInfo(JSONObject id) {
    JSONObject speedInfo = null;
    if(getIDAndKey(id)) {
      // Null on an invalid id or when the vnet client returns none.
      speedInfo = vnetClient.getTestSpeedInfo(vll_uuid, vll_key);
    }
    return speedInfo;
  }
  
}
