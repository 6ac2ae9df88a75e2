/*
 * Wraps a PAVLLAPI instance to run a high-speed line and an OpenVPN tunnel, keeps the shared state
 * in VPNService up to date, and reports to a registered listener. The constructor opens the
 * "odvllinfo" preferences and calls initwork, which creates the API, registers mVLLMessageListener
 * and sets the server URL. setODVLLInfo has to run before runInTask, because it builds the vllId
 * JSON that each task case passes to the API and the callback URL used when starting the line.
 * runInTask picks the line IP from the current mode and runs a VnetTask in the background.
 * Messages from the API arrive through mVLLMessageListener, which forwards them to dhandler;
 * dhandler updates the VPNService status and passes them on to the listener.
 */
package com.lantaria.magpie.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.service.VPNService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.lannovik.vllapi.PAVLLAPI;

public class ODVLLService {

	private static final String TAG = "ODVLLService";

	/**
	 * Task codes for runInTask. VnetTask handles only METHOD_STARTVLL, METHOD_STOPVLL,
	 * METHOD_STARTOPENVPN and METHOD_STOPOPENVPN; any other value falls to the default case and
	 * gives a null result.
	 */
	public static final int METHOD_STARTVLL = 1;
	public static final int METHOD_STOPVLL = 2;
	public static final int METHOD_GETLEFTCOUNT = 3;
	public static final int METHOD_CHECKCOST = 4;
	public static final int METHOD_STARTOPENVPN = 5;
	public static final int METHOD_STOPOPENVPN = 6;
	public static final int METHOD_GETVLLUSERID = 7;
	public static final int METHOD_LOGIN = 8;
	public static final int METHOD_RECHARGE = 9;
	public static final int METHOD_BUY = 10;
	public static final int ERROR_TEXT = 13;
	public static final int RESULT_TEXT = 21;
	public static final int CONNECT_OK = 24;
	public static final int CONNECTING = 25;

	/**
	 * Domain returned by the last useHighSpeed call. It is static, so every instance shares it,
	 * and a successful stop resets it to empty.
	 */
	private static String vllDomain = "";

	public static ResponseGetODVLLInfo mResponseGetODVLLInfo = null;

	SharedPreferences.Editor editor;
	/**
	 * Credentials JSON built by setODVLLInfo. It stays null until that method succeeds and is
	 * passed as it stands to each API call.
	 */
	private JSONObject vllId = null;
	private String messageString = "";
	public Boolean odvllOpen = false;
	public Boolean isRegisterFlag = false;
	/**
	 * Line IP that runInTask takes from VPNService.domainIP by mode. It keeps its previous value
	 * when the mode matches none of the modes checked.
	 */
	private String odvllJSIP = "";
	/**
	 * Status callback URL that setODVLLInfo builds from the head server address; it is passed to
	 * useHighSpeed.
	 */
	private String callback = "";
	private JSONObject buyJson = new JSONObject();
	private String orderNo = "";
	private Timer timer = new Timer();
	private boolean timeOut = false;

	public ODVLLServiceListener getODVLLListener() {
		Log.i(TAG, "getODVLLListener mODVLLListener ");
		return mODVLLListener;
	}

	public void setODVLLListener(ODVLLServiceListener activityListener) {
		Log.i(TAG, "setODVLLListener mODVLLListener ");
		mODVLLListener = activityListener;
	}

	/**
	 * Receives either VPNService or PAVLLAPI status codes with a text message. Calls may come from
	 * the background task thread or from dhandler.
	 */
	public interface ODVLLServiceListener {
		public void handleMessage(int status, String message);
	}

	public ODVLLServiceListener mODVLLListener;

	private PAVLLAPI vllApi;
	private Context mContext;
	public static final String SERVER = "http://vnet.example:10004/jsonrpc/index.php";

	ResponseGetODVLLInfo responseGetODVLLInfo;

	SharedPreferences sp;

