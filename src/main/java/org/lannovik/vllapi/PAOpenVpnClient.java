/*
 * Loads an OpenVPN config file into a VpnProfile, inlines the certificate, key and auth files it
 * references, saves the profile and starts OpenVPN on its own thread. The connect path runs
 * connectToVPNIndeed, convertFile, doImport, embedFiles, saveProfile, startVPN, then launchVPN.
 * Stopping is asynchronous: stopOpenVpnIndeed binds to OpenVpnService, and the connection callback
 * calls stopVpn, which stops the VPN and unbinds. As a VpnStatus listener, updateState maps
 * OpenVPN state strings to PAVLLAPI codes and forwards each change to the app through
 * PAVLLAPI.noticeAPP. Messages are held back while stopVPN is set.
 */
package org.lannovik.vllapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This Class Processes Something Relative To VPN
 */
public class PAOpenVpnClient implements VpnStatus.StateListener {

  private static String TAG = "PAVLL_OpenVpnClient";
  
  /** Indicate if fix the CM permission */
  private boolean mCmfixed = false;
  
  /**
   * Set in embedFiles from the PKCS12 file name with ".p12" removed, or to "Imported PKCS12" when
   * that file can't be found.
   */
  private String mAliasName = null;
  
  /**
   * Path segments of the config file URI, stored by convertFile before doImport runs. findFileRaw
   * walks them, so they must be set before embedFiles.
   */
  private List<String> mPathsegments;
  
  /** This is the OpenVpnService instance */
  private OpenVpnService mService;
  
  private Context mContext;
  
  /**
   * Built by doImport. Saving, launching and the start thread all read it, so they run only after
   * convertFile returned true.
   */
  private VpnProfile vpnProfile;
  
  /** Save the last vpn */
  private String lastVpn = null;
  
  /** Save all remote vpn ip and it's domain name*/
  private Map<String,String> ipList = new HashMap<String, String>();
  
  /**
   * Construct function
   * @param context this App's Context
   */
  public PAOpenVpnClient(Context context) {
    mContext = context;
    // The listener stays registered until removeStateListenner is called.
    VpnStatus.addStateListener(this);
  }
  
  /** Debug Log */
  private void DEBUG(String input) {
    if (Constants.debug_openvpnclient) {
      Log.d(TAG, input);
    }
  }
  
  public void removeStateListenner() {
    VpnStatus.removeStateListener(this);
}
  
  /**
   * Cached here and also persisted through PAVLLTools, so getLastVpn on a new instance can read it
   * back.
   */
  public void setLastVpn(String vpn) {
    lastVpn = vpn;
    PAVLLTools.storeLastVpn(mContext, vpn);
  }
  
  public String getLastVpn() {
    // Loaded lazily. While the stored value is null, each call reads storage again.
    if (lastVpn == null) {
      lastVpn = PAVLLTools.getLastVpn(mContext);
    }
    return lastVpn;
  }
  
  /** Is true once stopping the openvpn was requested; state messages are then not sent */
  private boolean stopVPN = false;
  
  /** The current openvpn state as a PAVLLAPI code, -1 if unknown */
  private int vpnState = -1;
  
  /** The last openvpn state according to the pavll api */
  private int lastVpnState = -1;

  public int getVpnState() {
    return vpnState;
  }
  
  /**
   * Connect to the vpn
   * @param configpath The configuration file path
   */
  public void connectToVPNIndeed(String configpath) {
    // Cleared so that state messages from this new connection reach the app again after an earlier
    // stop.
    stopVPN = false;
    Uri fileuri = new Uri.Builder().path(configpath).scheme("file").build();
    if (convertFile(fileuri)) {
      saveProfile(mContext);
      startVPN(mContext, vpnProfile);
    } else {
      // On a parse or open failure, no profile is saved and the app only receives this error
      // message.
      PAVLLAPI.noticeAPP(PAVLLTools.createMessage(PAVLLAPI.ERROR_CONNECT_OPENVPN, "Fail to get openvpn config!"));
    }
  }
  
