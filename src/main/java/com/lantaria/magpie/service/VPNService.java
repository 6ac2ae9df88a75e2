/*
 * Runs an Android service that drives the "high speed" (ODVLL) session on top of an ODVLLService,
 * using a Handler as a small state machine. Start and stop requests arrive as an "op" extra or as
 * handler messages; each step hands work to ODVLLService.runInTask and then polls the shared
 * static vpnStatus every 200 ms until the expected status appears, unless isHandlerStop is set.
 * Once the VPN reports connected, a use of ODVLL is opened through libMagpie for the current
 * session, its uuid is kept both in useODVLLUUID and in the "odvllinfo" preferences, and the VLL
 * is started; stopping reverses this and waits for the stopped status. Results and errors reach
 * the UI only through the ODVLLService listener's handleMessage codes. Much of the state is
 * static, so other classes read and set it directly while an instance is live.
 */
package com.lantaria.magpie.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.live.LiveActivity;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.ResponseStartUseODVLL;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.setting.ODVLLService;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A started, not bound, service; onCreate publishes its handler and ODVLLService through static
 * fields so other classes can post messages and query status without a reference to the instance.
 */
public class VPNService extends Service {
    /**
     * Created in onCreate from the stored server URL and cleared in onDestroy; long work is handed
     * to it through runInTask with one of the METHOD_* codes.
     */
    public static ODVLLService odvllService = null;
    public static VPNService mVPNService = null;
    /**
     * Points at vHandler between onCreate and onDestroy; other classes post METHOD_* and WAIT_*
     * codes to it.
     */
    public static Handler vpnHandler = null;
    public static Boolean odvllOpenFlag = false;
    public static Boolean hightSpeedFlag = false;
    public static Boolean hasTelledFlag = false;
    public static String[] odvllFlag = {"", "", "", ""}; //ODVLL flag for 4 types stream
    public static String[] domainIP = {"", "", "", ""}; //ODVLL domain Ip for 4 types stream
    public static String[] domainPort = {"", "", "", ""}; //ODVLL domain Port for 4 types stream
    /**
     * Only slot 0 is read here: checkDomainIsNULL treats a non-empty domainString[0] as a usable
     * domain.
     */
    public static String[] domainString = {"", "", "", ""};
    /**
     * Holds one of the VPN_STATUS_* values; the handler's polling loops compare it with a target
     * value and only end when it reaches that value or polling is halted.
     */
    public static int vpnStatus = 0;
    public static boolean deviceHW = false;
    /**
     * When true, every polling branch in vHandler stops re-posting its message; onDestroy sets it
     * and METHOD_STARTOPENVPN clears it.
     */
    public static boolean isHandlerStop = false;
    public static int MODE_LIVE_PUSH = 1;
    public static int MODE_LIVE_WATCH = 2;
    public static int MODE_UGC_DEMO = 3;
    public static int odvll_mode = MODE_LIVE_PUSH;
    /**
     * Starts true; the 60-second timer task clears it before calling stopODVLL, so a cleared flag
     * suppresses that stop.
     */
    public static Boolean isTimeOut = true;
    SharedPreferences spVPNService;
    private String TAG = "VPNService";
    public MagpieService.ServiceHandler serviceHandler = null;
    Context mActivityContext = null;
    /**
     * uuid from the last successful StartUseODVLL in this instance; methodStopHighSpeedForHandler
     * uses it only as a guard, while the stop call itself reads the uuid saved in preferences.
     */
    private String useODVLLUUID = "";
    public long durationTime = 0;
    /**
     * 1 means the single domain retry in checkDomainIsNULL is still available, 2 that it has been
     * used; the next failure resets it to 1.
     */
    public int CURRENT_RETRY_COUNT = 1;
    /**
     * Runs the 60-second timeout tasks scheduled for METHOD_STARTOPENVPN; cancelled in onDestroy.
     */
    public Timer timer = new Timer();
    public int Timeout = 60000;
    /**
     * VPN_STATUS_* values are states for vpnStatus, not handler message codes, even where their
     * numbers coincide with the message constants below.
     */
    public static final int VPN_STATUS_NONE = 0;
    public static final int VPN_STATUS_OPENING = 1;
    public static final int VPN_STATUS_OPENED = 2;
    public static final int VPN_STATUS_CONNECTING = 3;
    public static final int VPN_STATUS_CONNECTED = 4;
    public static final int VPN_STATUS_USE_HIGHSPEED = 5;
    public static final int VPN_STATUS_STOP_HIGHSPEED = 6;
    public static final int VPN_STATUS_STOPING = 7;
    public static final int VPN_STATUS_STOPED = 8;
    /**
     * Error subCode that stopLiveListener turns into the "ODVLL time is zero" tip.
     */
    public static final int ODVLL_TIME_ZERO = 94;
    /**
     * Codes 20, 33 and 22 are sent to the ODVLLService listener, not to vHandler.
     */
    public static final int MESSAGE_ODVLL_USE_HIGH_SPEED_READY = 20;
    public static final int STOP_USER_TIP = 33;
    public static final int VPN_IS_STOPED = 22;

