/*
 * Measures FTP transfer speed through one shared instance of this class: initFTPSetting connects
 * and logs in with the given server settings and keeps them, then downLoadFile or uploadFile times
 * a transfer over that connection and returns a rate in bytes per millisecond. Each transfer
 * reconnects with the kept settings when the client is not connected, and ends by logging out and
 * disconnecting. The cancel flag is cleared when a transfer starts and checked between reads. A
 * download cancel or an IO error drops the shared instance, so the next getInstance builds a new
 * client.
 */
package com.lantaria.magpie.odvll;

import android.content.Context;

import com.lantaria.magpie.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUtils { 
	private String debugTag = "SpeedCheckUtil";
	private FTPClient ftpClient = null;
	private Context mContext = null;
	private String FTPUrl;  
    private int FTPPort;  
    private String UserName;  
    private String UserPassword;
    /**
     * Set by cancelTestSpeed and read between reads of a transfer; each transfer resets it to
     * false at its start.
     */
    private boolean cancel;
    private static FTPUtils ftpUtilsInstance = null;
    /**
     * Connect-plus-login time of the last initFTPSetting that got a positive reply, in ms;
     * downLoadFile subtracts it from UPDATE_THRESHOLD so connecting and reading share one budget.
     */
    private static long connectTime = 0;
    /**
     * Time budget in ms for a download; uploadFile uses the literal 5000 instead.
     */
    private final long UPDATE_THRESHOLD = 5000;
     
    
	private FTPUtils(){
		cancel = false;
		ftpClient = new FTPClient(); 
	}
	
	/**
	 * Lazily creates the shared instance; after an error or a download cancel has set it to null,
	 * a call here builds a fresh FTPClient.
	 */
	public static FTPUtils getInstance(){
		if (ftpUtilsInstance == null) {
			ftpUtilsInstance = new FTPUtils();
		}
		
		return ftpUtilsInstance;
	}
	
	public boolean initFTPSetting(Context context,String url, int port,  
            String username, String password){
    	
    	Log.i(debugTag, "initFTPSetting ===>>FTPUrl: " + url);
    	mContext = context;
        // Settings are kept so downLoadFile and uploadFile can reconnect when the client is no
        // longer connected.
        this.FTPUrl = url;  
        this.FTPPort = port;  
        this.UserName = username;  
        this.UserPassword = password; 
        
        try {  
        	
        	long connectStart = System.currentTimeMillis();
        	ftpClient.connect(url, port); 
            ftpClient.login(username, password);  
            // The reply code checked is the one left by login, so a rejected user or password
            // returns false here.
            int reply=ftpClient.getReplyCode();
            if(!FTPReply.isPositiveCompletion(reply)){  					//判断状态码
                ftpClient.disconnect();   									//关闭连接
                return false;
            }
            long connectEnd = System.currentTimeMillis();
            connectTime = connectEnd - connectStart;
            Log.i(debugTag, "connet ftp server time is:" + connectTime + "ms");
            
            // A slow connect counts as failure: for example 5200 ms returns false even though
            // login succeeded.
            if (connectTime >= 5 * 1000) {
            	Log.i(debugTag, "connet ftp server time is more than 5s so return false");
            	return false;
			}

        } catch (SocketException e) {  
            e.printStackTrace();  
            return false;  
        } catch (IOException e) {  
            e.printStackTrace();  
            return false;
        }
        return true; 		
	}
    
    public long downLoadFile(String fileName ){    
        if (ftpClient.isConnected() || initFTPSetting(mContext, FTPUrl, FTPPort, UserName, UserPassword)) {
        	cancel = false;
            try {
                   ftpClient.changeWorkingDirectory("/ftp/vnet/data"); 	//改变工作路径
                   FTPFile[]  files = ftpClient.listFiles();            //列出文件
               	   
                   // Only a file whose name matches exactly is read; if none matches the loop ends
                   // and the method returns 0.
                   for (FTPFile file : files) {
					if (file.getName().equals(fileName)) {
					    Log.i(debugTag, "file address:" + file);	
					    InputStream inputStream = ftpClient.retrieveFileStream("/ftp/vnet/data/"+fileName);
					    byte[]  bytesArray = new byte[1024];
					    int times = 0;
					    int numRead = 0;
					    long start = System.currentTimeMillis();
					    long updateDelta = 0;
					    
					    // Reads 1024-byte blocks; with connectTime 1200 the loop stops once more
					    // than 5000 - 1200 = 3800 ms have passed.
					    while (true) {
					    	// stop at end of stream or once the time budget left after connecting is used up
					    	if (inputStream == null || (numRead = inputStream.read(bytesArray)) == -1
					    			|| updateDelta > UPDATE_THRESHOLD - connectTime) {
							    if (inputStream != null) {
							    	inputStream.close();
								}
							    ftpClient.logout();
							    ftpClient.disconnect();
							    // Each read counts the bytes it returned: 614400 bytes over 2000 ms gives
							    // 614400/2000 = 307.
							    return updateDelta > 0 ? times/updateDelta : 0;
							}
					    	// Here times sums bytes read, unlike uploadFile where it counts
					    	// blocks.
					    	times += numRead;
					    	
					    	updateDelta = System.currentTimeMillis() - start;
							Log.i(debugTag, "downLoadFile===>>updateDelta:" + updateDelta);
							// A cancel also drops the shared instance, so the next getInstance
							// call builds a new client.
							if (cancel == true) {
						    	inputStream.close();
							    ftpClient.logout();
							    ftpClient.disconnect();
							    ftpUtilsInstance = null;
							    return -1;
							}
						}
						
					}  					
				}
               
            } catch(IOException e){  
            	ftpUtilsInstance = null;
                e.printStackTrace();  
                return 0;  
            }  
        }else {
        	return 0;
		} 
        return 0;
    }
     
    public long uploadFile(File filePath, String fileName){
    	Log.i(debugTag, "uploadFile function start ");
    	
        if (ftpClient.isConnected() || initFTPSetting(mContext, FTPUrl, FTPPort, UserName, UserPassword)) {
        	cancel = false;
			
	        try{  	  
	            ftpClient.changeWorkingDirectory("/ftp/vnet");  
	            ftpClient.setBufferSize(1024);  
	            ftpClient.setControlEncoding("UTF-8");  
	            // Passive mode and binary type are set before storeFileStream opens the data
	            // connection, so the bytes are sent unchanged.
	            ftpClient.enterLocalPassiveMode();  
	            ftpClient.setFileType(FTP.BINARY_FILE_TYPE); 

	            InputStream fileInputStream = new FileInputStream(filePath);
	            // A null stream skips the copy loop, and the method cleans up and returns 0.
	            OutputStream outputStream = ftpClient.storeFileStream(fileName);
	            
	            byte[]  bytesIn = new byte[1024]; 
	            int times = 0;  
	            long start = System.currentTimeMillis();
	            long updateDelta = 0;
	            
	            while (outputStream != null) {  
	            	
						int  numRead = fileInputStream.read(bytesIn);  
						if (numRead == -1 || updateDelta > 5000) {
							break;
						}
						
						// Cancel removes the partly stored file from the server before
						// disconnecting and returns -1.
						if (cancel == true) {
							fileInputStream.close();
					        outputStream.close();
					        ftpClient.deleteFile("/ftp/vnet/" + fileName);
					        ftpClient.logout();
					        ftpClient.disconnect();
							times = -1;
							return times;
						}
						
						outputStream.write(bytesIn, 0, numRead);
						times++;
						updateDelta = System.currentTimeMillis() - start;
						Log.i(debugTag, "uploadFile===>>updateDelta : " + updateDelta);
						Log.i(debugTag, "uploadFile===>>times : " + times);
	         } 
	          
	        	fileInputStream.close();
	        	if (outputStream != null) {
			        outputStream.close();
				}
		        // The uploaded test file is deleted from the server once timing ends.
		        ftpClient.deleteFile("/ftp/vnet/" + fileName);
		        ftpClient.logout();
		        ftpClient.disconnect();
				// times counts blocks, each taken as 1024 bytes: 500 blocks in 2500 ms gives
				// 500*1024/2500 = 204 bytes per ms.
				return updateDelta > 0 ? times*1024/updateDelta : 0;
	            	
	         } catch (IOException e){  
	        	 ftpUtilsInstance = null;
	                e.printStackTrace();  
	                return 0;  
	            }  
        }else {
			return 0;
		}
    }  
    
    /**
     * Only takes effect while a transfer loop is running, since each transfer clears the flag when
     * it starts.
     */
    public void cancelTestSpeed() {
    	Log.i(debugTag, "cancelTestSpeed");
    	cancel = true;
    }
}