  /**
   * This interface is used to stop open vpn indeed.
   */
  public void stopOpenVpnIndeed() {
    // Set before binding so updateState stays silent during teardown. The stop itself happens in
    // onServiceConnected.
    stopVPN = true;
    Intent intent = new Intent(mContext, OpenVpnService.class);
    intent.setAction("de.blinkt.openvpn.START_SERVICE");
    mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
  }
  
  @Override
  public void updateState(String state, String logmessage, VpnStatus.ConnectionStatus level) {
    DEBUG("state:"+state+"   logmessage:"+logmessage);
    // States outside the three groups leave the value at -1, and then no message is sent.
    vpnState =-1;
    if (state.equals("NOPROCESS")) {
      vpnState = PAVLLAPI.ERROR_CONNECT_OPENVPN;
    } else if(state.equals("CONNECTED")) {
      vpnState = PAVLLAPI.STATE_OPENVPN_CONNECTED;
    } else if (state.equals("TCP_CONNECT")|| state.equals("WAIT")//connecting to openvpn
        || state.equals("ASSIGN_IP") || state.equals("AUTH")
        || state.equals("GET_CONFIG") || state.equals("ADD_ROUTES")
        || state.equals("UDP_CONNECT")) {
      vpnState = PAVLLAPI.STATE_OPENVPN_CONNECTING;
    }
    //send message when service state is changed
    if(!stopVPN && vpnState!=-1 && lastVpnState!=vpnState) {
      lastVpnState = vpnState;
      PAVLLAPI.noticeAPP(PAVLLTools.createMessage(vpnState, logmessage));
    }
  }
  
  /**
   * PKCS12 data is embedded as Base64 and the other files as plain text.
   */
  private void embedFiles() {
    if (vpnProfile.mPKCS12Filename != null) {
      File pkcs12file = findFileRaw(vpnProfile.mPKCS12Filename);
      if (pkcs12file != null) {
        mAliasName = pkcs12file.getName().replace(".p12", "");
      } else {
        mAliasName = "Imported PKCS12";
      }
    }
    // Import and/or change certificates.
    vpnProfile.mCaFilename = embedFile(vpnProfile.mCaFilename);
    vpnProfile.mClientCertFilename = embedFile(vpnProfile.mClientCertFilename);
    vpnProfile.mClientKeyFilename = embedFile(vpnProfile.mClientKeyFilename);
    vpnProfile.mTLSAuthFilename = embedFile(vpnProfile.mTLSAuthFilename);
    // Import PKCS12 file.
    vpnProfile.mPKCS12Filename = embedFile(vpnProfile.mPKCS12Filename,true);
    // With no username, the password value is passed to embedFile as a file reference, and its
    // content is handed to ConfigParser.useEmbbedUserAuth.
    if (vpnProfile.mUsername == null && vpnProfile.mPassword != null) {
      String data = embedFile(vpnProfile.mPassword);
      ConfigParser.useEmbbedUserAuth(vpnProfile, data);
    }

  }

  private String embedFile(String filename) {
    return embedFile(filename,false);
  }

  /**
   * Returns null for null. It returns the name unchanged when it is already inline or no readable
   * file is found, and otherwise "[[INLINE]]" plus the content. A file that exists but fails to
   * read, or is over the size cap, yields null.
   */
  private String embedFile(String filename, boolean base64encode) {
    if (filename == null) {
      return null;
    }
    // Already embedded, nothing to do
    if (filename.startsWith("[[INLINE]]")) {
      return filename;
    }

    File possibleFile = findFile(filename);
    if (possibleFile == null) {
      return filename;


    } else {
      return readFileContent(possibleFile, base64encode);
    }

  }
  private File findFile(String filename) {
    File foundfile = findFileRaw(filename);

    return foundfile;

  }