    /**
     * ODVLL message and error codes used by the handler and the listeners
     **/
    public static final int CHECK_DOMAIN_IS_NULL = 11;
    public static final int ERROR_TEXT = 13;
    public static final int PUSH_START_LIVE = 14;
    public static final int RESULT_TEXT = 12;
    public static final int RETRY_START_HIGH_SPEED = 16;
    public static final int STOP_USE_ODVLL = 10;
    public static final int STOPHIGHSPEED = 8;
    /**
     * METHOD_* values serve both as vHandler message codes and as the task codes passed to
     * ODVLLService.runInTask.
     */
    public static final int METHOD_STARTVLL = 1;
    public static final int METHOD_STOPVLL = 2;
    public static final int METHOD_STARTOPENVPN = 5;
    public static final int METHOD_STOPOPENVPN = 6;
    public static final int DOMAIN_NULL = 15;
    public static final int WAIT_STARTVLL_FINISHED = 9;
    public static final int WAIT_VPN_CONNECT = 7;
    public static final int WAIT_VPN_CLOSE = 19;
    /**
     * Passed to stopLiveListener when StartUseODVLL reports no error but returns no uuid; it maps
     * to the default tip text.
     */
    public static final int GET_UUID_NULL = 1111;
    public static final int ERROR_BECAUSE_OF_VLLID = 17;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "VPNService ==> onCreate");

        if (vpnHandler != null) {
            Log.i(TAG, "oncreate vpnHandler ==>not null ");
        }

        // A local that shadows the spVPNService field; the field is only set in checkDomainIsNULL.
        // When no URL was stored, an empty string is passed on to ODVLLService.
        SharedPreferences spVPNService = getSharedPreferences("odvll", Context.MODE_PRIVATE);
        final String VNetServerClientURL = spVPNService.getString("VNetServerClientURL", "");
        Log.i(TAG, "VNetServerClientURL: " + VNetServerClientURL);
        odvllService = new ODVLLService(this, VNetServerClientURL);
        // vHandler is a field initializer, so it already exists here; publishing it last means
        // callers only see a handler once odvllService is set.
        vpnHandler = vHandler;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "VPNService ==> onStart");
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing "op" reads as 0, which matches no case, so the start is ignored. Only
                // the two OpenVPN codes are accepted, and they bypass vHandler, so the 60-second
                // timeout and the isHandlerStop reset done for METHOD_STARTOPENVPN do not apply
                // here.
                int op = bundle.getInt("op");
                switch (op) {
                    case METHOD_STARTOPENVPN:

                        if (odvllService != null) {
                            odvllService.runInTask(VPNService.METHOD_STARTOPENVPN);
                        }
                        break;

                    case METHOD_STOPOPENVPN:

                        if (odvllService != null) {
                            odvllService.runInTask(VPNService.METHOD_STOPOPENVPN);
                        }
                        break;

                }
            }
        }
    }

    //MODE_LIVE_PUSH,MODE_LIVE_WATCH,MODE_UGC_DEMO
    public static void setODVLLMode(int mode) {
        Log.i("VPNService", "setODVLLMode ==> odvll_mode=" + mode);
        odvll_mode = mode;
    }

    //MODE_LIVE_PUSH,MODE_LIVE_WATCH,MODE_UGC_DEMO
    public static int getODVLLMode() {
        Log.i("VPNService", "getODVLLMode ==> odvll_mode=" + odvll_mode);
        return odvll_mode;
    }

    /**
     * No range check; any int is stored, but only the VPN_STATUS_* values are recognised by the
     * polling loops and stopODVLL.
     */
    public static void setVPNStatus(int vpnstatus) {
        Log.i("VPNService", "setVPNStatus ==> " + vpnstatus);
        vpnStatus = vpnstatus;
    }

    public static int getVPNStatus() {
        Log.i("VPNService", "getVPNStatus ==> " + vpnStatus);
        return vpnStatus;
    }

    public static ODVLLService getODVLLService() {
        return odvllService;
    }

    /**
     * true halts every 200 ms polling loop in vHandler at its next tick; false lets them continue.
     */
    public static void setHandlerStatus(boolean status) {
        Log.i("VPNService", "setHandlerStatus ==> " + status);
        isHandlerStop = status;
    }

    public static boolean getHandlerStatus() {
        Log.i("VPNService", "getHandlerStatus ==> " + isHandlerStop);
        return isHandlerStop;
    }
    /**
     * Turns an error code into a tip text and reports it to the ODVLLService listener as
     * STOP_USER_TIP. For example subCode 94 yields "ODVLL time is zero", while GET_UUID_NULL
     * (1111) or any other code yields "stop use high speed". Nothing is sent when the listener is
     * null.
     */
    public void stopLiveListener(int errocode){
        Log.i(TAG, "stopLiveListener");

        int errorCode = errocode;
        String errorMsg = "stop use high speed";

        switch (errorCode) {
            case ODVLL_TIME_ZERO:
                errorMsg = "ODVLL time is zero";
                break;
            default:
                break;
        }
        ODVLLService.ODVLLServiceListener cODVLLListener = odvllService.getODVLLListener();
        if (cODVLLListener != null) {
            Log.i(TAG, "cODVLLListener is not null");
            cODVLLListener.handleMessage(STOP_USER_TIP, errorMsg);
        }
    }

    /**
     * Starts the VLL in ODVLLService and then queues WAIT_STARTVLL_FINISHED, which polls until
     * vpnStatus becomes VPN_STATUS_USE_HIGHSPEED and then tells the listener the high speed is
     * ready.
     */
    public void methodStartVLLForHandler() {
        Log.i(TAG, "methodStartVLLForHandler()");
        if (odvllService != null) {
            odvllService.runInTask(VPNService.METHOD_STARTVLL);
        }
        vpnHandler.sendEmptyMessage(WAIT_STARTVLL_FINISHED);

    }

    /**
     * Reached through WAIT_VPN_CONNECT; re-posts itself every 200 ms until vpnStatus is
     * VPN_STATUS_CONNECTED or polling is halted.
     */
    public void methodWaitVPNConnectForHandler() {
        Log.i(TAG, "methodWaitVPNConnectForHandler()");

        if (getVPNStatus() == VPN_STATUS_CONNECTED) {
            Log.i(TAG, "VPNService:methodWaitVPNConnectForHandler==>CURENT FactoryMode.odvllOpenFlag: " + odvllOpenFlag);
            // A non-empty uuid in preferences belongs to a use that was not successfully stopped,
            // so it is stopped first with isStop false, which closes only the use and queues no
            // VPN stop. If that stop fails, the old uuid stays until methodStartUseODVLL
            // overwrites it.
            SharedPreferences sp = getSharedPreferences("odvllinfo", Context.MODE_PRIVATE);
            final String odvlluuid = sp.getString("uuid", "");
            if (sp.getString("uuid", "") != null) {
                Log.i(TAG, "VPNService ==> odvlluuid not null: " + odvlluuid);
                if (!("".equalsIgnoreCase(odvlluuid))) {
                    Log.i(TAG, "VPNService ==>sp.getString(uuid) not null ");
                    methodStopUseODVLL(false);
                }
            }
            // Called whether or not the earlier stop succeeded.
            methodStartUseODVLL();
        } else {
            Log.i(TAG, "VPNService==>methodWaitVPNConnectForHandler==>isHandlerStop: " + isHandlerStop);
            if (!getHandlerStatus()) {
                Log.i(TAG, "CURENT FactoryMode.odvllOpenFlag: " + odvllOpenFlag + "waitting");
                vpnHandler.sendEmptyMessageDelayed(WAIT_VPN_CONNECT, 200L);
            }
        }
    }

    /**
     * Reached through STOPHIGHSPEED; waits in 200 ms steps for VPN_STATUS_STOP_HIGHSPEED, then
     * ends the ODVLL use with isStop true so the VPN is stopped and WAIT_VPN_CLOSE polls for the
     * stopped status.
     */
    public void methodStopHighSpeedForHandler() {
        Log.i(TAG, "methodStopHighSpeedForHandler()");

        if (getVPNStatus() == VPN_STATUS_STOP_HIGHSPEED) {
            Log.i(TAG, "CURENT FactoryMode.hightSpeedFlag: " + hightSpeedFlag + "waitting");
            LiveActivity.isGetUrlForWatch = false;
            // The in-memory uuid is only a guard: methodStopUseODVLL sends the uuid stored in
            // preferences. If this instance never started a use, nothing is stopped and no VPN
            // stop is queued.
            if (useODVLLUUID != null && !("".equalsIgnoreCase(useODVLLUUID))) {
                Log.i(TAG, "VPNService ==>StopUseODVLL==>mResponseStopUseODVLL.uuid not null: " + useODVLLUUID);
                methodStopUseODVLL(true);
            } else {
                Log.i(TAG, "VPNService ==>StopUseODVLL==>mResponseStopUseODVLL.uuid is null ");
            }
        } else {
            if (!getHandlerStatus()) {
                Log.i(TAG, "CURENT FactoryMode.hightSpeedFlag: " + hightSpeedFlag);
                vpnHandler.sendEmptyMessageDelayed(STOPHIGHSPEED, 200L);
            }
        }
    }




    /**
     * Opens a use of ODVLL for the session id read through MgPreference. A non-empty uuid is kept
     * in memory and in "odvllinfo" before METHOD_STARTVLL is posted, so methodStopUseODVLL and
     * methodWaitVPNConnectForHandler can find it. A non-zero error type sends its subCode to
     * stopLiveListener; a null response is only logged and the chain ends there.
     */
    public void methodStartUseODVLL() {
        Log.i(TAG, "methodStartUseODVLL()");
        ResponseStartUseODVLL mResponseStartUseODVLL = libMagpie.StartUseODVLL(MgPreference.getFlag("sessionid", "", this), 1024L, 0, "");
        if (mResponseStartUseODVLL != null) {
            Log.i(TAG, "VPNService ==>libMagpie.StartUseODVLL not null ");
            if (mResponseStartUseODVLL.errorCode.type == 0) {
                Log.i(TAG, "VPNService ==>StartUseODVLL==>mResponseStartUseODVLL.errorCode.type is NOERROR ");
                if (mResponseStartUseODVLL.uuid != null && !("".equalsIgnoreCase(mResponseStartUseODVLL.uuid))) {
                    Log.i(TAG, "VPNService ==>StartUseODVLL==>mResponseStartUseODVLL.uuid not null: " + mResponseStartUseODVLL.uuid);
                    useODVLLUUID = mResponseStartUseODVLL.uuid;
                    SharedPreferences sp1 = getSharedPreferences("odvllinfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();
                    editor.putString("uuid", useODVLLUUID);
                    // commit writes synchronously, so the uuid is stored before the VLL start is
                    // queued.
                    editor.commit();
                    Log.i(TAG, "VPNService ==>StartUseODVLL==>sp.getString(uuid): " + sp1.getString("uuid", ""));
                    vpnHandler.sendEmptyMessage(METHOD_STARTVLL);
                } else {
                    Log.i(TAG, "VPNService ==>StartUseODVLL==>mResponseStartUseODVLL.uuid is null ");
                    stopLiveListener(GET_UUID_NULL);
                }
            } else {
                Log.i(TAG, "VPNService ==>StartUseODVLL==>mResponseStartUseODVLL.errorCode.type is ERROR: " + mResponseStartUseODVLL.errorCode.type);
                Log.i(TAG, "VPNService ==>StartUseODVLL==>mResponseStartUseODVLL.errorCode.subCode: " + mResponseStartUseODVLL.errorCode.subCode);

                stopLiveListener(mResponseStartUseODVLL.errorCode.subCode);
            }
        } else {
            Log.i(TAG, "VPNService ==>StartUseODVLL==>libMagpie.StartUseODVLL is null ");
        }
    }

    /**
     * Closes the use recorded in preferences, sending the stored uuid and durationTime (0 when
     * absent). Only on success are both keys removed; with isStop true it then queues the VPN stop
     * followed by WAIT_VPN_CLOSE, so the poll starts after the stop task has been handed to
     * ODVLLService. A failed or null response leaves the preferences untouched and queues nothing.
     */
    public void methodStopUseODVLL(boolean isStop) {
        Log.i(TAG, "methodStopUseODVLL()");

        SharedPreferences sp3 = getSharedPreferences("odvllinfo", Context.MODE_PRIVATE);
        final String stopUseODVLL_uuid = sp3.getString("uuid", "");
        final long odvllTime = sp3.getLong("durationTime", 0);
        Log.i(TAG, "VPNService ==>stopUseODVLL_uuid not null: " + stopUseODVLL_uuid + ", odvllTime: " + odvllTime);
        ResponseErrorCode mResponseErrorCode = libMagpie.StopUseODVLL(MgPreference.getFlag("sessionid", "", this), stopUseODVLL_uuid, odvllTime);
        if (mResponseErrorCode != null) {
            Log.i(TAG, "VPNService ==>libMagpie.StopUseODVLL not null ");
            if (mResponseErrorCode.errorCode.type == 0) {
                Log.i(TAG, "VPNService ==>StopUseODVLL==>mResponseErrorCode.errorCode.type is NOERROR ");


                SharedPreferences sp2 = getSharedPreferences("odvllinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp2.edit();
                editor.remove("uuid");
                editor.remove("durationTime");
                editor.commit();
                Log.i(TAG, "VPNService ==>StopUseODVLL==>sp.getString(uuid): " + sp2.getString("uuid", ""));
                if (isStop) {
                    vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);//Stop high speed
                    vpnHandler.sendEmptyMessage(VPNService.WAIT_VPN_CLOSE);
                }
            } else {
                Log.i(TAG, "VPNService ==>StopUseODVLL==>mResponseErrorCode.errorCode.type is ERROR: " + mResponseErrorCode.errorCode.type);
                Log.i(TAG, "VPNService ==>StartUseODVLL==>mResponseErrorCode.errorCode.subCode: " + mResponseErrorCode.errorCode.subCode);

            }
        } else {
            Log.i(TAG, "VPNService ==>libMagpie.StopUseODVLL is null ");
        }
    }

    /**
     * Triggered by CHECK_DOMAIN_IS_NULL. A domain counts as present if domainString[0] or the
     * saved "livevllDomain" is non-empty; then only a log line is written.
     */
    public void checkDomainIsNULL() {
        Log.i(TAG, " checkDomainIsNULL");
        spVPNService = getSharedPreferences("odvllinfo", Context.MODE_PRIVATE);
        if (domainString[0] != null && !domainString[0].equalsIgnoreCase("")) {
            Log.i(TAG, " VPNService ====> FactoryMode.domainString[0] NOT NULL: " + domainString[0]);
        } else if (spVPNService.getString("livevllDomain", "") != null&&!spVPNService.getString("livevllDomain", "").equalsIgnoreCase("")) {
            Log.i(TAG, " VPNService ====> FactoryMode.domainString[0] IS NULL, But spVPNService.getString is not null");
        } else {
            Log.i(TAG, " VPNService ====> FactoryMode.domainString[0] NOT NULL");
            // Retry once: stop the VLL and restart high speed
            if ((odvllService != null) && (CURRENT_RETRY_COUNT == 1)) {
                CURRENT_RETRY_COUNT = 2;
                odvllService.runInTask(METHOD_STOPVLL);
                vpnHandler.sendEmptyMessage(RETRY_START_HIGH_SPEED);
            } else {
                CURRENT_RETRY_COUNT = 1;
                // With no ODVLLService the retry is skipped and, lacking a listener, nothing is
                // reported either.
                ODVLLService.ODVLLServiceListener mODVLLListener = (odvllService != null) ? odvllService.getODVLLListener() : null;
                if (mODVLLListener != null) {
                    Log.i(TAG, "mODVLLListener is not null");
                    mODVLLListener.handleMessage(DOMAIN_NULL, "domain null");
                }
            }
        }
    }
    public static String replaceOdvllDomainToNonODVLL(Context mContext, String OdvllDomanLink) {
        Log.i("VPNService", " replaceOdvllDomainToNonODVLL, OdvllDomanLink=" + OdvllDomanLink);

        String ICVIpdomain = "";
        ICVIpdomain = MagpiePreDefineData.getICVServerIP(mContext);
        String newICVDataLink = "";
        String[] ipResult = OdvllDomanLink.split(":");
        newICVDataLink = "http://" + ICVIpdomain + ":" + ipResult[2];

        Log.i("VPNService", " replaceOdvllDomainToNonODVLL ====> newICVDataLink: " + newICVDataLink);

        return newICVDataLink;
    }
    public static long getAppCpuTime() {
        // Get application's cpu time from /proc/pid/stat
        // Sum utime, stime, cutime and cstime (fields 14 to 17)
        String[] cpuInfos = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Split on single spaces, indexes 13 to 16 are stat fields 14 to 17; the sum is in clock
        // ticks, not milliseconds.
        long appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15]) + Long.parseLong(cpuInfos[16]);

        return appCpuTime;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "VPNService ==> onDestroy");
        // isHandlerStop is set before the handler references are cleared: messages already queued
        // still reach vHandler, see the flag and stop re-posting. Cancelling the timer drops any
        // pending 60-second timeout.
        if(timer!= null){
            timer.cancel();
        }
        odvllService = null;
        isHandlerStop = true;
        vHandler = null;
        vpnHandler = null;
    }
    /**
     * Returns the remaining ODVLL time reported for the session, or 0 when the call returns null,
     * reports an error type, or gives a value of 0 or less; for example availableTime -5 returns
     * 0.
     */
    public static long getODVLLAvalibleTime(Context mContext) {
        ResponseGetODVLLInfo responseGetODVLLInfo = null;
        long avaibleTime = 0;
        responseGetODVLLInfo = libMagpie.GetODVLLInfo(MgPreference.getFlag("sessionid", "", mContext));
        if (responseGetODVLLInfo != null) {
            if (responseGetODVLLInfo.errorCode.type == 0) {
                if (responseGetODVLLInfo.availableTime > 0) {
                    avaibleTime = responseGetODVLLInfo.availableTime;
                    Log.i("VPNService", "responseGetODVLLInfo.availableTime: " + avaibleTime);
                } else {
                    avaibleTime = 0;
                    Log.i("VPNService", "responseGetODVLLInfo.availableTime is 0 " + avaibleTime);
                }
            } else {
                Log.i("VPNService", "VPNService ==>responseGetODVLLInfo.errorCode.type is ERROR: " + responseGetODVLLInfo.errorCode.type);
                Log.i("VPNService", "VPNService ==>responseGetODVLLInfo.errorCode.subCode: " + responseGetODVLLInfo.errorCode.subCode);
            }
        } else {
            Log.i("VPNService", "responseGetODVLLInfo is null");

        }
        return avaibleTime;
    }
    /**
     * Stops the high speed depending on the current VPN status
     **/
    public void stopODVLL() {
        Log.i(TAG, "stopODVLL");
        if (vpnHandler != null) {
            // Only the opening, connecting, connected and stop-high-speed states post
            // METHOD_STOPOPENVPN; the other states, including active high speed, only log. Without
            // a handler, before onCreate or after onDestroy, the call does nothing.
            switch (getVPNStatus()) {
                case VPN_STATUS_NONE:
                     Log.i(TAG, "stopODVLL ==> VPN_STATUS_NONE");
                    break;
                case VPN_STATUS_OPENING:
                case VPN_STATUS_CONNECTING:
                case VPN_STATUS_CONNECTED:
                    Log.i(TAG, "stopODVLL ==> VPN_STATUS_CONNECTED");
                    vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);

                    break;
                case VPN_STATUS_OPENED:
                    Log.i(TAG, "stopODVLL ==> VPN_STATUS_OPENED");
                    break;
                case VPN_STATUS_USE_HIGHSPEED:
                    Log.i(TAG, "stopODVLL ==> VPN_STATUS_USE_HIGHSPEED");
                    break;
                case VPN_STATUS_STOP_HIGHSPEED:
                    Log.i(TAG, "stopODVLL ==> VPN_STATUS_STOP_HIGHSPEED");
                    vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
                    break;
                case VPN_STATUS_STOPING:
                    Log.i(TAG, "stopODVLL ==> VPN_STATUS_STOPING");
                    break;
                case VPN_STATUS_STOPED:
                    Log.i(TAG, "stopODVLL ==> VPN_STATUS_STOPED");
                    break;
            }
        }
    }
    /**
     * Created on the thread that constructs the service, so its cases, including stops posted from
     * the Timer thread, run there. Each waiting case re-posts itself every 200 ms until vpnStatus
     * reaches its target or isHandlerStop is true.
     */
    private Handler vHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ends the start chain: once vpnStatus is VPN_STATUS_USE_HIGHSPEED the listener
                // gets MESSAGE_ODVLL_USE_HIGH_SPEED_READY.
                case WAIT_STARTVLL_FINISHED:
                    Log.i(TAG, "VPNService getvpnstatus: " + getVPNStatus());

                    if (getVPNStatus() == VPN_STATUS_USE_HIGHSPEED) {
                        Log.i(TAG, "VPNService: getvpnstatus: VPNService.getVPNStatus() == VPNService.VPN_STATUS_USE_HIGHSPEED: " + getVPNStatus());
                        Log.i(TAG, "VPNService ==> vHandler ==> WAIT_STARTVLL_FINISHED");
                        ODVLLService.ODVLLServiceListener mODVLLListener = odvllService.getODVLLListener();
                        if (mODVLLListener != null) {
                            Log.i(TAG, "mODVLLListener is not null");
                            mODVLLListener.handleMessage(MESSAGE_ODVLL_USE_HIGH_SPEED_READY, "use high speed ready");
                        }
                    } else {
                        if (!getHandlerStatus()) {
                            Log.i(TAG, "VPNService: getvpnstatus: VPNService.getVPNStatus() != VPNService.VPN_STATUS_USE_HIGHSPEED: " + getVPNStatus());
                            vpnHandler.sendEmptyMessageDelayed(WAIT_STARTVLL_FINISHED, 200L);
                        }
                    }
                    break;
                case METHOD_STARTVLL:
                    Log.i(TAG, "VPNService ==> vHandler ==> METHOD_STARTVLL");
                    methodStartVLLForHandler();
                    break;
                // Second half of the domain retry from checkDomainIsNULL: the VLL is started again
                // only after the stop has brought the status to VPN_STATUS_STOP_HIGHSPEED.
                case RETRY_START_HIGH_SPEED:
                    Log.i(TAG, "VPNService ==> vHandler ==> RETRY_START_HIGH_SPEED");
                    if (getVPNStatus() == VPN_STATUS_STOP_HIGHSPEED) {
                        if (odvllService != null) {
                            odvllService.runInTask(VPNService.METHOD_STARTVLL);
                        }
                    } else {
                        if (!getHandlerStatus()) {
                            vpnHandler.sendEmptyMessageDelayed(RETRY_START_HIGH_SPEED, 200L);
                        }

                    }
                    break;
                case METHOD_STOPVLL:
                    Log.i(TAG, "VPNService ==> vHandler ==> METHOD_STOPVLL");

                    if (odvllService != null) {
                        odvllService.runInTask(VPNService.METHOD_STOPVLL);
                    }
                    break;
                case STOPHIGHSPEED:
                    Log.i(TAG, "VPNService ==> vHandler ==> STOPHIGHSPEED");
                    methodStopHighSpeedForHandler();
                    break;
                case CHECK_DOMAIN_IS_NULL:
                    Log.i(TAG, "VPNService ==> vHandler ==> CHECK_DOMAIN_IS_NULL");
                    checkDomainIsNULL();
                    break;
                case WAIT_VPN_CONNECT:
                    Log.i(TAG, "VPNService ==> vHandler ==> WAIT_VPN_CONNECT");
                    methodWaitVPNConnectForHandler();
                    break;
                case METHOD_STOPOPENVPN:
                    Log.i(TAG, "VPNService ==> vHandler ==> METHOD_STOPOPENVPN");
                    if (odvllService != null) {
                        odvllService.runInTask(METHOD_STOPOPENVPN);
                    }
                    break;
                case METHOD_STARTOPENVPN:
                    Log.i(TAG, "VPNService ==> vHandler ==> METHOD_STARTOPENVPN");
                    // Stop the VPN if it has not been handled within 60 seconds
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The flag is cleared before stopping, so when several timeouts are
                            // pending only the first to find it true calls stopODVLL.
                            if (isTimeOut) {
                                isTimeOut = false;
                                stopODVLL();
                            }

                            Log.i(TAG, "timer");
                        }
                    }, 60000L);
                    if (odvllService != null) {
                        // Clears a halt left by onDestroy or another caller so the polling loops
                        // that follow the start can run.
                        setHandlerStatus(false);
                        odvllService.runInTask(VPNService.METHOD_STARTOPENVPN);
                    }
                    break;
                case WAIT_VPN_CLOSE:
                    Log.i(TAG, "VPNService ==> vHandler ==> WAIT_VPN_CLOSE");

                    // Ends the stop chain begun by methodStopUseODVLL(true), reporting
                    // VPN_IS_STOPED once vpnStatus is VPN_STATUS_STOPED.
                    if (getVPNStatus() == VPN_STATUS_STOPED) {
                        Log.i(TAG, "VPNService ==>IS WAIT_VPN_CLOSE");
                        ODVLLService.ODVLLServiceListener mODVLLListener = odvllService.getODVLLListener();
                        if (mODVLLListener != null) {
                            mODVLLListener.handleMessage(VPN_IS_STOPED, "VPN is stoped");
                        }
                    } else {
                        if (!getHandlerStatus()) {
                            vpnHandler.sendEmptyMessageDelayed(WAIT_VPN_CLOSE, 200L);
                        }
                    }
                    break;

            }
        }
    };
}
