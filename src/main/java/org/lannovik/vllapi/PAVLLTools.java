/*
 * Static helpers for a client of a remote service. getToken builds a signed token (timestamp,
 * access id and an HMAC-SHA1 hash); each create*Parms method pairs that token with its own request
 * fields. writeToZip decodes a Base64 archive onto disk and upZipFile extracts it, setting
 * Constants.CONFIG_NAME and storing a cert id. The store/get helpers keep ids in the private "VLL"
 * preferences file. Failures are reported to the app through PAVLLAPI.noticeAPP, using Messages
 * from createMessage with codes 132, 133 and 134.
 */
package org.lannovik.vllapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.lannovik.vll.utils.EncryptUtil;
import org.lannovik.vll.utils.NetworkUtil;

public class PAVLLTools {
   /**
    * Name of the preferences file and the fixed keys that the store/get helpers below read and
    * write; every helper opens the file with MODE_PRIVATE.
    */
   public final static String SP_NAME = "VLL";
   public final static String LAST_VPN = "lastVpn";
   public final static String DEVICE_ID = "deviceId";
   public final static String CERT_ID = "certId";

   /**
    * Resolves a host name with InetAddress and returns the textual address of the first result, or
    * null when resolution fails.
    */
   public static String domainToIp(String domain) {
      String ip = null;
      try {
         InetAddress inetAddress = InetAddress.getByName(domain);
         ip = inetAddress.getHostAddress();
      } catch (UnknownHostException e) {
         // On an unknown host the app gets message code 132 and the caller gets null, so callers
         // must check for null before using the address.
         PAVLLAPI
               .noticeAPP(PAVLLTools
                     .createMessage(
                           132,
                           "Fail to change domain to ip!! UnknownHostException!"));
         e.printStackTrace();
      }
      return ip;
   }

