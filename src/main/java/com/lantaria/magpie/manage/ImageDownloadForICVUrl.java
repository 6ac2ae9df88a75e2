/*
 * Rewrites image URIs into share download URLs before Universal Image Loader fetches them over the
 * network. When ManageActivity holds a login session, a file ID is parsed from the URI and libICV
 * is asked for a share URL, which is then handed to the base downloader in place of the original
 * URI.
 */
package com.lantaria.magpie.manage;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.ManageActivity;

import java.io.IOException;
import java.io.InputStream;

public class ImageDownloadForICVUrl extends BaseImageDownloader {
	
	public ImageDownloadForICVUrl(Context context) {
		super(context);
	}
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra)
			throws IOException {
		
	    
	    String imageURL = null;
        
        // The session is a static field shared with ManageActivity; without one, imageURL stays
        // null and the original URI is fetched unchanged.
        if(null != ManageActivity.icv_login_session){
     
            int fileID = libICV.ParserFileIDFromDownloadURL( imageUri);
        
            Log.i("ImageDownloadForICVUrl", "GetShareDownloadURL[Id] :"+fileID);
            ResponseGetShareDownloadURL rGetShareDownloadURL = libICV.GetShareDownloadURL( ManageActivity.icv_login_session,  fileID,  50000, (byte)1);
            if(0 == rGetShareDownloadURL.errorCode.type){
                Log.i("ImageDownloadForICVUrl", "GetShareDownloadURL[Url] :"+rGetShareDownloadURL.shareDownloadURL);
                imageURL = rGetShareDownloadURL.shareDownloadURL;
            }else{
                // The returned URL is taken even when errorCode.type is nonzero, so only a null
                // URL leads to the fallback below.
                imageURL = rGetShareDownloadURL.shareDownloadURL;
                Log.i("ImageDownloadForICVUrl", "GetShareDownloadURL error Type:"+rGetShareDownloadURL.errorCode.type);
                Log.i("ImageDownloadForICVUrl", "GetShareDownloadURL error subcode :"+rGetShareDownloadURL.errorCode.subCode);
                Log.i("ImageDownloadForICVUrl", "GetShareDownloadURL :"+rGetShareDownloadURL.errorCode.Description);
            }
            
        }
	    
	    // Fall back to the original URI when no share download URL was obtained
	    if(imageURL == null){
	        return super.getStreamFromNetwork( imageUri,  extra);
	    }else{
	        return super.getStreamFromNetwork( imageURL,  extra);
	    }
	}

}