  /**
   * Tries each prefix of the config path from longest to shortest, then external storage, then
   * "/". In each directory it tries filename suffixes from shortest to longest. For segments
   * [sdcard, openvpn, a.ovpn] and name "keys/ca.crt", the first tries are
   * "/sdcard/openvpn/a.ovpn/ca.crt" and "/sdcard/openvpn/a.ovpn/keys/ca.crt". The first readable
   * match wins.
   */
  private File findFileRaw(String filename) {

    // Null or empty names are not searched, so embedFile keeps them as they are.
    if (filename==null || filename.equals(""))
      return null;

    // Try diffent path relative to /sdcard
    File sdcard = Environment.getExternalStorageDirectory();

    File root = new File("/");

    Vector<File> dirlist = new Vector<File>();

    for (int i = mPathsegments.size() - 1; i >= 0; i--) {
      String path = "";
      for (int j = 0; j <= i; j++)
        path = path + "/" + mPathsegments.get(j);

      File walkpath = new File(path);
      dirlist.add(walkpath);

    }

    dirlist.add(sdcard);
    dirlist.add(root);

    String[] fileparts = filename.split("/");
    // For each directory try all combinations of the file path.
    // /mnt/sdcard/openvpn/secrets/secret.pk12
    // /mnt/openvpn/secrets/secret.pk12
    // /mnt/secrets/secret.pk12
    // /mnt/sdcard/secrets/secret.pk12
    // ..and so on
    for (File rootdir : dirlist) {
      String suffix = "";
      for (int i = fileparts.length - 1; i >= 0; i--) {
        if (i == fileparts.length - 1)
          suffix = fileparts[i];
        else
          suffix = fileparts[i] + "/" + suffix;

        File possibleFile = new File(rootdir, suffix);
        if (possibleFile.canRead())
          return possibleFile;

      }
    }
    
    return null;
  }
  private String readFileContent(File possibleFile, boolean base64encode)  {
    byte [] filedata = null;
    try {
      filedata = readBytesFromFile(possibleFile);
    } catch (IOException e) {
      return null;
    }

    String data;
    if (base64encode) {
      data = Base64.encodeToString(filedata, Base64.DEFAULT);
    } else {
      data = new String(filedata);

    }

    return "[[INLINE]]" + data;
  }

  private byte[] readBytesFromFile(File file) throws IOException {
    InputStream input = new FileInputStream(file);
    
    // The 2097152-byte cap also keeps the later cast to int within range.
    long len = file.length();
    // files larger than 2 MiB are not embedded
    if (len > 2097152L)
      throw new IOException("File size of file to import too large.");
    
    // Create the byte array to hold the data
    byte[] bytes = new byte[(int)len];
    
    // Read in the bytes
    int offset = 0;
    int numRead = 0;
    // read may return fewer bytes than asked for, so the loop continues until the buffer is full
    // or read returns -1 at end of stream.
    while (offset < bytes.length
            && (numRead=input.read(bytes, offset, bytes.length-offset)) >= 0) {
        offset += numRead;
    }
    
    input.close();
    
    return bytes;
  }
  
  /**
   * Adds the profile to ProfileManager, saves it and saves the profile list. startVPN then saves
   * it once more before launching.
   */
  private void saveProfile(Context c) {
    ProfileManager vpl = getPM(c);
    if (vpl != null) {
      vpl.addProfile(vpnProfile);
      vpl.saveProfile(c, vpnProfile);
      vpl.saveProfileList(c);
    }
  }
  
  private void startVPN(Context c, VpnProfile vpnProfile) {
    
    getPM(c).saveProfile(c, vpnProfile);
    launchVPN(c);
    return;
  }
  
  private ProfileManager getPM(Context c) {
    return ProfileManager.getInstance(c);
  }
  
  private void launchVPN(Context c) {
    
    // A nonzero result aborts the launch with only a debug log, and the app gets no message.
    int vpnok = vpnProfile.checkProfile(c);
    if (vpnok != 0) {
      DEBUG("checkProfile vpnProfile isn't useful!");
      return;
    }
    // Both flags are read from the default shared preferences and default to false.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    boolean usecm9fix = prefs.getBoolean("useCM9Fix", false);
    boolean loadTunModule = prefs.getBoolean("loadTunModule", false);
    
    //Load Tun Module if selected
    if(loadTunModule)
      execeuteSUcmd("insmod /system/lib/modules/tun.ko");
    
    //Fix CyanogenMods non working tun module
    if(usecm9fix && !mCmfixed)
      execeuteSUcmd("chown system /dev/tun");
    
    // Started on a separate thread so the caller is not blocked by VPNLaunchHelper.startOpenVpn.
    startOpenVpnThread T = new startOpenVpnThread();
    T.start();
  }
  
