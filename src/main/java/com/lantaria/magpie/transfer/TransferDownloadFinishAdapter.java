/*
 * Backs a list of finished downloads. The Context constructor and refreshList copy
 * TransferData.finishDownloadFileList into a private Vector snapshot, and getCount and getView
 * read only that snapshot. getView renders one DownloadFileInfo into a recycled row: name, time
 * and formatted size, or, in edit mode, a pick indicator whose drawable level follows isPick. The
 * thumbnail and an overlay image go through the shared ImageLoader, with placeholders chosen by
 * file type. Entries added to or removed from the shared list appear only after refreshList
 * re-copies it and notifies the view.
 */
package com.lantaria.magpie.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.util.CheckInput;

import java.util.ArrayList;
import java.util.Vector;

public class TransferDownloadFinishAdapter extends BaseAdapter {

	private static final String TAG = "TransferDownloadfinish_a";

	private Context downloadfinishContext;
	/**
	 * Snapshot of the shared list that positions index into. It holds the same DownloadFileInfo
	 * references, so field changes on an entry show on the next bind without a refresh.
	 */
	private Vector<DownloadFileInfo> downloadFinishFileList = new Vector<DownloadFileInfo>();
	
	/**
	 * Prefix added to every log message so this class's lines can be found under TAG.
	 */
	private final static String TAG2 = "[TransferDownloadFinishAdapter] ";

	/**
	 * Leaves the context unset and the snapshot empty, so getCount returns 0 until putData runs.
	 */
	public TransferDownloadFinishAdapter() {
	}

	public TransferDownloadFinishAdapter(Context context) {
		super();
		this.downloadfinishContext = context;
		// Fills the snapshot at construction so the first getCount already reflects the shared
		// list.
		putData();
        Log.i(TAG, TAG2 + "TransferDownloadFinishAdapter,listsize: "+downloadFinishFileList.size());
	}

	@Override
	public int getCount() {
		return downloadFinishFileList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the DownloadFileInfo; callers that need the
		// entry must index the data themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Log.d(TAG, TAG2 + "position: " + position);
        // 没有可复用的视图时新建并绑定ViewHolder，否则直接复用
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so no layout params come from the list at inflate time.
			convertView = LayoutInflater.from(downloadfinishContext).inflate(
					R.layout.transfer_downloadfinish_listview_item, null);
			//ImageView
			holder.download_thumbnail = (ImageView) convertView.findViewById(R.id.downloadfinish_thumbnail);
            holder.download_thumbnail_shadow = (ImageView) convertView.findViewById(R.id.downloadfinish_thumbnail_shadow);
			//TextView
			holder.download_file_name = (TextView) convertView.findViewById(R.id.downloadfinish_file_name);
			holder.download_file_time = (TextView)convertView.findViewById(R.id.downloadfinish_file_time);
			//pick ImageView
			holder.downloaditem_ispick = (ImageView) convertView.findViewById(R.id.imv_deletefinish_item);
			
			holder.download_size = (TextView)convertView.findViewById(R.id.downloadfinish_package_size);
			
			// The tag lets later getView calls for this recycled view skip the findViewById
			// lookups.
			convertView.setTag(holder);//bind viewholder with view
		} else {
			holder = (ViewHolder) convertView.getTag();// get viewholder from view
		}
		
		// Position stays within 0..getCount()-1, which is the snapshot size, so this lookup
		// matches the list's row count.
		DownloadFileInfo downloadFileInfo = downloadFinishFileList.get(position);
		String filename = downloadFileInfo.getFileName().trim().toString();
		
		//set Text
		holder.download_file_name.setText(filename);
		holder.download_file_time.setText(downloadFileInfo.getDownloadTime());
		
		// Read here but used only at the end, to decide whether a thumbnail URI is loaded at all.
		boolean ispackage = downloadFileInfo.isPackage();
		
		//display the file size
        holder.download_size.setText(CheckInput.FormatDosageData(downloadFileInfo.getTotalSize()));
    		
		//set ispick ImageView
		if(TransferData.isDownloadEditMode) {
			// Edit mode swaps the size label for the pick icon. Both branches set both
			// visibilities because a recycled row may still carry the other mode's state.
			holder.downloaditem_ispick.setVisibility(View.VISIBLE);
			holder.download_size.setVisibility(View.GONE);//disable the size display
		} else {
			holder.downloaditem_ispick.setVisibility(View.GONE);
			holder.download_size.setVisibility(View.VISIBLE);
		}
		
