/*
 * Wraps a JSON-RPC service for opening and closing VLL sessions, fetching device and certificate
 * info, balance, price and speed-test entry data, and keeps a heartbeat going while sessions
 * exist. Each public request builds parameters with PAVLLTools and sends them through callJsonRPC
 * to SERVER. analyzeReturnJsonArray then writes the parsed values into public fields (sessionID,
 * newDomain, leftPoint, cost, testSpeedInfo), and the caller returns them, so a field is only
 * meaningful right after its own call succeeds. startVLL records the session in sessionMap and
 * starts the heartbeat timer, whose task iterates that map. stopVLL and destroy tear this state
 * down.
 */
package org.lannovik.vllapi;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.JSONRPCParams;
import org.apache.http.client.methods.HttpPut;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lannovik.vll.utils.NetworkUtil;

public class PAVnetClient {

	public static final String TAG = "PAVLL_Vnet";
	
	/**
	 * Used to persist device and session ids through PAVLLTools and as the unzip context.
	 */
	private Context mContext;

	public PAVnetClient(Context context) {
		mContext = context;
	}

	private void LOGD(String msg) {
		if (Constants.debug_vnetclient)
			Log.d(TAG, msg);
	}

	/**
	 * Caches resolved IPs per domain; entries are added only when getOriginalIp resolves a name,
	 * and stopVLL stops the heartbeat once this map is empty.
	 */
	private Map<String, String> ipMap = new HashMap<String, String>();
	private Map<String, Timer> timerPool = new HashMap<String, Timer>();
	/**
	 * Concurrent because the heartbeat timer thread iterates its values while startVLL and stopVLL
	 * add and remove entries on the caller's thread.
	 */
	private Map<String, String> sessionMap = new ConcurrentHashMap<String, String>();

	/**
	 * Method ids are mapped to names by Constants.getMethodName, embedded in the request
	 * parameters, and select the parsing branch in analyzeReturnJsonArray.
	 */
	private static final int JSONRPC_START_VLL = 1;
	private static final int JSONRPC_GET_INFO = 0;
	private static final int JSONRPC_STOP_VLL = 2;
	private static final int JSONRPC_GET_LEFT_COUNT = 3;
	private static final int JSONRPC_CHECK_COST = 4;
	private static final int JSONRPC_UPLOAD_LOG = 5;
	private static final int JSONRPC_ENTRANCE_DOMAIN = 6;

	// message codes passed to the app via noticeAPP
	private static final int MSG_WHAT_ERROR_WRITE_ZIP = 133;
	private static final int MSG_WHAT_ERROR_UNZIP = 134;
	private static final int MSG_WHAT_ERROR = 135;
	private static final int MSG_WHAT_ERROR_OPENVPN_BROKEN = 144;

	// parameters of the callback telling the server to stop counting
	private static final String VLL_NOTICE_MONEY = "3";
	private static final String VLL_BROKEN = "1";

	/** Heartbeat server; a setting like SERVER. */
	public static String VNET_SERVER = "http://manager.example:8080";

	public static String SERVER = "http://rpc.example:10004/jsonrpc/server/index.php";

	public static final String URL_PING_FAIL = "/user/vnet/totwell/";
	public static final String URL_HEART_BEAT = "/user/vnet/iamlive/";
	public static final String URL_GET_TIME = "/admin/account/gettime";

	public String deviceID = null;
	public String sessionID = null;
	public String newDomain = null;
	public String leftPoint = null;
	public String cost = null;
	public JSONObject testSpeedInfo = null;
	public Timer pingTimer = null;
	public Timer heartBeatTimer = null;
	/**
	 * Count of consecutive ping failures, reset on success or when the broken report fires.
	 */
	public int pingFail = 0;
	public String accessID = "";
	public String accessKey = "";
	public String callbackURL = "";
	public final int TASK_ACTION_PING = 1;
	public final int TASK_ACTION_HEARTBEAT = 2;

	/**
	 * Loads the persisted id lazily on first use; afterwards setDeviceID keeps memory and storage
	 * in step.
	 */
	public String getDeviceID() {
		if (deviceID == null)
			deviceID = PAVLLTools.getDeviceId(mContext);
		return deviceID;
	}

	public void setDeviceID(String device_id) {
		deviceID = device_id;
		PAVLLTools.storeDeviceId(mContext, device_id);
	}