	/**
	 * The object has to be created on a thread with a Looper, because dhandler is built during
	 * field initialization with the no-argument Handler constructor.
	 */
	public ODVLLService(Context context, String VNetServerClientURL) {
		mContext = context;
		SharedPreferences sp = mContext.getSharedPreferences("odvllinfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		initwork(VNetServerClientURL);
	}

	private void DEBUG(String msg) {
		Log.d(TAG, msg);
	}

	private String vllIdForLog() {
		return vllId == null ? "null" : "accessid=" + vllId.optString("accessid");
	}

	/**
	 * The registration of mVLLMessageListener here is what sends API messages into dhandler.
	 * Calling initwork again builds a new PAVLLAPI that replaces the previous one.
	 */
	public void initwork(String VNetServerClientURL) {

		Log.i(TAG, "enter initwork method");

		vllApi = new PAVLLAPI(mContext);

		vllApi.registVLLMessageListener(mVLLMessageListener);

		vllApi.setVnetServer(VNetServerClientURL);
	}

	/**
	 * Live push and live watch use domainIP[0], and UGC demo uses domainIP[1]. The task then runs
	 * off the calling thread through AsyncTask.execute.
	 */
	public void runInTask(int methodID) {
		if (VPNService.getODVLLMode() == VPNService.MODE_LIVE_PUSH || VPNService.getODVLLMode() == VPNService.MODE_LIVE_WATCH) {
			odvllJSIP = VPNService.domainIP[0];
		} else if (VPNService.getODVLLMode() == VPNService.MODE_UGC_DEMO) {
			odvllJSIP = VPNService.domainIP[1];
		}
		VnetTask vnetTask = new VnetTask();
		vnetTask.execute(methodID);
	}

	/**
	 * A null or empty input is reported to the listener as ERROR_BECAUSE_OF_VLLID and leaves vllId
	 * and callback unchanged.
	 */
	public void setODVLLInfo(String account, String accessid, String accessKey) {
		if (account == null || accessid == null || accessKey == null) {
			if (null != mODVLLListener) {
				String errorMsg = "account, accessid or accessKey is null";
				mODVLLListener.handleMessage(VPNService.ERROR_BECAUSE_OF_VLLID, errorMsg);
			}
		} else {

			// equalsIgnoreCase against "" is true only for empty strings, so values made only of
			// whitespace pass this check.
			if ("".equalsIgnoreCase(account) || "".equalsIgnoreCase(accessid) || "".equalsIgnoreCase(accessKey)) {

				if (null != mODVLLListener) {
					String errorMsg = "account, accessid or accessKey is null";
					mODVLLListener.handleMessage(VPNService.ERROR_BECAUSE_OF_VLLID, errorMsg);
				}
				
			} else {

				Log.i(TAG, "setODVLLInfo==>accessId: " + accessid + "account: " + account);

				// Each value is quoted so that quotes or backslashes in it keep the JSON intact
				String magpie_result = "{\"account\":" + JSONObject.quote(account) + ",\"accessid\":"
						+ JSONObject.quote(accessid) + ",\"accesskey\":" + JSONObject.quote(accessKey) + "}";

				String headServerIP = MagpiePreDefineData.getHeadServerIP(mContext);
				String headServerPort = MagpiePreDefineData.getHeadServerPort(mContext);
				// The callback is built before the JSON is parsed, so it is updated even when
				// parsing fails.
				callback = "http://" + headServerIP + ":" + headServerPort + "/magpieapi/callback/changeOdvllUseStatus";
				Log.i(TAG, "ODVLLService==>CALLBACK Content: " + callback);

				try {
					vllId = new JSONObject(magpie_result);

					Log.i(TAG, "ODVLLService==>vllId: " + vllIdForLog());
					Log.i(TAG, "ODVLLService==>to start checkPermissions after doing buy ");

				} catch (JSONException e) {
					e.printStackTrace();
					if (null != mODVLLListener) {
						String errorMsg = e.toString();
						mODVLLListener.handleMessage(VPNService.ERROR_BECAUSE_OF_VLLID, errorMsg);
					}
				}
			}
		}

	}

	public class VnetTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * Joins every line of the response with no line separators between them. It returns null
		 * when no stream comes back, and on a read error it returns whatever was read up to that
		 * point.
		 */
		private String doRequest(String parm) {
			String idJsonString = "";
			String result = null;

			InputStream is = NetworkUtil.sendRequest(SERVER, parm, 1);
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				try {
					String temp;
					while ((temp = br.readLine()) != null) {
						idJsonString += temp;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				result = idJsonString;
				DEBUG("idJsonString=" + idJsonString);
			} else {
				DEBUG("Inputstream is null!");
			}

			return result;
		}

		/**
		 * Runs on the AsyncTask worker thread, so the VPNService status writes and listener calls
		 * below happen off the main thread. The returned text goes to onPostExecute, which ignores
		 * it.
		 */
		protected String doInBackground(Integer... params) {

			String result = null;
			boolean stop;

			switch (params[0]) {

			case METHOD_STARTVLL:

				result = "Your vll domain is :";

				try {
					// The stored "network_live" flag defaults to "1024". A non-numeric value
					// throws NumberFormatException, which is caught below and sent to the listener
					// as STOP_USER_TIP.
					String networkLiveString = MgPreference.getFlag("network_live", "1024", mContext);
					Log.i(TAG, "network live:" + networkLiveString);
					int networkLiveInt = Integer.parseInt(networkLiveString);

					String checkCostResult = "VLL Cost is :";
					// The cost result is only logged; the line is requested whatever it says.
					checkCostResult += vllApi.checkCost(vllId, networkLiveInt, odvllJSIP);
					Log.i(TAG, "current odvllIP: " + odvllJSIP + ", checkCostResult:" + checkCostResult);

					Log.i(TAG, "useHighSpeed:vllId: " + vllIdForLog() + "odvllJSIP: " + odvllJSIP);
					Log.i(TAG, "useHighSpeed==>CALLBACK Content: " + callback);
					// When useHighSpeed returns null, result ends with the text "null" and no
					// shared state changes.
					vllDomain = vllApi.useHighSpeed(vllId, networkLiveInt, 0, odvllJSIP, callback);
					result += vllDomain;

					// On success the domain replaces the mode's slot in VPNService.domainString
					// (slot 0 for live, slot 1 for UGC demo), is saved as "livevllDomain", and the
					// status becomes VPN_STATUS_USE_HIGHSPEED.
					if (null != vllDomain) {
						if (VPNService.getODVLLMode() == VPNService.MODE_LIVE_PUSH || VPNService.getODVLLMode() == VPNService.MODE_LIVE_WATCH) {
							Log.i(TAG, "FactoryMode.domainString[0]: " + VPNService.domainString[0]);
							VPNService.domainString[0] = vllDomain;
						} else if (VPNService.getODVLLMode() == VPNService.MODE_UGC_DEMO) {
							Log.i(TAG, "FactoryMode.domainString[1]: " + VPNService.domainString[1]);
							VPNService.domainString[1] = vllDomain;
						}
						editor.putString("livevllDomain", vllDomain);
						// commit writes synchronously, here on the worker thread.
						editor.commit();
						VPNService.setVPNStatus(VPNService.VPN_STATUS_USE_HIGHSPEED);
						VPNService.hightSpeedFlag = true;
					} else {
						Log.i(TAG, "vllDomain: " + vllDomain);
					}
					Log.i(TAG, "useHighSpeed" + result);
				} catch (Exception e) {
					Log.e(TAG, "when startvll, Exception !!!" + e);
					if (null != mODVLLListener) {
						String errorMsg = e.toString();
						mODVLLListener.handleMessage(VPNService.STOP_USER_TIP, errorMsg);
					}
				}

				break;

			case METHOD_STOPVLL:
				try {
					Log.i(TAG, "stopHighSpeed:vllId: " + vllIdForLog() + "odvllJSIP: " + odvllJSIP);
					// The stop result changes only the message text and whether vllDomain is
					// cleared; slot 0, the status and hightSpeedFlag are reset either way. If the
					// call throws, nothing is reset and the listener is not told.
					stop = vllApi.stopHighSpeed(vllId, odvllJSIP);
					if (stop) {
						result = "success to stop high speed";
					} else {
						result = "fail to stop high speed";
					}
					Log.i(TAG, "stopHighSpeed: " + result);
					messageString = "stopvll";
					if (stop) {
						vllDomain = "";
					}
					VPNService.domainString[0] = "";
					VPNService.setVPNStatus(VPNService.VPN_STATUS_STOP_HIGHSPEED);
					VPNService.hightSpeedFlag = false;

				} catch (Exception e) {
					Log.e(TAG, "when stopvll, Exception !!!" + e);
				}
				break;

			case METHOD_STOPOPENVPN:

				Log.i(TAG, "stopopenvpn:vllId: " + vllIdForLog());

				// The status is set to STOPING before the call and to STOPED only after
				// stopOpenVPN returns.
				VPNService.setVPNStatus(VPNService.VPN_STATUS_STOPING);
				vllApi.stopOpenVPN(vllId);
				result = "stopvpn";
				VPNService.setVPNStatus(VPNService.VPN_STATUS_STOPED);
				VPNService.odvllOpenFlag = false;
				Log.i(TAG, "stopOpenVPN: " + result);
				break;

			case METHOD_STARTOPENVPN:
				try {
					// The left count is only logged. stopHighSpeed is called with domainString[1]
					// before startOpenVPN, and the tunnel's connection progress then arrives later
					// through dhandler.
					int getLeftCount = vllApi.getLeftCount(vllId);

					Log.i(TAG, "getLeftCount: " + getLeftCount);

					Log.i(TAG, "domain: VPNService.domainString[1]" + VPNService.domainString[1]);
					stop = vllApi.stopHighSpeed(vllId, VPNService.domainString[1]);
					Log.i(TAG, "stop vll success" + stop);

					Log.i(TAG, "startopenvpn:vllId: " + vllIdForLog());
					VPNService.setVPNStatus(VPNService.VPN_STATUS_OPENING);
					vllApi.startOpenVPN(vllId);
					result = "startvpn";
					Log.i(TAG, "startOpenVPN: " + result);
				} catch (Exception e) {
					Log.e(TAG, "when startopenvpn, Exception !!!" + e);
					// Only a status still at OPENING is rolled back to NONE, so a state that
					// dhandler has already changed is kept. For example, an exception from
					// getLeftCount leaves the status untouched, because OPENING was never set.
					if (VPNService.getVPNStatus() == VPNService.VPN_STATUS_OPENING) {
						VPNService.setVPNStatus(VPNService.VPN_STATUS_NONE);
					}
					if (null != mODVLLListener) {
						mODVLLListener.handleMessage(PAVLLAPI.ERROR_CONNECT_OPENVPN, e.toString());
					}
				}
				break;

			default:
				break;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * Passes API callbacks to dhandler, so status handling runs on the thread whose Looper
	 * dhandler was created with.
	 */
	private PAVLLAPI.VLLMessageListener mVLLMessageListener = new PAVLLAPI.VLLMessageListener() {
		@Override
		public void onMessage(Message msg) {
			dhandler.sendMessage(msg);
		}
	};

	/**
	 * Maps each API message code to a VPNService status and a listener call. msg.obj is cast to
	 * String, so error messages must carry text; codes not listed are ignored.
	 */
	public Handler dhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PAVLLAPI.STATE_OPENVPN_CONNECTING:
				VPNService.setVPNStatus(VPNService.VPN_STATUS_CONNECTING);
				Log.i(TAG, "vpn connecting");
				break;

			case PAVLLAPI.STATE_OPENVPN_CONNECTED:
				VPNService.setVPNStatus(VPNService.VPN_STATUS_CONNECTED);
				VPNService.odvllOpenFlag = true;
				Log.i(TAG, "vpn connected");

				if (null != mODVLLListener) {
					String resultMsg = "vpn connected";
					mODVLLListener.handleMessage(PAVLLAPI.STATE_OPENVPN_CONNECTED, resultMsg);
				}
				break;

			case PAVLLAPI.ERROR_CONNECT_OPENVPN:

				// The listener is told only while the tunnel was still opening or connecting. From
				// an established or stopping state, the tunnel is just marked stopped and no one
				// is notified.
				switch (VPNService.getVPNStatus()) {
				
				case VPNService.VPN_STATUS_OPENING:
				case VPNService.VPN_STATUS_CONNECTING:
					
					
					if (null != mODVLLListener) {
						String errorMsg = (String) msg.obj;
						mODVLLListener.handleMessage(PAVLLAPI.ERROR_CONNECT_OPENVPN, errorMsg);
					}

					break;

				case VPNService.VPN_STATUS_CONNECTED:
				case VPNService.VPN_STATUS_USE_HIGHSPEED:
				case VPNService.VPN_STATUS_STOP_HIGHSPEED:
				case VPNService.VPN_STATUS_STOPING:
					
			        Log.i(TAG, "ERROR_CONNECT_OPENVPN ==> stopvpn");
			        VPNService.setVPNStatus(VPNService.VPN_STATUS_STOPED);
			        VPNService.odvllOpenFlag = false;

					break;

				}
				
				
				// Runs after either branch, so every ERROR_CONNECT_OPENVPN ends with status NONE,
				// overwriting the STOPED just set.
				VPNService.setVPNStatus(VPNService.VPN_STATUS_NONE);
				
				break;

			case PAVLLAPI.ERROR_DNS:
				
				VPNService.setVPNStatus(VPNService.VPN_STATUS_NONE);
				
				Log.i(TAG, "Error: ERROR_DNS" + (String) msg.obj);
				if (null != mODVLLListener) {
					String errorMsg = (String) msg.obj;
					mODVLLListener.handleMessage(PAVLLAPI.ERROR_DNS, errorMsg);
				}
				break;

			case PAVLLAPI.ERROR_WRITE_CA_ZIP:
				
				VPNService.setVPNStatus(VPNService.VPN_STATUS_NONE);
				
				Log.i(TAG, "Error: ERROR_WRITE_CA_ZIP" + (String) msg.obj);
				Log.i(TAG, "Error: " + (String) msg.obj);

				if (null != mODVLLListener) {
					String errorMsg = (String) msg.obj;
					mODVLLListener.handleMessage(PAVLLAPI.ERROR_WRITE_CA_ZIP, errorMsg);
				}

				break;

			case PAVLLAPI.ERROR_UNZIP_CA_FILES:
				
				VPNService.setVPNStatus(VPNService.VPN_STATUS_NONE);
				
				Log.i(TAG, "Error: ERROR_UNZIP_CA_FILES" + (String) msg.obj);
				Log.i(TAG, "Error: " + (String) msg.obj);

				if (null != mODVLLListener) {
					String errorMsg = (String) msg.obj;
					mODVLLListener.handleMessage(PAVLLAPI.ERROR_UNZIP_CA_FILES, errorMsg);
				}

				break;

			// JSON-RPC, call-method and line errors are forwarded without touching the VPN status.
			case PAVLLAPI.ERROR_JSONRPC:
				Log.i(TAG, "Error: ERROR_JSONRPC" + (String) msg.obj);
				Log.i(TAG, "Error: " + (String) msg.obj);

				if (null != mODVLLListener) {
					String errorMsg = (String) msg.obj;
					mODVLLListener.handleMessage(PAVLLAPI.ERROR_JSONRPC, errorMsg);
				}

				break;

			case PAVLLAPI.ERROR_CALL_METHOD:
				Log.i(TAG, "Error: ERROR_CALL_METHOD" + (String) msg.obj);
				Log.i(TAG, "Error: " + (String) msg.obj);

				if (null != mODVLLListener) {
					String errorMsg = (String) msg.obj;
					mODVLLListener.handleMessage(PAVLLAPI.ERROR_CALL_METHOD, errorMsg);
				}

				break;

			case PAVLLAPI.ERROR_ID_IS_UNAVAILABLE:
				
				VPNService.setVPNStatus(VPNService.VPN_STATUS_NONE);
				
				Log.i(TAG, "Error: ERROR_ID_IS_UNAVAILABLE" + (String) msg.obj);

				Log.i(TAG, "Error: " + (String) msg.obj);

				if (null != mODVLLListener) {
					String errorMsg = (String) msg.obj;
					mODVLLListener.handleMessage(PAVLLAPI.ERROR_ID_IS_UNAVAILABLE, errorMsg);
				} else {
					Log.i(TAG, "mODVLLListener:null ");
				}

				break;

			case PAVLLAPI.ERROR_VLL_LINE:
				Log.i(TAG, "Error: ERROR_VLL_LINE" + (String) msg.obj);
				Log.i(TAG, "Error: " + (String) msg.obj);

				if (null != mODVLLListener) {
					String errorMsg = (String) msg.obj;
					mODVLLListener.handleMessage(PAVLLAPI.ERROR_VLL_LINE, errorMsg);
				}

				break;

			}
		}
	};

}
