/*
 * Uploads one local file to a video service as a multipart HTTP POST and reports progress through
 * an IStatusCallback. Callers set the file path, host, port, access id and optional callback, then
 * call upload, which validates them, signs the request, sends it and reads the whole reply. The
 * reply is parsed as a JSON object, and its keys decide whether complete gets a source id and url
 * or an error text. Exceptions raised while sending or reading are also reported through complete.
 */
package com.belmerex.fileupload;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaFileUpload {
	/**
	 * Sent as the do form field and also appended into the signature.
	 */
	private static final String action = "video";
	private String filePath;
	private String host;
	private String port;
	private String accessid;
	/**
	 * Seconds since the epoch as text; set on the first upload and reused by later uploads on the
	 * same instance.
	 */
	private String time;
	private IStatusCallback callBack;
	
	public void upload(){
		init();
		// init only reports a missing setting through the callback; this check is what actually
		// stops the upload, and with no callback it returns silently.
		if(isEmpty(accessid) || isEmpty(filePath) || isEmpty(host) || isEmpty(port)){
			return;
		}
		String time = getTime();
		// The signature input is accessid, time and action joined with no separator, e.g. "abc",
		// "12345", "video" gives "abc12345video", which is then passed to MD5.getMD5.
		String code = getCode(accessid, time, action);
		if(callBack!=null){
			callBack.start(true, null);
		}
		
		try{
			HttpClient httpClient = new HttpClient();
			httpClient.getParams().setParameter("Connection", "Close");
			// Both the connect and the read timeout are 900000 ms, i.e. 15 minutes.
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(900000);
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(900000);
			String uploadUrl = String.format("%s%s%s%s%s", "http://",host,":",port,"/service/videoapi/?do=video&op=upload");
			PostMethod filePost = new PostMethod(uploadUrl);
			File file = new File(filePath);
			StringPart spcode = new StringPart("code",code); 
			StringPart sptime = new StringPart("time",time); 
			StringPart spdo = new StringPart("do",action); 
			// The file is sent under the field name Filedata with its own base name.
			FilePart fp = new FilePart("Filedata", file.getName(), file);
			Part[] parts = { spcode, sptime, spdo,fp };

			MultipartRequestEntity multipartEntity = new MultipartRequestEntity(parts, filePost.getParams());
			filePost.setRequestEntity(multipartEntity);
			httpClient.executeMethod(filePost);

			ReadableByteChannel rbc =Channels.newChannel(filePost.getResponseBodyAsStream());
			ByteBuffer bb = ByteBuffer.allocate(1024);
			byte[] resultBytes = null;
			// Reads the body 1024 bytes per pass; flip sets the limit to the bytes just read, and
			// clear readies the buffer for the next read.
			while(rbc.read(bb) != -1){
				bb.flip();
				// only the bytes actually read in this pass
				resultBytes = mergerBytes(resultBytes, Arrays.copyOf(bb.array(), bb.limit()));
				bb.clear();
			}
			
			String responseResult = new String(resultBytes,"UTF-8");
			filePost.releaseConnection();
			Map<String, Object> jsonValues= parseJSONObject(responseResult);
			// Any non-null value under success, even false, counts as success; a missing key,
			// including the empty map from unparsable JSON, is a failure whose error text is the
			// errors value or null.
			if(jsonValues.get("success")==null){
				responseResult = (String) jsonValues.get("errors");
				if(callBack!=null){
					callBack.complete(false, responseResult, null, null);
				}
			}else{
				// String.valueOf turns a numeric source id into text, and a missing key into
				// "null".
				String sourceid= String.valueOf(jsonValues.get("sourceid"));
				String url = (String) jsonValues.get("url");
				if(callBack!=null){
					callBack.complete(true, null, sourceid, url);
				}
			}
	    }catch(HttpException ex){
			if(callBack!=null){
				callBack.complete(false, ex.getMessage(), null, null);
			}
	    }catch(IOException ie){
			if(callBack!=null){
				callBack.complete(false, ie.getMessage(), null, null);
				}
	    }catch(Exception e){
			if(callBack!=null){
				callBack.complete(false, e.getMessage(), null, null);
			}
	    }

	}
	
	@SuppressWarnings("rawtypes")
	private Map<String,Object> parseJSONObject(String json){
		Map<String,Object> valueMap = new HashMap<String, Object>();
		try {  
            JSONObject jsonObject = new JSONObject(json);  
            Iterator iterator = jsonObject.keys();  
            while (iterator.hasNext()) {  
                String key = (String) iterator.next();  
                Object value = jsonObject.get(key);  
                valueMap.put(key,value);
            }  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }    
        return valueMap;
	}
	
	/**
	 * Appends bytes after remainBytes in a new array, e.g. 1024 then 300 bytes gives 1324; with no
	 * earlier data the given array itself is returned.
	 */
	private byte[] mergerBytes(byte[] remainBytes,byte[] bytes){
		byte[] mergerByte;
		if(remainBytes!=null){
			mergerByte = new byte[remainBytes.length+bytes.length];
			System.arraycopy(remainBytes, 0, mergerByte, 0, remainBytes.length);
			System.arraycopy(bytes, 0, mergerByte, remainBytes.length, bytes.length);
		}else{
			mergerByte = bytes;
		}
		return mergerByte;
	}
	
	/**
	 * Reports only the first empty setting, checked in the order accessid, filePath, host, port,
	 * via start(false, ...); without a callback it does nothing.
	 */
	private void init(){
		if(accessid==null || accessid.equals("")){
			if(callBack!=null){
				callBack.start(false, "check accessid");
				return;
			}
		}
		if(filePath==null || filePath.equals("")){
			if(callBack!=null){
				callBack.start(false, "check filePath");
				return;
			}
		}
		if(host==null || host.equals("")){
			if(callBack!=null){
				callBack.start(false, "check host");
				return;
			}
		}
		if(port==null || port.equals("")){
			if(callBack!=null){
				callBack.start(false, "check port");
				return;
			}
		}

	}
	private boolean isEmpty(String s){
		return s==null || s.equals("");
	}
	/**
	 * Once set, the cached value is returned unchanged by every later call.
	 */
	private String getTime(){
		if (time==null) {
			time=String.valueOf(System.currentTimeMillis()/1000);
		}
		return time;
	}
	private String getCode(String accessid,String time,String action){
		String flag = String.format("%s%s%s", accessid,time,action);
		return MD5.getMD5(flag);
	}
	
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	
	public void setHost(String host){
		this.host = host;
	}
	
	public void setPort(String port){
		this.port = port;
	}
	
	public void setAccessid(String accessid){
		this.accessid = accessid;
	}
	
	public void setIStatusCallback(IStatusCallback callBack){
		this.callBack = callBack;
	}
	
	public static void main(String[] args){
		String filePath = "d:/test1.flv";
		String host = "203.0.113.10";
		String port = "80";
		String accessid = "YOUR_ACCESS_ID";
		// All four defaults are replaced only when at least four arguments are given; fewer leaves
		// every default in place.
		if(args.length>=4){
			filePath = args[0];
			host = args[1];
			port = args[2];
			accessid = args[3];
		}
 		JavaFileUpload jfu = new JavaFileUpload();
		jfu.setAccessid(accessid);
		jfu.setFilePath(filePath);
		jfu.setHost(host);
		jfu.setPort(port);
		jfu.setIStatusCallback(new IStatusCallback(){
			@Override
			public void start(boolean success, String error) {
				System.out.println("start--success:"+success);
				System.out.println("start--error:"+error);
			}

			@Override
			public void complete(boolean success, String errors,
					String sourceid, String url) {
				System.out.println("complete--success:"+success);
				if(success){
					System.out.println("complete--sourceid:"+sourceid);
					System.out.println("complete--url:"+url);
				}
				else{
					System.out.println("complete--error:"+errors);
				}
				
			}
		});
		jfu.upload();
	}
	
	
}