	/**
	 * Returns null on RPC failure, otherwise newDomain as set by the START_VLL parse. If the reply
	 * carries no array, sessionID and newDomain keep the values from an earlier call. The
	 * heartbeat timer is created only once, first firing after 1 s and then every 50 s, and it
	 * signs with the credentials stored here.
	 */
	public String startVLL(String accessId, String accessKey,
			String originalDomain, String deviceId, int bandwidth, int timeout, String callbackURL) {
		
		String host = getOriginalIp(originalDomain,null,false);

		if (!callJsonRPC(JSONRPC_START_VLL, PAVLLTools
				.createStartVLLParms(System.currentTimeMillis(),
						JSONRPC_START_VLL, accessKey, accessId, host, bandwidth,
						timeout, callbackURL, deviceId)))
			return null;

		this.accessID = accessId;
		this.accessKey = accessKey;
		this.callbackURL = callbackURL;
		PAVLLTools.storeSessionId(mContext, originalDomain, sessionID);
		if (sessionID != null)
			sessionMap.put(originalDomain, sessionID);

		if (heartBeatTimer == null) {
			heartBeatTimer = new Timer();
			heartBeatTimer.schedule(new VnetTask(TASK_ACTION_HEARTBEAT, null,
					null), 1000, 50 * 1000);
		}
		return newDomain;
	}
	
	/**
	 * Uses the persisted session id for the domain, not sessionMap. Only after the server accepts
	 * does it clear the persisted id, the session entry and the cached IP.
	 */
	public boolean stopVLL(String accessId, String accessKey, String originalDomain) {
		
		if (!callJsonRPC(JSONRPC_STOP_VLL, PAVLLTools.createStopVLLParms(
				System.currentTimeMillis(), JSONRPC_STOP_VLL, accessKey,
				accessId, PAVLLTools.getSessionId(mContext,originalDomain))))
			return false;

		PAVLLTools.removeSessionId(mContext, originalDomain);
		sessionMap.remove(originalDomain);
		ipMap.remove(originalDomain);
		if (ipMap.isEmpty() && heartBeatTimer != null) {
			heartBeatTimer.cancel();
			heartBeatTimer = null;
		}
		return true;
	}

	public JSONObject getTestSpeedInfo(String accessId, String accessKey) {
		if (!callJsonRPC(
				JSONRPC_ENTRANCE_DOMAIN,
				PAVLLTools.createEntranceDomainParms(System.currentTimeMillis(),
						JSONRPC_ENTRANCE_DOMAIN, accessKey, accessId)))
			return null;
		return testSpeedInfo;
	}
	
	public boolean getVLLInfo(String accessId, String accessKey,
			String existCA, String lastVpn, String deviceId) {
		return callJsonRPC(
				JSONRPC_GET_INFO,
				PAVLLTools.createGetInfoParms(System.currentTimeMillis(),
						JSONRPC_GET_INFO, accessKey, accessId,  existCA,  lastVpn, deviceId));
	}

	public String getLeftCount(String accessId, String accessKey) {
		if (!callJsonRPC(
				JSONRPC_GET_LEFT_COUNT,
				PAVLLTools.createGetLeftCountParms(System.currentTimeMillis(),
						JSONRPC_GET_LEFT_COUNT, accessKey, accessId))) {
			LOGD("call JsonRPC getLeftCount fail!!");
			return null;
		}
		return leftPoint;
	}

	/**
	 * Passing the stored session id to getOriginalIp means that with an active session the cached
	 * IP is sent as is. Without one, the domain is re-resolved and re-cached on every call.
	 */
	public String checkCost(String accessId, String accessKey, String originalDomain, String deviceId,
			int bandwidth) {
		String sessionId = PAVLLTools.getSessionId(mContext,originalDomain);
		String host = getOriginalIp(originalDomain, sessionId, true);
		if (!callJsonRPC(JSONRPC_CHECK_COST, PAVLLTools
				.createCheckCostParms(System.currentTimeMillis(),
						JSONRPC_CHECK_COST, accessKey, accessId, host,
						bandwidth, deviceId)))
			return null;
		return cost;
	}

