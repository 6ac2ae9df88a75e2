/*
 * Backs an expandable list in which each group is a heading string and each child is a
 * ManageFileInfo wrapping a ShareContent. getChildView inflates a row, loads the thumbnail and a
 * per-type overlay through the image loader, and wires the row's listeners: a tap opens the file
 * or, in edit mode, toggles selection, and a long press reveals an action bar whose buttons delete
 * or download the item. Deletes run on a worker thread and report back through
 * manageAdapterHandler, which removes the row by its stored indices. The context must be a
 * ManageActivity, because its edit-mode flag, selection list, dialog and adapter are read and
 * changed directly.
 */
package com.lantaria.magpie.manage;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.transfer.DownloadFileInfo;
import com.lantaria.magpie.transfer.DownloadUtil;
import com.lantaria.magpie.transfer.TransferData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

public class ManageAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "ManageAdapter";
	/**
	 * Static, so the constructor's assignment replaces the lists seen by every instance; the
	 * delete handler removes entries from these lists by index.
	 */
	public static ArrayList<ArrayList<ManageFileInfo>> child = new ArrayList<ArrayList<ManageFileInfo>>();
	private ArrayList<String> group = new ArrayList<String>();
	Context context;
	LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both option sets are rebuilt on every getChildView call so that each row's placeholder
	 * matches its content type.
	 */
	private DisplayImageOptions options = null;
	private DisplayImageOptions shadeOptions = null;
	
	DownloadUtil downloadUtil = new DownloadUtil(); 
	
	private File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
	/**
	 * Save folder given to every download queued from this adapter; it ends in a slash so that
	 * file names can be appended.
	 */
	private String downloadDesFolderExternal = sdDir.toString()+ "/iSharing/Download/";
	
	/**
	 * Used by the delete worker thread to remove the local copy after the server accepts the
	 * delete.
	 */
	private HomeShareOpenFile homeShareOpenFile = new HomeShareOpenFile("ManageActivity");
	
	/**
	 * Message codes for manageAdapterHandler; a success message carries the group and child
	 * indices in arg1 and arg2.
	 */
	private final int DELETE_FILE_SUCCESS = 1;
	private final int DELETE_FILE_HAS_BEEN_DELETE = 2;
	
	private int datacount;
	/**
	 * Set when a delete request starts and cleared when the handler gets either result; while it
	 * is set, both download buttons refuse with a toast.
	 */
	private boolean isDeleting = false;
	
	public int getDatacount() {
		return datacount;
	}

	public void setDatacount(int datacount) {
		this.datacount = datacount;
	}

	/**
	 * Identifies a selected row by group index (key) and child index (value), and also carries its
	 * ShareContent.
	 */
	public static class GetChooseValue implements Comparator<GetChooseValue> {
		private int key, value;
		private ShareContent shareContent;

		public GetChooseValue(int key, int value, ShareContent shareContent) {
			this.key = key;
			this.value = value;
			this.shareContent = shareContent;
		}

		public ShareContent getShareContent() {
			return shareContent;
		}

		public void setShareContent(ShareContent shareContent) {
			this.shareContent = shareContent;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}

		/**
		 * Only key and value are compared, so a new instance built for the same position matches
		 * the stored one when the click handler calls remove().
		 */
		public boolean equals(Object obj) {
			GetChooseValue getV = (GetChooseValue) obj;
			if (getKey() == getV.getKey() && getValue() == getV.getValue()) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Orders by key, then by value, and negates the result, giving descending order; for
		 * example (1,2) against (0,5) gives ret 1, which is returned as -1, so (1,2) sorts first.
		 */
		@Override
		public int compare(GetChooseValue lhs, GetChooseValue rhs) {
			int ret = 0;
			if (lhs.key > rhs.key)
				ret = 1;
			else if (lhs.key < rhs.key)
				ret = -1;
			else if (lhs.value > rhs.value)
				ret = 1;
			else if (lhs.value < rhs.value)
				ret = -1;
			else
				ret = 0;
			return -ret;
		}
	}

	public ManageAdapter() {
	}
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that builds the
	 * adapter; messages posted by the delete thread run there.
	 */
	Handler manageAdapterHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {

                case DELETE_FILE_SUCCESS:
                	// The indices were captured when the row was built; remove(int) deletes by
                	// position, so later children in the group shift down by one.
                	int groupId = msg.arg1;
                	int childId = msg.arg2;
                	Log.i(TAG, "manageAdapterHandler groupId : "+groupId+"; childId : "+childId);
                	child.get(groupId).remove(childId);
                	((ManageActivity)context).manageFilelistAdapter.notifyDataSetChanged();
                	// Closes the loading dialog that the delete button opened, and clears the
                	// reference so that later checks see no dialog.
                	if(((ManageActivity) context).dialogNoButton != null){
            			((ManageActivity)context).dialogNoButton.dismiss();
            			((ManageActivity)context).dialogNoButton = null;
            		}
                	isDeleting = false;
                	Toast.makeText(context,context.getResources().getString(R.string.manage_delete_success),Toast.LENGTH_LONG).show();
                break;
                // Reached for any server error other than subCode 39; the list is left unchanged.
                case DELETE_FILE_HAS_BEEN_DELETE:
                	if(((ManageActivity) context).dialogNoButton != null){
            			((ManageActivity)context).dialogNoButton.dismiss();
            			((ManageActivity)context).dialogNoButton = null;
            		}
                	isDeleting = false;
                	Toast.makeText(context,context.getResources().getString(R.string.manage_delete_fail),Toast.LENGTH_LONG).show();
                break;
            }
        };
    };
	/**
	 * The lists are kept by reference, and child goes into the static field, so later changes a
	 * caller makes to its list show up in every instance.
	 */
	public ManageAdapter(Context mcontext, ArrayList<String> group,
			ArrayList<ArrayList<ManageFileInfo>> child) {
		Log.i(TAG, "=====>>>."+"ManageAdapter");
		this.context = mcontext;
		mInflater = LayoutInflater.from(context);
		this.group = group;
		this.child = child;
	}

	@Override
	public ManageFileInfo getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}
	//Get Child's ID
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		Log.i(TAG, "getChildId()===>>" + "groupPosition" + groupPosition+";childPosition"+childPosition);
		// Child IDs are simply positions; because hasStableIds returns false, the list does not
		// rely on them across data changes.
		return childPosition;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated on every call, so listeners and
		// action-bar visibility never carry over from a recycled row.
		convertView = mInflater.inflate(R.layout.manage_filelist_child_item,
				null);
		final LinearLayout longItemLayout_owner = (LinearLayout) convertView.findViewById(R.id.longItemLayout_owner);
		final LinearLayout longItemLayout_uploader = (LinearLayout) convertView.findViewById(R.id.longItemLayout_uploader);
		
		LinearLayout fileListItemLayout = (LinearLayout) convertView.findViewById(R.id.filelist_item_layout);
		TextView long_click_delete_owner = (TextView)convertView.findViewById(R.id.long_click_delete_owner);
		TextView long_click_download_owner = (TextView)convertView.findViewById(R.id.long_click_download_owner);
		TextView long_click_download_uploader = (TextView)convertView.findViewById(R.id.long_click_download_uploader);
		
		TextView fileName = (TextView) convertView.findViewById(R.id.filename);
		TextView fileSize = (TextView) convertView.findViewById(R.id.file_size);
		TextView fileCreator = (TextView) convertView
				.findViewById(R.id.file_creator);
		ImageView childimageview = (ImageView)convertView.findViewById(R.id.childimageview);
		ImageView childimageviewshade = (ImageView)convertView.findViewById(R.id.childimageviewshade);
		ImageView childCheckBox = (ImageView) convertView
				.findViewById(R.id.ischecked);
		// With no child data at all, the freshly inflated row is discarded and null is returned.
		if(child==null||child.size()==0){
			convertView = null;
			return convertView;
		}
		// Captured as final so that each listener below acts on this row's item.
		final ShareContent shareContent = child.get(groupPosition)
				.get(childPosition).getShareContent();
		String fileNameString = shareContent.name;
		String fileCreatorString = shareContent.creator;
		long fileSizeLong = shareContent.filesize;
		String thumbUrl = shareContent.thumbURL;
		String fileSizeString = getConetentSize(fileSizeLong);
		
		// set image
		int loadImage;
		int loadShade;
		// The content type picks the placeholder and the overlay: type 1 gets the video watermark,
		// type 2 the music icon, types 0, 3 and 4 a transparent overlay, and type 5 or any
		// unlisted value the voice-photo watermark.
		switch (shareContent.contentType) {
		case 0:
			loadImage = R.drawable.icon_ixiangjia;
			loadShade=R.drawable.transparent;
			break;
		case 1:
			loadImage = R.drawable.icon_ixiangjia;
			loadShade=R.drawable.watermark_video;
			break;
		case 2:
			loadImage = R.drawable.icon_music;
			loadShade=R.drawable.transparent;
			break;
		case 3:
			loadImage = R.drawable.icon_ixiangjia;
			loadShade=R.drawable.transparent;
			break;
		case 4:
			loadImage = R.drawable.icon_ixiangjia;
			loadShade=R.drawable.transparent;
			break;
		case 5:
			loadImage = R.drawable.icon_ixiangjia;
			loadShade=R.drawable.watermark_voicephoto;			
			break;
		default:
			loadImage =R.drawable.icon_ixiangjia;
			loadShade=R.drawable.watermark_voicephoto;
			break;
		}
		// The same drawable serves as stub, empty-URI and failure image, so the row shows an icon
		// before and without a thumbnail.
		options = new DisplayImageOptions.Builder()
			.showStubImage(loadImage)
			.showImageForEmptyUri(loadImage)
			.showImageOnFail(loadImage)
			.cacheInMemory()
			.displayer(new SimpleBitmapDisplayer())
			.build();
		shadeOptions = new DisplayImageOptions.Builder()
			.showStubImage(loadShade)
			.showImageForEmptyUri(loadShade)
			.showImageOnFail(loadShade)
			.cacheInMemory()
			.displayer(new SimpleBitmapDisplayer())
			.build();
		
		imageLoader.displayImage(thumbUrl, childimageview, options);
		// A null URI makes the loader show the empty-URI drawable, so the overlay comes only from
		// loadShade.
		imageLoader.displayImage(null, childimageviewshade, shadeOptions);
		
		Log.i(TAG, "getChildView===>>manage iseditmode:"+((ManageActivity) context).isEditMode);
		// The checkbox visibility is changed only when it differs from the activity's edit mode.
		if (((ManageActivity) context).isEditMode && childCheckBox.getVisibility() == View.INVISIBLE) {// 如果是编辑状态，显示CheckBox
			childCheckBox.setVisibility(View.VISIBLE);
		} else if (!((ManageActivity) context).isEditMode && childCheckBox.getVisibility() == View.VISIBLE) {
			childCheckBox.setVisibility(View.INVISIBLE);
		}

		if(fileNameString == null){
			Log.i(TAG, "contentName is null !!!");
			fileNameString = "NullName";
		}
		fileName.setText(fileNameString);
		fileSize.setText(fileSizeString);
		fileCreator.setText(fileCreatorString);
		Log.i(TAG, "getChildView===>>judge is selected : "+getChild(groupPosition, childPosition).getIsChecked());
		// The checked state is read from the model, so the selection survives the row rebuilds
		// that notifyDataSetChanged triggers.
		if (getChild(groupPosition, childPosition).getIsChecked()) {
			childCheckBox.setBackgroundResource(R.drawable.check_selected);
		} else
			childCheckBox.setBackgroundResource(R.drawable.check_not);
		
		
		// A user who is neither circle owner nor the item's uploader gets the download-only bar,
		// and anyone else gets the bar with delete; a second long press hides the bar again.
		// Returning true consumes the press, so the click listener does not also fire.
		fileListItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Log.i(TAG, "setOnLongClickListener start");
				Log.i(TAG, "setOnLongClickListener isOnwerFlag"+((ManageActivity)context).isCircleOnwerFlag);
				Log.i(TAG, "setOnLongClickListener checkIsFileUploader"+checkIsFileUploader(shareContent.account));
				if(!((ManageActivity)context).isCircleOnwerFlag&&!checkIsFileUploader(shareContent.account)){//neither owner nor uploader
					Log.i(TAG, "setOnLongClickListener===>> : show uploader layout");
					if(longItemLayout_uploader.getVisibility() == View.VISIBLE){
						longItemLayout_uploader.setVisibility(View.GONE);
					}else{
						longItemLayout_uploader.setVisibility(View.VISIBLE);
					}
				}else{//owner or uploader
					Log.i(TAG, "setOnLongClickListener : show owner layout");
					if (longItemLayout_owner.getVisibility() == View.VISIBLE) {
						Log.i(TAG, "setOnLongClickListener===>> VISIBLE : change to gone");
						longItemLayout_owner.setVisibility(View.GONE);
					}else{
						Log.i(TAG, "setOnLongClickListener===>> gone : change to VISIBLE");
						longItemLayout_owner.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}
		});
		
		fileListItemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "fileListItemLayout.setOnClickListener start");
				// Outside edit mode a tap opens the file; exceptions from opening are only
				// printed.
				if (!((ManageActivity) context).isEditMode) {// 如果不是编辑状态
					try {
						HomeShareOpenFile homeShareOpenFile = new HomeShareOpenFile("ManageActivity");
						homeShareOpenFile.OpenFile(context, shareContent);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// In edit mode a tap keeps two records in step: the flag on the ManageFileInfo
					// and a GetChooseValue in the activity's selection list. notifyDataSetChanged
					// then redraws the checkbox.
					if (child.get(groupPosition)
							.get(childPosition).getIsChecked()) {
						((ManageActivity) context).selectedFileItemList
								.remove(new GetChooseValue(groupPosition,
										childPosition, shareContent));
						child.get(groupPosition).get(childPosition)
								.setIsChecked(false);
					} else {
						((ManageActivity) context).selectedFileItemList
								.add(new GetChooseValue(groupPosition,
										childPosition, shareContent));
						child.get(groupPosition).get(childPosition)
								.setIsChecked(true);
					}
					((ManageActivity) context).manageFilelistAdapter.notifyDataSetChanged();					
				}
			}
		});
		
		// Shows a loading dialog and sends the delete request on a new thread; the result returns
		// through manageAdapterHandler.
		long_click_delete_owner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isDeleting = true;
				((ManageActivity)context).showLoadingProgress(R.string.manage_delete_loading_notice);
				Log.i(TAG, "long_click_delete_owner.setOnClickListener start!");
				new Thread() {
					public void run() {
						super.run();
						Looper.prepare();
						// Sends the session id from preferences (empty if none is saved), the
						// activity's searchShareCode and the item ID.
						ResponseErrorCode retCode = libMagpie
								.DeleteHomeShareContent(
										MgPreference.getFlag("sessionid", "", context),
										((ManageActivity) context).searchShareCode,
										shareContent.ID);
						// subCode 39 is handled like a successful delete
						if (retCode.errorCode.type != 0 &&
								retCode.errorCode.subCode != 39) {
							manageAdapterHandler.sendEmptyMessage(DELETE_FILE_HAS_BEEN_DELETE);
						} else {
							// On success, or on subCode 39, the local copy is removed and the
							// row's indices are posted so that the handler drops the row.
							homeShareOpenFile.deleteICVFile(shareContent.URL);
							Message deleteMessage = new Message();
							deleteMessage.arg1 = groupPosition;
							deleteMessage.arg2 = childPosition;
							deleteMessage.what = DELETE_FILE_SUCCESS;
							manageAdapterHandler.sendMessage(deleteMessage);
						}
					};
				}.start();
			}
		});
		
		// Queues this item as a one-element download list in the wait state at zero bytes, asks
		// ManageActivity to refresh, then starts the download service.
		long_click_download_owner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Refused while a delete is pending, so an item that is being removed is not
				// queued.
				if(isDeleting){
					Toast.makeText(context, context.getResources().getString(R.string.manage_deleting_no_download), Toast.LENGTH_LONG).show();
				}else{
					String time = downloadUtil.getCurrentMinute();
					ArrayList<DownloadFileInfo> mFileInfos = new ArrayList<DownloadFileInfo>();
					Log.i(TAG, "long_click_download_owner.setOnClickListener===>> start!");
					DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
					downloadFileInfo.setFileID(shareContent.ID);
					downloadFileInfo.setCurrentDownloadedSize(0L);
					downloadFileInfo.setDownloadedPercent(0);
					downloadFileInfo.setFileName(shareContent.name);
					downloadFileInfo.setDownlaodStatusEnum(TransferData.DownlaodStatusEnum.wait);
					downloadFileInfo.setTotalSize(shareContent.filesize);
					downloadFileInfo.setDownloadPath(shareContent.URL);
					downloadFileInfo.setSavePath(downloadDesFolderExternal);
					downloadFileInfo.setPackage(false);
					downloadFileInfo.setFileType(shareContent.contentType);
					downloadFileInfo.setDownloadSession(ManageActivity.icv_login_session);
					// The download ID appends downloadUtil.getCurrentMinute() to the item ID, so
					// repeat downloads of one file can differ by the time part.
					downloadFileInfo.setuDownloadID(shareContent.ID+time);
					downloadFileInfo.setThumbnailaddress(shareContent.thumbURL);
					mFileInfos.add(downloadFileInfo);
					downloadUtil.setDownloadData(mFileInfos);
					TransferData.isDownloadEditMode = false;
					TransferData.isDownloadEditMode = false;
					Log.i(TAG, "startActivity.TransferActivity");
					if (ManageActivity.manageActivityHandle != null) {
						ManageActivity.manageActivityHandle.sendEmptyMessage(ManageActivity.REFRESH_FOR_CHANGEMODE);
					}
					downloadUtil.startDownloadServices(context, String.valueOf(TransferData.DOWNLOAD_THREAD_FLAG));					
				}
			}
		});
		
		// Performs the same download steps as the owner bar's button, for users who may only
		// download.
		long_click_download_uploader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isDeleting){
					Toast.makeText(context, context.getResources().getString(R.string.manage_deleting_no_download), Toast.LENGTH_LONG).show();
				}else{
					String time = downloadUtil.getCurrentMinute();
					ArrayList<DownloadFileInfo> mFileInfos = new ArrayList<DownloadFileInfo>();
					Log.i(TAG, "long_click_download_owner.setOnClickListener===>> start!");
					DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
					downloadFileInfo.setFileID(shareContent.ID);
					downloadFileInfo.setCurrentDownloadedSize(0L);
					downloadFileInfo.setDownloadedPercent(0);
					downloadFileInfo.setFileName(shareContent.name);
					downloadFileInfo.setDownlaodStatusEnum(TransferData.DownlaodStatusEnum.wait);
					downloadFileInfo.setTotalSize(shareContent.filesize);
					downloadFileInfo.setDownloadPath(shareContent.URL);
					downloadFileInfo.setSavePath(downloadDesFolderExternal);
					downloadFileInfo.setPackage(false);
					downloadFileInfo.setFileType(shareContent.contentType);
					downloadFileInfo.setuDownloadID(shareContent.ID+time);
					downloadFileInfo.setDownloadSession(ManageActivity.icv_login_session);
					downloadFileInfo.setThumbnailaddress(shareContent.thumbURL);
					mFileInfos.add(downloadFileInfo);
					downloadUtil.setDownloadData(mFileInfos);
					TransferData.isDownloadEditMode = false;
					TransferData.isDownloadEditMode = false;
					if (ManageActivity.manageActivityHandle != null) {
						ManageActivity.manageActivityHandle.sendEmptyMessage(ManageActivity.REFRESH_FOR_CHANGEMODE);
					}
					Log.i(TAG, "startActivity.TransferActivity");
					downloadUtil.startDownloadServices(context, String.valueOf(TransferData.DOWNLOAD_THREAD_FLAG));					
				}
			}
		});
		
		return convertView;
	}

	/**
	 * 获取孩子数
	 * 
	 * @param groupPosition
	 *            组在列表中的位置，第一组则position=0，第六组则position=5
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// While the outer list is empty, every group reports zero children instead of indexing
		// into it.
		return child.size() == 0 ? 0 : child.get(groupPosition).size();
	}

	/**
	 * 获得某个父项的数据
	 * 
	 * @param groupPosition组在列表中的位置，第一组则position=0，第六组则position=5
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	/**
	 * 获得父项的数量
	 */
	@Override
	public int getGroupCount() {
		return group.size();
	}
	
	//Get each group's ID
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {// 显示项目组
		Log.i(TAG, "--------->getGroupView:" + groupPosition + "---"
				+ isExpanded);
		// Unlike child rows, group rows reuse convertView when one is passed in.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.manage_filelist_group_item, null);
		}
		// 显示某项的提示信息(比如显示当前组的提示信息)
		TextView mTextView = (TextView) convertView
				.findViewById(R.id.group_name);
		mTextView.setText(getGroup(groupPosition).toString());
		return convertView;
	}
	
	// Indicates whether the child and group IDs are stable across changes to the underlying data.
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	// Whether the child at the specified position is selectable.
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }   
    
    /**
     * Steps by 1024, each threshold overriding the one before: 500 gives "500B", 1536 gives "1KB",
     * and 3,145,728 gives sizeint 3072 and then "3.00MB". GB is shown once the MB count reaches
     * 1024, computed as KB/1024/1024. String.format uses the default locale, so the decimal
     * separator can differ.
     */
    private String getConetentSize(long sum){
    	long sizeint = sum / 1024;
		long sizeint1 = sum / 1024 / 1024;
		String fileSize = sum + "B";
		if (sum >= 1024) {
			fileSize = String.valueOf(sizeint) + "KB";
		}
		if (sizeint >= 1024) {
			float sizefloat = (float) sizeint / 1024;
			fileSize = String.format("%1.2f", sizefloat) + "MB";
		}
		if (sizeint1 >= 1024) {
			float sizefloat1 = (float) sizeint / 1024 / 1024;
			fileSize = String.format("%1.2f", sizefloat1) + "GB";
		}
		return fileSize;
    }
    
    /**
     * Compares the item's account with the saved username, whose default when none is saved is the
     * empty string.
     */
    private boolean checkIsFileUploader(String uploadPhone){
    	String userName = MgPreference.getFlag("username", "", context);
    	Log.i(TAG, "checkIsFileUploader uploadPhone : "+uploadPhone);
    	Log.i(TAG, "=====>>>checkIsFileUploader() : "+"userName : "+userName);
    	if(uploadPhone.equals(userName))
    	{
    		return true;
    	}else{
    		return false;
    	}
    }

}