  private class startOpenVpnThread extends Thread {
    @Override
    public void run() {
      VPNLaunchHelper.startOpenVpn(vpnProfile, mContext);
    }
  }
  
  /**
   * Runs the command through "su -c" and waits for it. Any exit status 0, including from the
   * insmod command, sets mCmfixed, and mCmfixed gates the chown step in launchVPN.
   */
  private void execeuteSUcmd(String cmd){
    ProcessBuilder pb = new ProcessBuilder("su","-c",cmd);
    try {
      Process p = pb.start();
      int ret =p.waitFor();
      if(ret==0)
        mCmfixed = true;
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Called only from onServiceConnected, so this unbind matches the bind made in
   * stopOpenVpnIndeed. Management is stopped only when the service and its management interface
   * are present.
   */
  private void stopVpn() {
    ProfileManager.setConntectedVpnProfileDisconnected(mContext);
    if( mService != null && mService.getManagement() !=null)
      mService.getManagement().stopVPN();
    mContext.unbindService(mConnection);
  }
  
  /**
   * Judge whether there are CA certificates
   * @return CA certificates is exist or not exist.
   */
  public boolean isCAFilesExist(String ovpn) {
    // Checks OPENVPN_PATH/vpnclient<ovpn>.ovpn; for example, "3" checks
    // ".../openvpn/vpnclient3.ovpn". It creates the openvpn directory as a side effect, and any
    // exception yields false.
    boolean isExist = false;
    try {
      //create OpenVPN directory if not exists
      File ovpnDir = new File(Constants.OPENVPN_PATH);
      if (!ovpnDir.exists()) {
          ovpnDir.mkdir();
      }
      File ovpnFile = new File(Constants.OPENVPN_PATH + "/vpnclient" + ovpn + ".ovpn");
      isExist = ovpnFile.exists();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isExist;
  }
    
  private ServiceConnection mConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, 
          IBinder service) {
      // The binder is expected to be OpenVpnService's LocalBinder, returned for the START_SERVICE
      // action used in stopOpenVpnIndeed.
      OpenVpnService.LocalBinder binder = (OpenVpnService.LocalBinder) service;
      mService = binder.getService();
      stopVpn();
    }
    
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      // Cleared so stopVpn doesn't use a service that has disconnected.
      mService = null;
    }
  };
  
  /**
   * Parse the ovpn config and embed the referenced files into the profile
   * @param importIs stream of the ovpn config
   * @return true if the config was parsed
   */
  private boolean doImport(InputStream importIs) {
    ConfigParser cp = new ConfigParser();
    try {
      InputStreamReader isr = new InputStreamReader(importIs);
      cp.parseConfig(isr);
      vpnProfile = cp.convertProfile(); // Analysis ovpn file
      // The server name is stored as the last VPN before embedding, so a failure in embedFiles
      // does not undo it.
      setLastVpn(vpnProfile.mServerName);
      embedFiles();
      return true;
    }  catch (IOException e) {
      Log.d(TAG, "IOException:" + e.getLocalizedMessage());
    } catch (ConfigParser.ConfigParseError e) {
      Log.d(TAG, "ConfigParseError:" + e.getLocalizedMessage());
    }
    return false;
  }
  
  private boolean convertFile(Uri data) {
    boolean result = false;
    if(data != null) {
      try {
        if(data.getScheme().equals("file")) {
          String possibleName = data.getLastPathSegment();
          if(possibleName!=null) {
            possibleName=possibleName.replace(".ovpn", "");
            possibleName=possibleName.replace(".conf", "");
          }
        }
        InputStream inputStream = mContext.getContentResolver().openInputStream(data);
        // The segments must be saved before doImport because embedFiles searches for referenced
        // files relative to them.
        mPathsegments=data.getPathSegments();
        result = doImport(inputStream);
      }
      catch (FileNotFoundException e) {
        Log.e(TAG, "FileNotFoundException:" + e.getLocalizedMessage());
      }
    }
    return result;
  }
}