	/**
	 * IP literals pass straight through. Otherwise the cached IP is used, and resolution happens
	 * only when there is no session and either a refresh is forced or the cache misses. For
	 * example, startVLL (null, false) resolves "a.example" on first use, then reuses the cache.
	 * checkCost with no session always resolves again.
	 */
	private String getOriginalIp(String originalDomain, String sessionId, boolean isCheckCost) {
		String host;
		if(checkIP(originalDomain)) {
			host = originalDomain;
		} else {
			host = ipMap.get(originalDomain);
			if (sessionId == null && (isCheckCost || host == null)) {
				host = PAVLLTools.domainToIp(originalDomain);
				ipMap.put(originalDomain, host);
			}
		}
		return host;
	}
	
	private boolean checkIP(String ip) {
		Pattern pattern = Pattern.compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");
		Matcher matcher = pattern.matcher(ip);
		return matcher.matches();	
	}

	private boolean callJsonRPC(int method, JSONObject[] params) {
		return callJsonRPC(SERVER, method, params);
	}

	/**
	 * Builds a fresh client per call with 30 s connect and read timeouts. Returns true when result
	 * is "0" and "return" is absent, empty or not an array, or when the array parses. It returns
	 * false on a non-zero result or a JSONRPCException (both reported to the app), or on a
	 * JSONException, which is only logged.
	 */
	private boolean callJsonRPC(String server, int method, JSONObject[] params) {
		boolean bRet = false;
		JSONRPCClient mClient = JSONRPCClient.create(server,
				JSONRPCParams.Versions.VERSION_2);
		mClient.setConnectionTimeout(30 * 1000);
		mClient.setSoTimeout(30 * 1000);
		mClient.setDebug(true);

		try {
			JSONObject ret = mClient
					.call(Constants.getMethodName(method), params);
			// Compared with equals against the String "0", so any other value or type counts as
			// failure, and its "message" is forwarded.
			if (!ret.get("result").equals("0")) {
				String err_msg = (String) ret.get("message");
				PAVLLAPI.noticeAPP(PAVLLTools.createMessage(MSG_WHAT_ERROR,err_msg));
				LOGD(err_msg);
			} 
			
			else {
				if (ret.opt("return") == null || ret.opt("return").equals("")) {
					return true;
				}
				
				else if (ret.get("return") instanceof JSONArray) {
					JSONArray jsonArr = (JSONArray) ret.get("return");
					bRet = analyzeReturnJsonArray(jsonArr, method);
				}
				
				else {
					LOGD("return is not a json array!!");
					return true;
				}
			}

		} catch (JSONRPCException e) {
			PAVLLAPI.noticeAPP(PAVLLTools.createMessage(MSG_WHAT_ERROR,e.toString()));
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Every branch walks the whole array, so later elements overwrite earlier ones and the last
	 * wins. A missing key throws, which yields false, but fields set by earlier elements stay
	 * changed. Methods without a branch, such as STOP_VLL, always succeed.
	 */
	private boolean analyzeReturnJsonArray(JSONArray arr, int method) {
		switch (method) {
		case JSONRPC_GET_INFO:
			try {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject tmp = arr.getJSONObject(i);
					String caVer = tmp.getString("newca");
					String newDeviceID = tmp.getString("deviceid");
					setDeviceID(newDeviceID);
					
					// A non-"0" newca means the reply carries a new base64 archive, which is
					// written to the zip before unpacking. Otherwise the previously written zip is
					// unpacked again.
					if(!caVer.equals("0")) {
						String base64 = tmp.getString("newfile");
						if (!PAVLLTools.writeToZip(Constants.ZIP_NAME, base64)) {			
							PAVLLAPI.noticeAPP(PAVLLTools.createMessage(MSG_WHAT_ERROR_WRITE_ZIP, "write to zip fail!! please check permission or storage space"));				
							return false;
						}
						if (!PAVLLTools.upZipFile(mContext, Constants.ZIP_NAME,	Constants.OPENVPN_PATH)) {
							PAVLLAPI.noticeAPP(PAVLLTools.createMessage(MSG_WHAT_ERROR_UNZIP, "unzip fail!! please check permission or storage space"));					
							return false;
						}
					} else {
						if (!PAVLLTools.upZipFile(mContext, Constants.ZIP_NAME,	Constants.OPENVPN_PATH)) {
							PAVLLAPI.noticeAPP(PAVLLTools.createMessage(MSG_WHAT_ERROR_UNZIP, "unzip fail!! please check permission or storage space"));					
							return false;
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		case JSONRPC_START_VLL:
			try {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject tmp = arr.getJSONObject(i);
					sessionID = tmp.getString("sessionid");
					newDomain = tmp.getString("newdomain");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		case JSONRPC_GET_LEFT_COUNT:
			try {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject tmp = arr.getJSONObject(i);
					leftPoint = tmp.getString("point");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		case JSONRPC_CHECK_COST:
			try {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject tmp = arr.getJSONObject(i);
					cost = tmp.getString("price");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		case JSONRPC_ENTRANCE_DOMAIN:
			try {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject tmp = arr.getJSONObject(i);
					testSpeedInfo = tmp;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Runs either a ping of taskNewDomain or a heartbeat over all sessions, chosen by taskAction;
	 * other actions do nothing.
	 */
	private class VnetTask extends TimerTask {
		private int taskAction = -1;
		private String taskNewDomain = "";
		private String taskOriginDomain = "";

		public VnetTask(int action, String originDomain, String newDomain) {
			taskAction = action;
			taskNewDomain = newDomain;
			taskOriginDomain = originDomain;
		}

		/**
		 * Tells the app first, then reports to callbackURL rather than SERVER, retrying exactly
		 * once if the first report fails.
		 */
		private void vllBroken() {
			Message content = PAVLLTools.createMessage(MSG_WHAT_ERROR_OPENVPN_BROKEN,"Something wrong with vll.");
			PAVLLAPI.noticeAPP(content);
			
			Log.d(TAG,"notice callback server to stop money counting");
			if (!callJsonRPC(callbackURL, JSONRPC_UPLOAD_LOG, PAVLLTools.createCallbackParms(System.currentTimeMillis(),
					JSONRPC_UPLOAD_LOG, accessKey, accessID, VLL_NOTICE_MONEY, VLL_BROKEN, taskOriginDomain))) {
				// re-try once
				callJsonRPC(callbackURL, JSONRPC_UPLOAD_LOG,
						PAVLLTools.createCallbackParms(
								System.currentTimeMillis(),
								JSONRPC_UPLOAD_LOG, accessKey, accessID,
								VLL_NOTICE_MONEY, VLL_BROKEN,taskOriginDomain));
			}
		}

		@Override
		public void run() {
			// Five consecutive failures trigger vllBroken and restart the count. For example,
			// fail, fail, success leaves pingFail at 0, and five fails in a row fire once.
			int ret = -1;
			switch (taskAction) {
			case TASK_ACTION_PING:
				ret = NetworkUtil.Ping(taskNewDomain);
				Log.d(">>>>>", "ping:" + taskNewDomain);
				if (ret != 0) {
					Log.d(">>>>>>>>", ">>>>>ping fail!!");
					pingFail++;
					if (pingFail == 5) {
						pingFail = 0;
						vllBroken();
					}
				} else {
					pingFail = 0;
				}
				break;
			case TASK_ACTION_HEARTBEAT:
				// For each session, sends a PUT to VNET_SERVER plus path plus sid, signed over
				// path plus sid with accessKey and the same time string sent in Date. The header
				// reads "VNet accessID:signature".
				for (String sid : sessionMap.values()) {
				String time = PAVLLTools.getSMTTime();
				HttpPut httpPut = new HttpPut(VNET_SERVER + URL_HEART_BEAT
						+ sid);

				String authorization = PAVLLTools
						.getSignature(URL_HEART_BEAT + sid, accessKey,
								time);
				authorization = "VNet " + accessID + ":" + authorization;

				httpPut.setHeader("Authorization", authorization);
				httpPut.setHeader("Date", time);
				httpPut.setHeader("Content-Type", "application/json");
				NetworkUtil.requestByHttpClient(httpPut);
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only stops the timers; the maps and the persisted session ids are left as they are.
	 */
	public void destroy() {

		if (pingTimer != null) {
			pingTimer.cancel();
			pingTimer = null;
		}
		if (heartBeatTimer != null) {
			heartBeatTimer.cancel();
			heartBeatTimer = null;
		}
	}

	/**
	 * SERVER is static, so this changes the RPC endpoint for every instance; the heartbeat host
	 * VNET_SERVER is unaffected.
	 */
	public void setVnetServer(String url) {
		SERVER = url;
	}
	
}
