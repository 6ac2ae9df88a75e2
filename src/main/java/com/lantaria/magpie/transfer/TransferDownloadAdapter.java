/*
 * Shows the download list rows. The constructor and refreshList copy
 * TransferData.mDownloadFileList into a private Vector, and getCount and getView read only that
 * copy. getView reuses rows through a ViewHolder and fills the name, speed, size and progress. For
 * packages it sums the member files' sizes from TransferData.mPackageDownloadFileMap.
 * TransferData.isDownloadEditMode switches a row between a pick mark and a status icon. Thumbnails
 * and type overlays load through Universal Image Loader.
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

public class TransferDownloadAdapter extends BaseAdapter{

	
	private static final String TAG = "TransferDownloadap_a";
	private static final String TAG2 = "[TransferDownloadAdapter] ";
	/**
	 * Snapshot refilled by putData; a change to the shared list is not seen until refreshList
	 * runs.
	 */
	private Vector<DownloadFileInfo> downloadFileList = new Vector<DownloadFileInfo>();
	private Context downloadContext;
	
	/**
	 * Leaves the context null and the list empty, so getCount returns 0 until refreshList fills
	 * it.
	 */
	public TransferDownloadAdapter(){
		
	}
	
	public TransferDownloadAdapter(Context context) {
		
		this.downloadContext = context;
		putData();
		Log.i(TAG, TAG2 + "TransferDownloadAdapter,listsize: " + downloadFileList.size());
	}
	@Override
	public int getCount() {
		return downloadFileList.size();
	}
	
	@Override
	public Object getItem(int pos) {
		// Returns the position as a boxed Integer, not the DownloadFileInfo at that position.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		ViewHolder holder;
		Log.d(TAG, TAG2 + "position: " + pos);
		// Child views are looked up once per inflated row and stored in the tag, and recycled rows
		// reuse them.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(downloadContext).inflate(
					R.layout.transfer_download_listview_item, null);
			holder.download_thumbnail = (ImageView) view
					.findViewById(R.id.download_thumbnail);
			holder.download_thumbnail_shadow = (ImageView) view
					.findViewById(R.id.download_thumbnail_shadow);
			holder.download_file_name = (TextView) view
					.findViewById(R.id.download_file_name);			
			holder.download_file_progress = (CircleProgress) view
					.findViewById(R.id.download_file_progress);
			holder.download_file_volume = (TextView) view
					.findViewById(R.id.download_file_volume);
			holder.download_file_speed = (TextView) view
					.findViewById(R.id.download_file_speed);	
			holder.download_file_numpercentage = (TextView) view
					.findViewById(R.id.download_file_numpercentage);
			holder.case_state = (TextView) view
					.findViewById(R.id.case_state_tv);
			holder.case_edit_ispick = (ImageView) view
					.findViewById(R.id.case_delete_isitempick_imv);
			holder.case_state_imv = (ImageView) view
					.findViewById(R.id.case_state_imv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		DownloadFileInfo downloadFileInfo = downloadFileList.get(pos);
		
		// Such rows are returned without binding, so they keep whatever a fresh inflate or the
		// recycled row last showed.
		if(downloadFileInfo.isSureDelete()){
			Log.i(TAG, TAG2 + " isSureDelete,return convertview");
			return view;
		}

		long cusize =0;
		long sumsize = 0;
		cusize = downloadFileInfo.getCurrentDownloadedSize(); 
		boolean ispackage = downloadFileInfo.isPackage();
		// Starts empty, so non-packages and unknown keys give sumsize 0. The map may hold a null
		// value, which is why the loop is guarded.
		ArrayList<DownloadFileInfo> packageFileList =new ArrayList<DownloadFileInfo>();
		if(ispackage){
			if(TransferData.mPackageDownloadFileMap.containsKey(downloadFileInfo.getuDownloadID())){
				Log.d(TAG, TAG2 + "containsKey,package="+downloadFileInfo.getFileName()+",key="+downloadFileInfo.getuDownloadID());
				packageFileList = TransferData.mPackageDownloadFileMap.get(downloadFileInfo.getuDownloadID());
			}else{
				Log.d(TAG, TAG2 + "don't have key,package="+downloadFileInfo.getFileName()+",key="+downloadFileInfo.getuDownloadID());
			}
		}
		if(packageFileList!=null){
			// Finished members count their full size and the rest count their current size. For
			// example, one finished 4 MB member plus 1 MB done of a running one gives 5 MB.
			for(DownloadFileInfo df:packageFileList){
				if(df.getmDownlaodStatusEnum().equals(TransferData.DownlaodStatusEnum.finish)){
					sumsize += df.getTotalSize();
				}else{
					sumsize +=df.getCurrentDownloadedSize();
				}
			}
		}
		long totalsize =downloadFileInfo.getTotalSize();
		int p_prgoress =0;
		// Multiplying before dividing keeps integer precision: 5,000,000 of 8,000,000 gives 62. A
		// zero total leaves 0 and avoids division by zero.
		if(totalsize!=0){
			p_prgoress = (int)(100*sumsize/totalsize);
		}
		Log.i(TAG, TAG2 + "cusize=" +cusize+",sumsize="+sumsize+",totalsize="+totalsize+",p_prgoress="+p_prgoress);
		Log.i(TAG, TAG2 + "filename :"
				+ downloadFileInfo.getFileName().toString());
		String filename = downloadFileInfo.getFileName().trim().toString();

		holder.download_file_name.setText(filename);
		
		int down_progrss = downloadFileInfo.getDownloadedPercent();
		Log.i(TAG, TAG2 + "percent: " +down_progrss);
		
		
		long speed = downloadFileInfo.getDownloadSpeed();
		// If the formatted text already ends in B, only "/S" is added; otherwise "B/S" is added,
		// so the label always ends in B/S.
		String sp = (String) CheckInput.FormatDosageData(speed);
		if(sp.endsWith("B")){
			sp = sp + "/S";
		}else{
			sp = sp + "B/S";
		}
		Log.i(TAG, TAG2 + "speed= " +speed+",after change sp="+sp);
		holder.download_file_speed.setText(sp);
		// Packages show completed/total file counts. Files get an empty string so a recycled row's
		// count is cleared.
		if(ispackage){
			holder.download_file_numpercentage.setText(Integer.toString(downloadFileInfo.getCurrentDownloadedNum())+"/"+Integer.toString(downloadFileInfo.getTotalnum())); 
		}else{
			holder.download_file_numpercentage.setText(""); 
		}
		
		// Package volume uses the summed member sizes; a single file uses its own downloaded size.
		if(ispackage){
			holder.download_file_volume.setText(CheckInput.FormatDosageData(sumsize) +"/"+CheckInput.FormatDosageData(totalsize));
		}else{
			holder.download_file_volume.setText(CheckInput.FormatDosageData(cusize) +"/"+CheckInput.FormatDosageData(totalsize));
		}
		
		if(ispackage){
			Log.i(TAG, TAG2 + "is package ");
			holder.download_file_progress.setMainProgress(p_prgoress);
		}else{
			Log.i(TAG, TAG2 + "is file, down_progrss="+down_progrss);
			holder.download_file_progress.setMainProgress(down_progrss);
		}
		
		// Edit mode sets the pick drawable to level 1 for picked rows and 0 for the rest, shows
		// the state text and hides the status icon and progress.
		if(TransferData.isDownloadEditMode){
			if(downloadFileInfo.isPick()){
				holder.case_edit_ispick.getDrawable().setLevel(1);
			}else{
				holder.case_edit_ispick.getDrawable().setLevel(0);
				Log.i(TAG, TAG2 + "-------case editmode,not pick");
			}
			holder.case_state.setVisibility(View.VISIBLE);
			holder.case_state_imv.setVisibility(View.INVISIBLE);
			holder.case_edit_ispick.setVisibility(View.VISIBLE);
			holder.download_file_progress.setVisibility(View.INVISIBLE);
			
		}else{
			// not in edit mode: hide the pick mark
			holder.case_state_imv.setVisibility(View.VISIBLE);
			
			holder.case_edit_ispick.setVisibility(View.INVISIBLE);
			holder.download_file_progress.setVisibility(View.VISIBLE);
			
			// Hidden on every bind and shown again only for running rows, so a recycled row cannot
			// carry visible speed or volume into another state.
			holder.download_file_speed.setVisibility(View.GONE);
			holder.download_file_volume.setVisibility(View.GONE);
			// Icon levels are 0 wait, 1 stop, 2 running, 3 fail and 4 finish. This switch has no
			// default.
			switch (downloadFileInfo.getmDownlaodStatusEnum()) {
				
				case wait:
					Log.i(TAG, TAG2 + "-------case wait");
					holder.case_state.setText(downloadContext.getString(R.string.transfer_download_case_wait));
					holder.case_state_imv.getDrawable().setLevel(0);
					
					break;
				case stop:
					Log.i(TAG, TAG2 + "-------case stop");
					holder.case_state.setText(downloadContext.getString(R.string.transfer_download_case_stop));
					holder.case_state_imv.getDrawable().setLevel(1);
					break;
				case finish:
					Log.i(TAG, TAG2 + "-------case finish");
					holder.case_state.setText(downloadContext.getString(R.string.transfer_download_case_finish));
					holder.case_state_imv.getDrawable().setLevel(4);
					break;
				case running:
					Log.i(TAG, TAG2 + "-------case running");
					holder.download_file_speed.setVisibility(View.VISIBLE);
					holder.download_file_volume.setVisibility(View.VISIBLE);
					holder.case_state.setText(downloadContext.getString(R.string.transfer_download_case_on));
					holder.case_state_imv.getDrawable().setLevel(2);
					break;
				case fail:
					Log.i(TAG, TAG2 + "-------case fail");
					holder.case_state.setText(downloadContext.getString(R.string.transfer_download_case_error));
					holder.case_state_imv.getDrawable().setLevel(3);
					break;
			}// end switch
		}
		
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		int ImageForEmptyUri=R.drawable.icon_ixiangjia;
		int shadeImageForEmilyUri =R.drawable.transparent;
		// Type 1 gets the video watermark overlay and type 5 the voice-photo overlay. Type 2 uses
		// the music icon, and every other type uses the default icon with a transparent overlay.
		switch (downloadFileInfo.getFileType()) {
		case 0:
			ImageForEmptyUri =R.drawable.icon_ixiangjia;
			shadeImageForEmilyUri = R.drawable.transparent;
			break;
		case 5:
			ImageForEmptyUri =R.drawable.icon_ixiangjia;
			shadeImageForEmilyUri = R.drawable.watermark_voicephoto;
			break;
		case 2:
			ImageForEmptyUri =R.drawable.icon_music;
			shadeImageForEmilyUri = R.drawable.transparent;
			break;
		case 3:
			ImageForEmptyUri =R.drawable.icon_ixiangjia;
			shadeImageForEmilyUri = R.drawable.transparent;
			break;
			
		case 1:
			ImageForEmptyUri =R.drawable.icon_ixiangjia;
			shadeImageForEmilyUri = R.drawable.watermark_video;
			break;
		case 4:
			ImageForEmptyUri =R.drawable.icon_ixiangjia;
			shadeImageForEmilyUri = R.drawable.transparent;
			break;
		default:
			ImageForEmptyUri =R.drawable.icon_ixiangjia;
			shadeImageForEmilyUri = R.drawable.transparent;
			break;
		}
		
		// The same drawable is used as stub, empty-URI image and failure image, with the bitmap
		// cached in memory. Both option sets are rebuilt on every getView call.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(ImageForEmptyUri)
				.showImageForEmptyUri(ImageForEmptyUri)
				.showImageOnFail(ImageForEmptyUri)
				.cacheInMemory()
				.displayer(new SimpleBitmapDisplayer()).build();
		DisplayImageOptions shadeOptions = new DisplayImageOptions.Builder()
				.showStubImage(shadeImageForEmilyUri)
				.showImageForEmptyUri(shadeImageForEmilyUri)
				.showImageOnFail(shadeImageForEmilyUri)
				.cacheInMemory()
				.displayer(new SimpleBitmapDisplayer()).build();
		
			Log.i("QQA", "downloadFileInfo.getThumbnailaddress()"+downloadFileInfo.getThumbnailaddress());
			// Packages get no thumbnail request and show the placeholder and overlay instead.
			if(!ispackage){
				imageLoader.displayImage(downloadFileInfo.getThumbnailaddress(), holder.download_thumbnail, options);
				// A null URI makes the loader show the empty-URI drawable, so the shadow view
				// always shows the chosen overlay.
				imageLoader.displayImage(null, holder.download_thumbnail_shadow, shadeOptions); 
			} else {
				imageLoader.displayImage(null, holder.download_thumbnail, options);
				imageLoader.displayImage(null, holder.download_thumbnail_shadow, shadeOptions);
			}

		return view;
	}

	/** ViewHolder **/
	class ViewHolder {
		private ImageView download_thumbnail;
		private ImageView download_thumbnail_shadow;
		private TextView download_file_name;
		private TextView download_file_speed;
		private CircleProgress download_file_progress;
		private TextView download_file_numpercentage;
		private TextView download_file_volume;
		private TextView case_state;
		private ImageView case_edit_ispick;
		private ImageView case_state_imv;
		
	}
	
	/**
	 * Call after TransferData.mDownloadFileList changes. It recopies the list and then notifies
	 * the list view so it rebinds from the new copy.
	 */
	public void refreshList(){
		Log.i(TAG, TAG2 + "refreshList,TransferData.mDownloadFileList.size="+TransferData.mDownloadFileList.size());
		Log.i(TAG, TAG2 + "refreshList,before downloadFileList.size="+downloadFileList.size());
		putData();
		Log.i(TAG, TAG2 + "refreshList,after downloadFileList.size="+downloadFileList.size());
		this.notifyDataSetChanged();
	}
	
	/**
	 * @Description: 取TransferData.mDownloadFileList到downloadFileList
	 */
	private void putData(){		
		// Cleared first, then every entry is appended in order, duplicates included.
		downloadFileList.clear();
		ArrayList<DownloadFileInfo> mArrayList = TransferData.mDownloadFileList;
		for (DownloadFileInfo df : mArrayList) {
		      downloadFileList.add(df);
		}
		
	}
	
}