		// The pick icon switches by drawable level: 1 when picked, 0 otherwise. The level is set
		// on every bind so a recycled row never keeps a stale pick.
		if(downloadFileInfo.isPick()) {
			holder.downloaditem_ispick.getDrawable().setLevel(1);
		} else {
			holder.downloaditem_ispick.getDrawable().setLevel(0);
			Log.i(TAG, TAG2 + "-------case editmode,not pick");
		}
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		int thumbnaildefaultResource;
        int shadowResource = R.drawable.transparent;
		// Picks the placeholder and overlay per file type. Type 2 gets the music placeholder,
		// types 1 and 5 get their own non-transparent overlays, and every other value, unknown
		// ones included, keeps the default placeholder with a transparent overlay. For example,
		// type 5 gives icon_ixiangjia plus watermark_voicephoto.
		switch(downloadFileInfo.getFileType()) {
		case 0:
			thumbnaildefaultResource=R.drawable.icon_ixiangjia;
			break;
		case 1:
			thumbnaildefaultResource=R.drawable.icon_ixiangjia;
            shadowResource = R.drawable.watermark_video;
			break;
		case 2:
			thumbnaildefaultResource=R.drawable.icon_music;
			break;
		case 3:
			thumbnaildefaultResource=R.drawable.icon_ixiangjia;
			break;
		case 4:
			thumbnaildefaultResource=R.drawable.icon_ixiangjia;
			break;  
		case 5:
			thumbnaildefaultResource=R.drawable.icon_ixiangjia;
            shadowResource = R.drawable.watermark_voicephoto;
			break;  
		default:
			thumbnaildefaultResource=R.drawable.icon_ixiangjia;
			break;	
		}
		
    	// 加载图片的配置  
		DisplayImageOptions options = new DisplayImageOptions.Builder()  
		        .showStubImage(thumbnaildefaultResource) // 设置图片下载期间显示的图片  
		        .showImageForEmptyUri(thumbnaildefaultResource) // 设置图片Uri为空或是错误的时候显示的图片  
		        .showImageOnFail(thumbnaildefaultResource) // 设置图片加载或解码过程中发生错误显示的图片   
		        .cacheInMemory() // 设置下载的图片是否缓存在内存中  
		        .displayer(new SimpleBitmapDisplayer()) // 设置图片显示方式 
		        .build();  // 创建配置过得DisplayImageOption对象
		// The overlay is always requested with a null URI below, so what it shows is the
		// showImageForEmptyUri image, that is, shadowResource.
		DisplayImageOptions shadowOptions = new DisplayImageOptions.Builder()  
        .showStubImage(shadowResource) // 设置图片下载期间显示的图片  
        .showImageForEmptyUri(shadowResource) // 设置图片Uri为空或是错误的时候显示的图片  
        .showImageOnFail(shadowResource) // 设置图片加载或解码过程中发生错误显示的图片   
        .cacheInMemory() // 设置下载的图片是否缓存在内存中  
        .displayer(new SimpleBitmapDisplayer()) // 设置图片显示方式 
        .build();
  		
		
		// Package entries skip image loading and show the placeholder and overlay instead.
		if(!ispackage) {
            // A null, failing or still-loading URI falls back to the type placeholder through the
            // options above.
            imageLoader.displayImage(downloadFileInfo.getThumbnailaddress(), holder.download_thumbnail, options);	
            imageLoader.displayImage(null, holder.download_thumbnail_shadow, shadowOptions);
		} else {
            // A null URI makes the loader show the empty-URI image, so package rows always show
            // the type placeholder.
            imageLoader.displayImage(null, holder.download_thumbnail, options);
            imageLoader.displayImage(null, holder.download_thumbnail_shadow, shadowOptions);
		}

		return convertView;
	}
	
	/**
	 * The order matters: the snapshot is re-copied first, then notifyDataSetChanged makes the list
	 * call getCount and getView against the new contents.
	 */
	public void refreshList() {
		Log.i(TAG, TAG2 + "refreshList,TransferData.mDownloadFileList.size="+TransferData.finishDownloadFileList.size());
		Log.i(TAG, TAG2 + "refreshList,before finishDownloadFileList.size="+downloadFinishFileList.size());

		putData();
		Log.i(TAG, TAG2 + "refreshList,after finishDownloadFileList.size="+downloadFinishFileList.size());
		this.notifyDataSetChanged();	
	}

	
	private void putData() {
		// Clearing first keeps repeated refreshes from appending duplicates. The source list is
		// copied element by element, so later changes to its membership do not reach the snapshot.
		downloadFinishFileList.clear();
		ArrayList<DownloadFileInfo> mArrayList = TransferData.finishDownloadFileList;
		for (DownloadFileInfo df : mArrayList){
			downloadFinishFileList.add(df);
		}
	}

	/**
	 * Caches the six child views of one row so each bind only sets data.
	 */
	class ViewHolder {
		private ImageView download_thumbnail;
		private ImageView download_thumbnail_shadow;
		private TextView download_file_name;
		private TextView download_file_time;
		private TextView download_size;
		private ImageView downloaditem_ispick;

	}

}