   /**
    * Returns the token object that every create*Parms method puts at index 0; a JSONException is
    * only printed, which leaves a partly filled object.
    */
   public static JSONObject getToken(long timestamp, int methodID, String key,
         String vllId) {
      JSONObject tokenJson = new JSONObject();
      try {
         tokenJson.put("timestamp", timestamp);
         tokenJson.put("access_uuid", vllId);
         // The signed text is the timestamp and the method name looked up in Constants, each
         // wrapped in angle brackets, so both sides must use the same method id and timestamp.
         String message = getHashHmacValue(timestamp,
               Constants.getMethodName(methodID));
         // The HMAC is hex-encoded first and then Base64-encoded as text, so a 20-byte SHA1 digest
         // becomes 40 hex characters and then 56 Base64 characters.
         tokenJson.put("security_hash",
               base64Encode(hash_hmac(message, key)));
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return tokenJson;
   }

   /**
    * Decodes Base64 text into bytes and writes them to filePath. It returns true only if the whole
    * write and close succeed.
    */
   public static boolean writeToZip(String filePath, String fileContent) {
      boolean ret = false;
      try {
         File zipFile = new File(Constants.OPENVPN_PATH);
         // Clears the regular files from the OpenVPN directory (creating it if absent) before the
         // new archive is written.
         PAVLLTools.deleteFiles(zipFile);
         zipFile = new File(filePath);
         // An existing non-empty file is replaced by an empty one before the stream opens it.
         if (zipFile.exists() && zipFile.length() > 0) {
            zipFile.delete();
            zipFile.createNewFile();
         }
         BufferedOutputStream outputStream = new BufferedOutputStream(
               new FileOutputStream(filePath));
         outputStream.write(Base64
               .decode(fileContent.getBytes(), Base64.DEFAULT));
         outputStream.flush();
         outputStream.close();
         ret = true;
      } catch (Exception e) {
         // Any failure here, including bad Base64, sends code 133 to the app and returns false.
         PAVLLAPI
               .noticeAPP(PAVLLTools
                     .createMessage(133,
                           "fail to write ca zip to extenal storage!"));
         e.printStackTrace();
      }
      return ret;
   }

   /**
    * Deletes only regular files directly inside the directory; subdirectories and their contents
    * are kept.
    */
   public static void deleteFiles(File file) {
      if (!file.exists()) {
         // Creating a missing directory first means listFiles runs on a directory that exists, so
         // the loop sees zero files in that case.
         file.mkdirs();
      }
      File[] files = file.listFiles();
      for (int i = 0; i < files.length; i++) {
         if (files[i].isFile())
            files[i].delete();
      }
   }

   /**
    * Extracts every entry of the archive under outDirPath. Directory entries are created and file
    * entries are copied. As a side effect it updates Constants.CONFIG_NAME and the stored cert id.
    */
   public static boolean upZipFile(Context context, String zipFilePath,
         String outDirPath) {
      // Entry names are appended straight to this path, so it must end in a slash; "out" becomes
      // "out/".
      if (!outDirPath.endsWith("/")) {
         outDirPath = outDirPath + "/";
      }
      boolean ret = false;
      try {
         File zipFile = new File(zipFilePath);
         ZipFile unzipZip = new ZipFile(zipFile);
         Enumeration zipList = unzipZip.entries();
         ZipEntry zipEntry = null;
         byte[] buf = new byte[1024];
         while (zipList.hasMoreElements()) {
            zipEntry = (ZipEntry) zipList.nextElement();
            if (zipEntry.isDirectory()) {
               Log.d("upZipFile", "ze.getName() = " + zipEntry.getName());
               String dirstr = outDirPath + zipEntry.getName();
               // Only directory paths are re-decoded: their bytes are read as ISO-8859-1 and
               // reinterpreted as GB2312. File entry names are used as the archive reports them.
               dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
               Log.d("upZipFile", "str = " + dirstr);
               // Rejects a directory entry whose canonical path leaves outDirPath; the IOException
               // ends the whole extraction.
               File f = resolveZipEntry(outDirPath, dirstr);
               f.mkdir();
               continue;
            }
            Log.d("upZipFile", "ze.getName() = " + zipEntry.getName());
            // The last file entry whose name contains "ovpn" becomes the config name, which stays
            // in the shared static field after this call.
            if (zipEntry.getName().contains("ovpn")) {
               Constants.CONFIG_NAME = zipEntry.getName();
            }
            // the cert id is the part of the config name between "vpnclient" and the first dot
            if (Constants.CONFIG_NAME.contains("vpnclient")) {
               // For "vpnclient42.ovpn", cutting at the first dot gives "vpnclient42" and dropping
               // nine characters gives "42". This matches the text after "vpnclient" only when the
               // name starts with it. The check runs for each file entry, so the same id may be
               // stored repeatedly.
               int index = Constants.CONFIG_NAME.indexOf(".");
               String certId = Constants.CONFIG_NAME.substring(0, index);
               certId = certId.substring("vpnclient".length());
               storeCertId(context, certId);
            }
            // The output path goes through the same containment check as directories, so an entry
            // such as "../x" aborts before anything is written for it.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(
                  resolveZipEntry(outDirPath, outDirPath + zipEntry.getName())));
            InputStream is = new BufferedInputStream(
                  unzipZip.getInputStream(zipEntry));
            int readLen = 0;
            // Copies in 1024-byte chunks until read returns -1.
            while ((readLen = is.read(buf, 0, 1024)) != -1) {
               os.write(buf, 0, readLen);
            }
            is.close();
            os.close();
         }
         unzipZip.close();
         ret = true;
      } catch (Exception e) {
         // Any failure, including an entry outside the output directory, sends code 134 and
         // returns false. Entries already extracted stay on disk.
         PAVLLAPI
               .noticeAPP(PAVLLTools
                     .createMessage(134,
                           "fail to unzip file!"));
         e.printStackTrace();
      }
      return ret;
   }

   /**
    * Returns the file only if its canonical path is the output directory or lies under it. With
    * base "/d/out", "/d/out/a.crt" passes, while "/d/out/../a" resolves to "/d/a" and throws.
    */
   private static File resolveZipEntry(String outDirPath, String path)
         throws IOException {
      File file = new File(path);
      String base = new File(outDirPath).getCanonicalPath();
      String target = file.getCanonicalPath();
      // Adding the separator stops a sibling such as "/d/outx" from passing a plain prefix test
      // against "/d/out".
      String prefix = base.endsWith(File.separator) ? base : base
            + File.separator;
      if (!target.equals(base) && !target.startsWith(prefix)) {
         throw new IOException("Zip entry outside output directory: " + path);
      }
      return file;
   }

   /**
    * Returns a two-element array: index 0 is the signed token and index 1 holds the request fields
    * for this call. Every create*Parms method below follows this layout.
    */
   public static JSONObject[] createGetInfoParms(long timestamp, int methodID,
         String key, String vllId, String existCA, String lastVpnServer,
         String deviceId) {
      JSONObject tokenJson = getToken(timestamp, methodID, key, vllId);
      JSONObject userJson = new JSONObject();
      try {
         userJson.put("existca", existCA);
         userJson.put("lastserverip", lastVpnServer);
         userJson.put("deviceid", deviceId);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      JSONObject[] parms = { tokenJson,

      userJson };
      return parms;
   }

   /**
    * Request fields carry the original IP, bandwidth, device id and callback URL; the duration is
    * sent under the key "timeout".
    */
   public static JSONObject[] createStartVLLParms(long timestamp, int methodID,
         String key, String vllId, String originalIP, int bandwidth,
         int duration, String callbackUrl, String deviceId) {
      JSONObject tokenJson = getToken(timestamp, methodID, key, vllId);
      JSONObject userJson = new JSONObject();
      try {
         userJson.put("originalip", originalIP);
         userJson.put("bandwidth", bandwidth);
         userJson.put("timeout", duration);
         userJson.put("deviceid", deviceId);
         userJson.put("callbackurl", callbackUrl);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      JSONObject[] parms = { tokenJson,

      userJson };
      return parms;
   }

   /**
    * Same as the start request but without duration or callback URL.
    */
   public static JSONObject[] createCheckCostParms(long timestamp,
         int methodID, String key, String vllId, String originalIP,
         int bandwidth, String deviceId) {
      JSONObject tokenJson = getToken(timestamp, methodID, key, vllId);
      JSONObject userJson = new JSONObject();
      try {
         userJson.put("originalip", originalIP);
         userJson.put("bandwidth", bandwidth);
         userJson.put("deviceid", deviceId);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      JSONObject[] parms = { tokenJson,

      userJson };
      return parms;
   }

   /**
    * The only request field is the session id to stop.
    */
   public static JSONObject[] createStopVLLParms(long timestamp, int methodID,
         String key, String vllId, String sessionId) {
      JSONObject tokenJson = getToken(timestamp, methodID, key, vllId);
      JSONObject userJson = new JSONObject();
      try {
         userJson.put("sessionid", sessionId);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      JSONObject[] parms = { tokenJson,

      userJson };
      return parms;
   }

   /**
    * The request object is left empty; only the token carries data.
    */
   public static JSONObject[] createEntranceDomainParms(long timestamp,
         int methodID, String key, String vllId) {
      JSONObject tokenJson = getToken(timestamp, methodID, key, vllId);
      JSONObject userJson = new JSONObject();
      JSONObject[] parms = { tokenJson,

      userJson };
      return parms;
   }

   /**
    * The access id is sent twice: as access_uuid in the token and as userid in the request fields.
    */
   public static JSONObject[] createGetLeftCountParms(long timestamp,
         int methodID, String key, String vllId) {
      JSONObject tokenJson = getToken(timestamp, methodID, key, vllId);
      JSONObject userJson = new JSONObject();
      try {
         userJson.put("userid", vllId);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      JSONObject[] parms = { tokenJson,

      userJson };
      return parms;
   }

   /**
    * Request fields carry the status, the API version under "version" and the domain under
    * "domain".
    */
   public static JSONObject[] createCallbackParms(long timestamp, int methodID,
         String key, String vllId, String status, String apiVersion,
         String ipv4Domain) {
      JSONObject tokenJson = getToken(timestamp, methodID, key, vllId);
      JSONObject userJson = new JSONObject();
      try {
         userJson.put("status", status);
         userJson.put("version", apiVersion);
         userJson.put("domain", ipv4Domain);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      JSONObject[] parms = { tokenJson,

      userJson };
      return parms;
   }

   /**
    * 采用安全散列算法计算摘要.
    * 
    * @param content
    *           要计算摘要的字符串
    * @return String 摘要信息
    */
   private static String hash_hmac(String content, String key) {
      try {
         // The key and the content are turned into bytes with the platform default charset, so
         // non-ASCII keys depend on that setting.
         String algorithm = "HmacSHA1";
         Mac mac = Mac.getInstance(algorithm);
         SecretKeySpec secret = new SecretKeySpec(key.getBytes(), algorithm);
         mac.init(secret);
         byte[] digest = mac.doFinal(content.getBytes());
         // Each byte becomes two lowercase hex digits: -1 masks to 255 and gives "ff", and 10
         // gives "a", which is padded to "0a".
         StringBuilder hexString = new StringBuilder(2 * digest.length);
         for (byte aDigest : digest) {
            String hex = Integer.toHexString(getUnsignedByte(aDigest));
            if (hex.length() == 1) {
               hexString.append('0');
            }
            hexString.append(hex);
         }
         return hexString.toString();
      } catch (Exception e) {
         Log.v("TAG", "Exception [" + e.getMessage() + "]", e);
      }
      // Any exception is logged and an empty string is returned, so the token then carries the
      // Base64 of empty text instead of failing.
      return "";
   }

   private static String base64Encode(String src) {
      // Encodes the text's default-charset bytes with Android's DEFAULT flags.
      return new String(Base64.encode(src.getBytes(), Base64.DEFAULT));
   }

   private static int getUnsignedByte(byte b) {
      return b & 0xff;
   }

   private static String getHashHmacValue(long timestamp, String methodName) {
      // A timestamp of 1000 with method name m gives "<1000><m>".
      String content = String.format("<%s><%s>", timestamp + "", methodName);
      return content;
   }

   public static void storeLastVpn(Context context, String lastVpn) {
      SharedPreferences sp = context
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
      // commit writes synchronously; its boolean result is ignored here and in the other store
      // helpers.
      sp.edit().putString(LAST_VPN, lastVpn).commit();
   }

   public static void storeDeviceId(Context context, String deviceId) {
      SharedPreferences sp = context
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
      sp.edit().putString(DEVICE_ID, deviceId).commit();
   }

   public static void storeSessionId(Context context, String accessId,
         String sessionId) {
      SharedPreferences sp = context
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
      // The access id itself is the preference key, so session ids share the file with the fixed
      // keys above.
      sp.edit().putString(accessId, sessionId).commit();
   }

   public static String getLastVpn(Context context) {
      SharedPreferences sp = context
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
      // Returns null when no server has been stored yet.
      String lastVpn = sp.getString(LAST_VPN, null);
      return lastVpn;
   }

   public static String getSessionId(Context context, String accessId) {
      SharedPreferences sp = context
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
      String sessionId = sp.getString(accessId, null);
      return sessionId;
   }

   public static void removeSessionId(Context context, String accessId) {
      SharedPreferences sp = context
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
      sp.edit().remove(accessId).commit();
   }

   public static String getDeviceId(Context context) {
      SharedPreferences sp = context
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
      String deviceId = sp.getString(DEVICE_ID, null);
      return deviceId;
   }

   public static void storeCertId(Context context, String certId) {
      SharedPreferences sp = context
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
      sp.edit().putString(CERT_ID, certId).commit();
   }

   public static String getCertId(Context context) {
      SharedPreferences sp = context
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
      // Unlike the other getters, a missing cert id yields "0" rather than null.
      String certId = sp.getString(CERT_ID, "0");
      return certId;
   }

   public static Message createMessage(int what, Object obj) {
      // Takes a Message from Android's pool and sets the code in what and the payload in obj.
      Message msg = Message.obtain();
      msg.what = what;
      msg.obj = obj;
      return msg;
   }

   /**
    * Passes the data and key to EncryptUtil's HMAC helper, then Base64-encodes the bytes with
    * EncryptUtil. Whitespace around the encoded text is trimmed.
    */
   public static String generateSignature(String data, String key)
         throws Exception {
      byte[] bytes = EncryptUtil.encryptHMAC(data, key);
      String macResult = EncryptUtil.encryptBASE64(bytes);
      return macResult.trim();
   }

   /** Time server; a setting like PAVnetClient.SERVER. */
   public static String TIME_SERVER = "http://mgr.timeservice.example:8080";

   public static String getSMTTime() {
      // Fetches the server time from TIME_SERVER plus the time path and returns it as "day-name,
      // dd Mon year HH:mm:ss GMT" in English. It returns null when the request yields nothing.
      HttpGet get = new HttpGet(TIME_SERVER + PAVnetClient.URL_GET_TIME);
      String time = NetworkUtil.requestByHttpClient(get);
      String timeGMT = null;
      if (time != null) {
         // The response body is read as milliseconds since the epoch; a non-numeric body makes
         // Long.valueOf throw NumberFormatException out of this method.
         Date nowTime = new Date(Long.valueOf(time).longValue());
         SimpleDateFormat sdf = new SimpleDateFormat(
               "EEE, dd MMM y HH':'mm':'ss 'GMT'", Locale.ENGLISH);
         sdf.setTimeZone(TimeZone.getTimeZone("GMT+:00:00"));
         timeGMT = sdf.format(nowTime);
      }
      return timeGMT;
   }

   /**
    * Builds a five-line string to sign: "PUT", an empty line, "application/json", the time and the
    * request URL, joined by "\n" with no trailing newline. The time string must be exactly what
    * the request sends for the signatures to match.
    */
   public static String getSignature(String requestUrl, String accessKey,
         String time) {
      StringBuilder sb = new StringBuilder();
      sb.append("PUT");
      sb.append("\n");
      sb.append("");
      sb.append("\n");
      sb.append("application/json");
      sb.append("\n");
      sb.append(time);
      sb.append("\n");
      sb.append(requestUrl);

      String result = null;
      try {
         // If signing throws, the error is printed and the method returns null.
         result = generateSignature(sb.toString(), accessKey);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return result;
   }
}
