/*
 * Fetches live program details and live stream URLs from an HTTP JSON service, using a server
 * address, context and log tag that Init stores in static fields. Each request signs itself with
 * an MD5 of the access ID, the current time in milliseconds and a fixed operation word. It sends a
 * GET only when PreCheck reports a connection, and records every outcome in the returned
 * response's ErrorCode instead of throwing. Type 0 is success, 1 a non-200 status, 2 a non-empty
 * errors field, 3 a caught exception, 4 no network and 99 a reply with no usable data. All state
 * is static, so Init should run before the getters, and every call overwrites the shared time and
 * signature fields.
 */
package com.lantaria.belmerex.module.client;

import android.content.Context;
import android.util.Log;

import com.lantaria.belmerex.module.ErrorCode;
import com.lantaria.belmerex.module.ResponseGetLiveProgramURL;
import com.lantaria.belmerex.module.ResponseGetLiveStreamURL;
import com.lantaria.belmerex.module.util.MD5;
import com.lantaria.belmerex.module.util.NetworkUitls;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {


    /**
     * Log tag for every message; Init replaces it only when given a non-null debugTAG.
     */
    private static String DebugTAG = "libBelmerex";
    /**
     * Base address put in front of every request path; it stays as is unless Init receives a
     * non-empty Host.
     */
    private static String serverURL = "http://live.streaming.example:7021";//默认的服务器地址
    /**
     * Context handed to the connectivity check in PreCheck; it stays null until Init gets a
     * non-null one.
     */
    private static Context mContext = null;
	/**
	 * A null or empty argument leaves the current value in place, so a repeated call changes only
	 * what it is given.
	 */
	public static void Init(String Host, String Port, Context ApplicationContext, String debugTAG){

        // These two lines still log under the previous tag, because the new debugTAG is applied
        // only afterwards.
        Log.i(DebugTAG, "参数Host： [" + Host +"]");
        Log.i(DebugTAG, "参数Port： [" + Port +"]");

        // A null tag is skipped, but an empty string is accepted.
        if(debugTAG != null){
            DebugTAG = debugTAG;
        }

        //处理ServerURL
        if(Host != null && !Host.equalsIgnoreCase(""))
        {
            if(Port !=null && !Port.equalsIgnoreCase("")){
                 serverURL = "http://" + Host + ":" + Port;
            }else{
                serverURL = "http://" + Host;
            }
            Log.i(DebugTAG, "[Init] ServerURL=" + serverURL);
        }

        if(ApplicationContext != null)
        {
            mContext = ApplicationContext;
        }
	}

    /**
     * Shared signature state: each GetLiveProgramURL call overwrites time, programSource and
     * programCode, and GetLiveStreamURL also rewrites time.
     */
    static String programCode = null;
    static long time=0;
    static String programSource = null;

    static String strResult =null;
	/**
	 * Requests details for programID; on success it copies the first record's name, status and
	 * is_shift, and that record's first streams entry, into the response.
	 */
	public static ResponseGetLiveProgramURL GetLiveProgramURL(String programID, String accessID) {

		ResponseGetLiveProgramURL response = new ResponseGetLiveProgramURL();
        response.errorCode = new ErrorCode();

        // The same millisecond value goes into the signed text and into the time query parameter,
        // so the URL and the signature carry matching values.
        time = System.currentTimeMillis();
        // For accessID "abc" and time 1000 the signed text is "abc1000liveprogram"; only its MD5
        // goes into the URL, never the accessID itself.
        programSource = accessID + time + "liveprogram";
        programCode = MD5.MDString(programSource);

        Log.i(DebugTAG, "参数programID： [" + programID +"]");
        // The accessID is masked so it never reaches the log.
        Log.i(DebugTAG, "参数accessID： [***]");

        // Parameters are joined without encoding; characters that make the URI invalid make
        // HttpGet throw IllegalArgumentException, reported as type 3, subCode 6.
        String baseUrl = serverURL + "/service/api/?do=liveprogram&time="+time+"&programid=" + programID +"&code="+programCode;

        Log.i(DebugTAG, "构建baseUrl为： " + baseUrl);

        try {

            // Without connectivity no client is built and nothing is sent; the response carries
            // type 4, subCode 1.
            if(PreCheck()==false){

                response.errorCode.type             =   4;
                response.errorCode.subCode          =   1;
                response.errorCode.Description      =   "Network Disconnect!!";

                Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            }else{
                //主机地址和相应的URL
                HttpGet httpRequest = new HttpGet(baseUrl);
                //建立HttpClient对象
                HttpClient httpClient = new DefaultHttpClient();
                //取得HTTP response
                HttpResponse httpResponse = httpClient.execute(httpRequest);



                //若状态码为200 ok
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                // Any status other than 200, including other 2xx codes, goes to the type 1 branch
                // with the status code as subCode.
                if (statusCode == HttpStatus.SC_OK) {

                    // Reads the whole body into a string; a read failure surfaces as IOException,
                    // type 3, subCode 2.
                    String resultURL = EntityUtils.toString(httpResponse.getEntity());
                    Log.i(DebugTAG, "返回的JSON数据：" + resultURL);
                    // A body that is not a JSON object throws JSONException, reported as type 3,
                    // subCode 3.
                    JSONObject jsonObject = new JSONObject(resultURL);

                    //errors非空判断
                    if(jsonObject.optString("errors").equals("") == false){ //errors的值非空
                        // optString gives an empty string for a missing key, so only a present,
                        // non-empty errors value arrives here; the whole body goes into the
                        // description.
                        Log.i(DebugTAG, " 返回errors为： " + jsonObject.optString("errors"));
                        response.errorCode.type             =   2;
                        response.errorCode.subCode          =   1;
                        response.errorCode.Description      =   "Server Response : " + resultURL +"!!";

                        Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
                    }
                    else{ //errors的值是空
                        //判断record的值
                        if(jsonObject.optJSONArray("record") == null || jsonObject.optJSONArray("record").length() == 0){

                            Log.i(DebugTAG, "返回的内容为： " + resultURL);

                            // A reply with no errors and no non-empty record array is type 99, and
                            // every record and stream field stays unset.
                            response.errorCode.type = 99;

                        }else{
                            //解析record
                            JSONArray jsonArray_record;
                            // The check above already proved record is a non-empty array, so this
                            // lookup does not throw.
                            jsonArray_record = jsonObject.getJSONArray("record");
                            if(jsonArray_record != null && jsonArray_record.length() > 0){
                                Log.i(DebugTAG, " record为非空 " + jsonArray_record.toString());

                                //解析record
                                JSONObject jsonObject2 = (JSONObject) jsonArray_record.opt(0);
                                // Only the first record is read and any others are ignored;
                                // optString and optInt give an empty string and 0 for missing
                                // keys.
                                response.Record_name = jsonObject2.optString("name");
                                response.Record_status = jsonObject2.optInt("status");
                                response.Record_is_shift = jsonObject2.optInt("is_shift");

                                Log.i(DebugTAG, "[name] = " + response.Record_name);
                                Log.i(DebugTAG, "[status] = " + response.Record_status);
                                Log.i(DebugTAG, "[is_shift] = " + response.Record_is_shift);

                                //解析streams
                                //streams在jsonObject2中

                                JSONArray jsonArray_streams;
                                // Unlike the opt lookups, get throws JSONException when streams is
                                // absent; that ends as type 3, subCode 3, with the record fields
                                // already filled in.
                                jsonArray_streams = (JSONArray) jsonObject2.get("streams");

                                if(jsonArray_streams!= null && jsonArray_streams.length() >0){
                                    Log.i(DebugTAG, " streams为非空 " + jsonArray_streams.toString());
                                    //解析streams
                                    JSONObject jsonObject_streams =(JSONObject) jsonArray_streams.opt(0);
                                    // Only the first stream entry is copied; missing keys become
                                    // empty strings or 0.
                                    response.Stream_rtmp = jsonObject_streams.optString("rtmp");
                                    response.Stream_http = jsonObject_streams.optString("http");
                                    response.Stream_m3u8 = jsonObject_streams.optString("m3u8");
                                    response.Stream_rtsp = jsonObject_streams.optString("rtsp");
                                    response.Stream_status = jsonObject_streams.optInt("status");
                                    response.Stream_sourceid = jsonObject_streams.optString("sourceid");

                                    Log.i(DebugTAG, "[stream->rtmp] = " + response.Stream_rtmp);
                                    Log.i(DebugTAG, "[stream->http] = " + response.Stream_http);
                                    Log.i(DebugTAG, "[stream->m3u8] = " + response.Stream_m3u8);
                                    Log.i(DebugTAG, "[stream->rtsp] = " + response.Stream_rtsp);
                                    Log.i(DebugTAG, "[stream->status] = " + response.Stream_status);
                                    Log.i(DebugTAG, "[stream->sourceid] = " + response.Stream_sourceid);
                                }else{
                                    // This only logs; the record fields stay filled in and success
                                    // is still set below.
                                    Log.i(DebugTAG, " streams为空 " + jsonArray_streams.toString());
                                }
                            }else{
                                Log.i(DebugTAG, " record为空 " + jsonArray_record.toString());
                            }
                            // Success is set even when streams is empty, so callers can see type 0
                            // with the Stream fields unset.
                            response.errorCode.type = 0;
                        }
                    }
                } else {
                    Log.i(DebugTAG, "返回的http状态码为： " + statusCode);
                    response.errorCode.type         =   1;
                    response.errorCode.subCode      =   statusCode;
                    // Description holds the whole status line: protocol version, code and reason
                    // phrase.
                    response.errorCode.Description  =   httpResponse.getStatusLine().toString();
                    Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
                }
            }

		} catch (IllegalArgumentException e) {
            // Each catch fills the same three fields with type 3 and a subCode for that exception,
            // then logs them; an exception not listed here reaches the caller.
            response.errorCode.type = 3;
            response.errorCode.subCode  = 6;
            response.errorCode.Description = "IllegalArgumentException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();

		} catch (HttpHostConnectException e) {
            // HttpHostConnectException comes before ConnectException, and both come before
            // IOException, because Java rejects a catch placed after one for its superclass.
            response.errorCode.type = 3;
            response.errorCode.subCode  = 5;
            response.errorCode.Description = "HttpHostConnectException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
			e.printStackTrace();

		} catch (ConnectException e) {
            response.errorCode.type = 3;
            response.errorCode.subCode  = 7;
            response.errorCode.Description = "ConnectException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();

		} catch (ClientProtocolException e) {
            // ClientProtocolException is also an IOException, so it has to come before the
            // IOException catch.
            response.errorCode.type = 3;
            response.errorCode.subCode  = 4;
            response.errorCode.Description = "ClientProtocolException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();

		} catch (IOException e) {
            response.errorCode.type = 3;
            response.errorCode.subCode  = 2;
            response.errorCode.Description = "IOException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();

		}catch (JSONException e) {
            response.errorCode.type = 3;
            response.errorCode.subCode  = 3;
            response.errorCode.Description = "JSONException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();
		}

		// A response object is returned on every path that does not throw, never null.
		return response;
	}

    /**
     * Signature inputs written by each GetLiveStreamURL call, which also overwrites the shared
     * time.
     */
    static String streamSource = null;
    static String streamCode = null;

    // 返回一个StreamURL
    public static ResponseGetLiveStreamURL GetLiveStreamURL(String sourceID, String accessID, String stream_t) {

        // Requests a playable URL for sourceID; stream_t is passed through as the t parameter and
        // is not part of the signed text.
        ResponseGetLiveStreamURL response = new ResponseGetLiveStreamURL();
        response.errorCode = new ErrorCode();

        time = System.currentTimeMillis();
        // For accessID "abc", time 1000 and sourceID "s1" the signed text is
        // "abc1000getLiveStreams1"; unlike the program request, the ID itself is signed.
        streamSource = accessID + time + "getLiveStream" + sourceID;
        streamCode = MD5.MDString(streamSource);
        Log.i(DebugTAG, "参数sourceID： [" + sourceID +"]");
        Log.i(DebugTAG, "参数accessID： [***]");
        Log.i(DebugTAG, "参数stream_t： [" + stream_t +"]");

        // The same unencoded joining as the program URL; invalid characters end as type 3, subCode
        // 6.
        String streamBaseUrl = serverURL + "/service/api/?do=getLiveStream&sourceid=" + sourceID +"&time="+time+"&t=" + stream_t +"&code="+streamCode;
        Log.i(DebugTAG, "构建baseUrl2为： " + streamBaseUrl);

        try {

            // The same connectivity check and type 4 result as in GetLiveProgramURL.
            if(PreCheck()==false){

                response.errorCode.type             =   4;
                response.errorCode.subCode          =   1;
                response.errorCode.Description      =   "Network Disconnect!!";

                Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            }else{

                //主机地址和相应的URL
                HttpGet httpRequest = new HttpGet(streamBaseUrl);

                //建立HttpClient对象
                HttpClient httpClient = new DefaultHttpClient();
                //取得HTTP response
                HttpResponse httpResponse = httpClient.execute(httpRequest);


                //若状态码为200 ok
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                if (statusCode == HttpStatus.SC_OK) {

                    String result_t_URL = EntityUtils.toString(httpResponse.getEntity());
                    Log.i(DebugTAG, "返回的JSON数据：" + result_t_URL);

                    JSONObject jsonObject = new JSONObject(result_t_URL);

                    //errors非空判断
                    if(jsonObject.optString("errors").equals("") == false){ //errors的值非空
                        Log.i(DebugTAG, " 返回errors为： " + jsonObject.optString("errors"));
                        response.errorCode.type             =   2;
                        response.errorCode.subCode          =   1;
                        response.errorCode.Description      =   "Server Response : " + result_t_URL +"!!";

                        Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
                    }
                    else{ //errors的值是空
                        //判断url的值
                        if(jsonObject.optString("url").equals("") ==  false){

                            // A non-empty url becomes stream_url with type 0; a missing or empty
                            // url falls to the type 99 branch below.
                            Log.i(DebugTAG, " 返回url为： " + jsonObject.optString("url"));
                            response.stream_url = jsonObject.optString("url");
                            response.errorCode.type = 0;
                        }

                        else{
                            Log.i(DebugTAG, "返回的内容为： " + result_t_URL);
                            // No errors and no url gives type 99, with subCode and Description
                            // left as new ErrorCode() set them.
                            response.errorCode.type = 99;
                        }
                    }
                } else {
                    Log.i(DebugTAG, "返回的http状态码为： " + statusCode);
                    response.errorCode.type         =   1;
                    response.errorCode.subCode      =   statusCode;
                    response.errorCode.Description  =   httpResponse.getStatusLine().toString();
                    Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
                }
            }
        } catch (IllegalArgumentException e) {
            // The catch order and subCodes match GetLiveProgramURL, so callers can read both
            // responses' ErrorCode the same way.
            response.errorCode.type = 3;
            response.errorCode.subCode  = 6;
            response.errorCode.Description = "IllegalArgumentException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();

        } catch (HttpHostConnectException e) {
            response.errorCode.type = 3;
            response.errorCode.subCode  = 5;
            response.errorCode.Description = "HttpHostConnectException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();

        } catch (ConnectException e) {
            response.errorCode.type = 3;
            response.errorCode.subCode  = 7;
            response.errorCode.Description = "ConnectException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();

        } catch (ClientProtocolException e) {
            response.errorCode.type = 3;
            response.errorCode.subCode  = 4;
            response.errorCode.Description = "ClientProtocolException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();

        } catch (IOException e) {
            response.errorCode.type = 3;
            response.errorCode.subCode  = 2;
            response.errorCode.Description = "IOException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();

        }catch (JSONException e) {
            response.errorCode.type = 3;
            response.errorCode.subCode  = 3;
            response.errorCode.Description = "JSONException";
            Log.i(DebugTAG,"[ ErrorType="+response.errorCode.type +", ErrorSubCode="+response.errorCode.subCode+", ErrorDescription="+response.errorCode.Description+" ]");
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Returns what NetworkUitls.isConnected reports for the context stored by Init; both request
     * methods call it after building the URL and before creating any HTTP client.
     */
    private static boolean PreCheck()
    {
        if (NetworkUitls.isConnected(mContext) ==false) {
            Log.i(DebugTAG, "[PreDownloadCheck] Network Disconnect");
            return false;
        }
        return true;
    }
}
