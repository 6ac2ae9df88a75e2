/*
 * Backs an expandable file list in the sub-menu management screen. Each child row shows one shared
 * item's thumbnail, type overlay, name, readable size and selection box, while group rows draw as
 * empty frames. Row data lives in the static child list, which the constructor replaces and the
 * delete path shrinks by index. A tap opens the file, or in the activity's edit mode toggles the
 * row's checked flag and its entry in the activity's selected list. A long-press reveals an action
 * panel: delete calls the server on a worker thread and reports back through manageAdapterHandler,
 * and download queues one entry with DownloadUtil and starts the download service, but only while
 * no delete is pending.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lantaria.magpie.ManagerSubMenuActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.lantaria.magpie.transfer.DownloadFileInfo;
import com.lantaria.magpie.transfer.DownloadUtil;
import com.lantaria.magpie.transfer.TransferData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * The Context must be a ManagerSubMenuActivity. Rows and the handler cast it to read isEditMode,
 * isCircleOnwerFlag, searchShareCode, selectedFileItemList, manageFilelistAdapter and
 * dialogNoButton, so any other Context type throws ClassCastException when a row is built.
 */
public class ManageSubMenuAdapter extends BaseExpandableListAdapter {

	LayoutInflater mInflater;

	private static final String TAG = "ManageAdapter";

	/**
	 * Group labels; getGroupView draws nothing from them, so on screen only their count matters.
	 */
	private ArrayList<String> group = new ArrayList<String>();

	/**
	 * Static, so every adapter instance and the delete handler share one list of rows per group;
	 * constructing a new adapter replaces it for all of them.
	 */
	public static ArrayList<ArrayList<ManageFileInfo>> child = new ArrayList<ArrayList<ManageFileInfo>>();

	Context context;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Both option sets are rebuilt on every getChildView call from that row's content type, so
	 * they hold whatever row was bound last.
	 */
	private DisplayImageOptions options = null;
	private DisplayImageOptions shadeOptions = null;

	DownloadUtil downloadUtil = new DownloadUtil();

	private int datacount;

	/**
	 * Resolved once when the adapter is created, so the download save path below is fixed for the
	 * adapter's lifetime.
	 */
	private File sdDir = Environment.getExternalStorageDirectory();// get the SD card root directory

	/**
	 * Every queued download from this adapter gets this same folder as its save path.
	 */
	private String downloadDesFolderExternal = sdDir.toString() + "/iSharing/Download/";

	/**
	 * Used by the delete worker to remove the local copy; opening a file builds its own instance
	 * instead.
	 */
	private HomeShareOpenFile homeShareOpenFile = new HomeShareOpenFile("ManagerSubMenuActivity");

	/**
	 * Message codes for manageAdapterHandler. The second is sent for every server reply not
	 * counted as success, and the handler then shows the failure toast. The isDeleting flag below
	 * is set when a delete starts and cleared by either handler branch; while it is true, both
	 * download actions only show a toast.
	 */
	private final int DELETE_FILE_SUCCESS = 1;

	private final int DELETE_FILE_HAS_BEEN_DELETE = 2;

	// flag to mask delete status
	private boolean isDeleting = false;

	public int getDatacount() {
		return datacount;
	}

	public void setDatacount(int datacount) {
		this.datacount = datacount;
	}

	public ManageSubMenuAdapter() {
		super();
	}

	/**
	 * Stores the caller's list references, not copies, so later changes the caller makes to them
	 * appear after notifyDataSetChanged.
	 */
	public ManageSubMenuAdapter(Context mcontext, ArrayList<String> lineList, ArrayList<ArrayList<ManageFileInfo>> child) {

		Log.i(TAG, "=====>>>.ManageAdapter");

		this.context = mcontext;
		mInflater = LayoutInflater.from(context);
		this.group = lineList;
		ManageSubMenuAdapter.child = child;

	}

	public ManageFileInfo getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);

	}

	/**
	 * Child ids are just positions within the group and shift when a row is removed, consistent
	 * with hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		Log.i(TAG, "getChildId()===>>groupPosition" + groupPosition + ";childPosition" + childPosition);
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View view = null;
		// a new view is inflated for every child; convertView is not reused
		view = mInflater.inflate(R.layout.manage_filelist_child_item, null);

		final LinearLayout longItemLayout_owner = (LinearLayout)view.findViewById(R.id.longItemLayout_owner);
		final LinearLayout longItemLayout_uploader = (LinearLayout)view.findViewById(R.id.longItemLayout_uploader);
		final LinearLayout fileListItemLayout = (LinearLayout) view.findViewById(R.id.filelist_item_layout);

		final TextView long_click_delete_owner = (TextView) view.findViewById(R.id.long_click_delete_owner);
		final TextView long_click_download_owner = (TextView) view.findViewById(R.id.long_click_download_owner);
		final TextView long_click_download_uploader = (TextView) view.findViewById(R.id.long_click_download_uploader);

		final TextView fileName = (TextView) view.findViewById(R.id.filename);
		final TextView fileSize = (TextView) view.findViewById(R.id.file_size);
		final TextView fileCreator = (TextView) view.findViewById(R.id.file_creator);
		final TextView divider = (TextView) view.findViewById(R.id.file_divide);
		fileCreator.setVisibility(View.INVISIBLE);
		divider.setVisibility(View.INVISIBLE);

		final ImageView childimageview = (ImageView) view.findViewById(R.id.childimageview);

		final ImageView childimageviewshade = (ImageView) view.findViewById(R.id.childimageviewshade);

		final ImageView childCheckBox = (ImageView) view.findViewById(R.id.ischecked);

		// A null or empty child list yields null instead of a row; this check runs after
		// inflation, so that inflated view is discarded.
		if (child == null || child.size() == 0) {
			view = null;
			return view;
		}

		final ShareContent shareContent = child.get(groupPosition).get(childPosition).getShareContent();

		final String thumbUrl = shareContent.thumbURL;

		// Picks a placeholder icon and an overlay per content type. Type 1 gets the video
		// watermark, type 2 the music icon, type 5 and any unlisted type the voicephoto watermark,
		// and types 0, 3 and 4 a plain icon with a transparent overlay.
		int defaultContentImage;
		int defaultMarkImage;
		switch(shareContent.contentType){
		case 0:

			defaultContentImage = R.drawable.icon_ixiangjia;
			defaultMarkImage = R.drawable.transparent;

			break;
		case 1:

			defaultContentImage = R.drawable.icon_ixiangjia;
			defaultMarkImage = R.drawable.watermark_video;

			break;
		case 2:

			defaultContentImage = R.drawable.icon_music;
			defaultMarkImage = R.drawable.transparent;

			break;
		case 3:

			defaultContentImage = R.drawable.icon_ixiangjia;
			defaultMarkImage = R.drawable.transparent;

			break;
		case 4:

			defaultContentImage = R.drawable.icon_ixiangjia;
			defaultMarkImage = R.drawable.transparent;

			break;
		case 5:

			defaultContentImage = R.drawable.icon_ixiangjia;
			defaultMarkImage = R.drawable.watermark_voicephoto;

			break;
		default:

			defaultContentImage = R.drawable.icon_ixiangjia;
			defaultMarkImage = R.drawable.watermark_voicephoto;

			break;
		}

		// The placeholder serves as stub, empty-URI and failure image, so a missing or failed
		// thumbnail still shows the type icon; loaded bitmaps are kept in the memory cache.
		options = new DisplayImageOptions.Builder()
		.showStubImage(defaultContentImage)
		.showImageForEmptyUri(defaultContentImage)
		.showImageOnFail(defaultContentImage)
		.cacheInMemory()
		.displayer(new SimpleBitmapDisplayer())
		.build();

		shadeOptions = new DisplayImageOptions.Builder()
		.showStubImage(defaultMarkImage)
		.showImageForEmptyUri(defaultMarkImage)
		.showImageOnFail(defaultMarkImage)
		.cacheInMemory()
		.displayer(new SimpleBitmapDisplayer())
		.build();

		imageLoader.displayImage(thumbUrl, childimageview, options);

		// A null URI takes the empty-URI path, so the overlay view simply shows defaultMarkImage
		// and nothing is fetched for it.
		imageLoader.displayImage(null, childimageviewshade, shadeOptions);


		// use manageActivity select edit mode,to let manager manager the file select;show view is check or not check
		Log.i(TAG, "getChildView===>>manage iseditmode:"+((ManagerSubMenuActivity) context).isEditMode);

		// The checkbox is flipped only when its visibility disagrees with the activity's edit
		// mode, so a freshly inflated row that already matches is left alone.
		if (((ManagerSubMenuActivity) context).isEditMode && childCheckBox.getVisibility() == View.INVISIBLE) {
			childCheckBox.setVisibility(View.VISIBLE);
		} else if (!((ManagerSubMenuActivity) context).isEditMode && childCheckBox.getVisibility() == View.VISIBLE) {
			childCheckBox.setVisibility(View.INVISIBLE);
		}

		// Size text comes from getConetentSize, and a null name is replaced by a placeholder label
		// before display.
		String contentName = shareContent.name;
		long contentSize = shareContent.filesize;
		String contentSizeString = getConetentSize(contentSize);
		String contentCreator = shareContent.creator;

		if (contentName == null) {
			Log.i(TAG, "contentName is null !!!");
			contentName = "NullName";
		}

		fileName.setText(contentName);
		fileSize.setText(contentSizeString);
		fileCreator.setText(contentCreator);

		Log.i(TAG, "getChildView===>>judge is selected : " + getChild(groupPosition, childPosition).getIsChecked());
		// The check image follows the ManageFileInfo flag rather than view state, so the selection
		// survives the row being re-inflated on the next refresh.
		if (getChild(groupPosition, childPosition).getIsChecked()) {
			childCheckBox.setBackgroundResource(R.drawable.check_selected);
		} else {
			childCheckBox.setBackgroundResource(R.drawable.check_not);
		}

		// Long-press toggles one of two action panels. The owner panel (delete and download)
		// appears when the activity marks the user as circle owner or the row's account matches
		// the stored username; otherwise the uploader panel, whose wired action is download.
		// Returning true consumes the press so the click listener does not also fire.
		fileListItemLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				Log.i(TAG, "setOnLongClickListener start");
				Log.i(TAG, "setOnLongClickListener isOnwerFlag" + ((ManagerSubMenuActivity)context).isCircleOnwerFlag);
				Log.i(TAG, "setOnLongClickListener checkIsFileUploader" + checkIsFileUploader(shareContent.account));

				if(((ManagerSubMenuActivity)context).isCircleOnwerFlag || checkIsFileUploader(shareContent.account)){
					Log.i(TAG,"setOnLongClickListener : show owner layout");
					if (longItemLayout_owner.getVisibility() == View.VISIBLE) {
						Log.i(TAG,"setOnLongClickListener===>> VISIBLE : change to gone");
						longItemLayout_owner.setVisibility(View.GONE);
					} else {
						Log.i(TAG,"setOnLongClickListener===>> gone : change to VISIBLE");
						longItemLayout_owner.setVisibility(View.VISIBLE);
					}

				}else{

					Log.i(TAG,"setOnLongClickListener===>> : show uploader layout");
					if (longItemLayout_uploader.getVisibility() == View.VISIBLE) {
						longItemLayout_uploader.setVisibility(View.GONE);
					} else {
						longItemLayout_uploader.setVisibility(View.VISIBLE);
					}
				}

				return true;
			}
		});

		// Outside edit mode a tap opens the file, and any IllegalArgument, IllegalState or IO
		// exception from HomeShareOpenFile is printed rather than propagated.
		fileListItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i(TAG, "fileListItemLayout.setOnClickListener start");

				// outside edit mode open the file, in edit mode toggle its selection
				if (!((ManagerSubMenuActivity) context).isEditMode) {
					try {

						HomeShareOpenFile homeShareOpenFile = new HomeShareOpenFile("ManagerSubMenuActivity");
						homeShareOpenFile.OpenFile(context, shareContent);

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					// judge checked or not to get the value
					if (child.get(groupPosition).get(childPosition).getIsChecked()) {

						((ManagerSubMenuActivity) context).selectedFileItemList
						.remove(new GetChooseValueAtSubMenu(groupPosition, childPosition,shareContent));

						// The remove call above finds the earlier entry through
						// GetChooseValueAtSubMenu.equals, which matches group and child positions
						// only, so a fresh instance works; the flag is then cleared so the redraw
						// shows the row unchecked.
						child.get(groupPosition).get(childPosition).setIsChecked(false);

					} else {

						((ManagerSubMenuActivity) context).selectedFileItemList
						.add(new GetChooseValueAtSubMenu(groupPosition, childPosition,shareContent));

						// The selection list and the row flag change together, then the activity's
						// list adapter is notified so the check image is redrawn from the flag.
						child.get(groupPosition).get(childPosition).setIsChecked(true);

					}
					((ManagerSubMenuActivity) context).manageFilelistAdapter.notifyDataSetChanged();
				}

			}
		});

		/*OwenerClick******************************************/
		long_click_delete_owner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set on the UI thread before the worker starts, so download taps on any row are
				// refused until the handler clears it after either outcome.
				isDeleting = true;

				((ManagerSubMenuActivity) context).showLoadingProgress(R.string.manage_delete_loading_notice);

				Log.i(TAG, "long_click_delete_owner.setOnClickListener start!");

				//1. delete from server
				//2. delete local file
				//3. if 1,2 is successful ,then delete UI file
				new Thread(){

					@Override
					public void run() {
						super.run();
						// Gives this worker thread a Looper; results go back through
						// manageAdapterHandler rather than being handled here.
						Looper.prepare();

						// The server delete needs the stored session id, the activity's share code
						// and the content's ID.
						String sessionId = MgPreference.getFlag("sessionid", "", context);

						ResponseErrorCode responseErrorCode = libMagpie.DeleteHomeShareContent(sessionId, ((ManagerSubMenuActivity) context).searchShareCode,shareContent.ID);


						// A reply with error type 0, or with sub code 39, counts as deleted: the
						// local file at shareContent.URL is removed, and the row's group and child
						// positions travel to the handler in arg1 and arg2.
						if(responseErrorCode.errorCode.type == 0
								|| responseErrorCode.errorCode.subCode == 39){ // sub code 39 is handled as a successful delete too

							homeShareOpenFile.deleteICVFile(shareContent.URL);

							Message deleteMessage = new Message();
							deleteMessage.arg1 = groupPosition;
							deleteMessage.arg2 = childPosition;
							deleteMessage.what = DELETE_FILE_SUCCESS;

							manageAdapterHandler.sendMessage(deleteMessage);

						}else{

							// Any other reply sends the bare failure code, so the row stays and
							// only the dialog and flag are reset.
							manageAdapterHandler.sendEmptyMessage(DELETE_FILE_HAS_BEEN_DELETE);
						}

					}

				}.start();

			}
		});

		/*owener download******************************************/
		long_click_download_owner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While a delete is in flight, every row refuses downloads with a toast, because
				// isDeleting belongs to the adapter, not to the row.
				if(isDeleting){
					Toast.makeText(context, context.getResources().getString(R.string.manage_deleting_no_download), Toast.LENGTH_LONG).show();

				}else{

					String currentTimeMinute = downloadUtil.getCurrentMinute();
					// information to be downloaded
					ArrayList<DownloadFileInfo> mFileInfos = new ArrayList<DownloadFileInfo>();

					Log.i(TAG, "long_click_download_owner.setOnClickListener===>> start!");
					// build the download entry
					DownloadFileInfo downloadFileInfo = new DownloadFileInfo();

					// Builds a single queued entry: status wait, zero bytes and zero percent done,
					// total size from the content, source URL, the fixed download folder as save
					// path, not a package, and the static login session of ManagerSubMenuActivity.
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
					downloadFileInfo.setDownloadSession(ManagerSubMenuActivity.icv_login_session);
					// The download id appends the current minute value from downloadUtil to the
					// content ID, so repeated downloads of one file in different minutes get
					// different ids.
					downloadFileInfo.setuDownloadID(shareContent.ID + currentTimeMinute);
					downloadFileInfo.setThumbnailaddress(shareContent.thumbURL);

					mFileInfos.add(downloadFileInfo);

					// The entry list is handed to downloadUtil first, and the service is started
					// last, after the activity is told to refresh its mode.
					downloadUtil.setDownloadData(mFileInfos);
					TransferData.isDownloadEditMode = false;
					TransferData.isDownloadEditMode = false;

					// notify the manage activity
					if(ManagerSubMenuActivity.manageActivityHandle != null){
						// Sent only when the activity has published its static handler; otherwise
						// the refresh is skipped.
						ManagerSubMenuActivity.manageActivityHandle.sendEmptyMessage(ManagerSubMenuActivity.REFRESH_FOR_CHANCEMODE);
					}

					downloadUtil.startDownloadServices(context, String.valueOf(TransferData.DOWNLOAD_THREAD_FLAG));

				}
			}
		});

		// Builds and queues the same download entry as the owner action, for users who are neither
		// circle owner nor uploader.
		long_click_download_uploader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				if(isDeleting){
					Toast.makeText(context, context.getResources().getString(R.string.manage_deleting_no_download), Toast.LENGTH_LONG).show();

				}else{

					String currentTimeMinute = downloadUtil.getCurrentMinute();
					// information to be downloaded
					ArrayList<DownloadFileInfo> mFileInfos = new ArrayList<DownloadFileInfo>();

					Log.i(TAG, "long_click_download_owner.setOnClickListener===>> start!");
					// build the download entry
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
					downloadFileInfo.setuDownloadID(shareContent.ID + currentTimeMinute);
					downloadFileInfo.setDownloadSession(ManagerSubMenuActivity.icv_login_session);
					downloadFileInfo.setThumbnailaddress(shareContent.thumbURL);

					mFileInfos.add(downloadFileInfo);

					downloadUtil.setDownloadData(mFileInfos);
					TransferData.isDownloadEditMode = false;
					TransferData.isDownloadEditMode = false;

					// notify the manage activity
					if(ManagerSubMenuActivity.manageActivityHandle != null){
						ManagerSubMenuActivity.manageActivityHandle.sendEmptyMessage(ManagerSubMenuActivity.REFRESH_FOR_CHANCEMODE);
					}

					Log.i(TAG, "startActivity.TransferActivity");

					downloadUtil.startDownloadServices(context, String.valueOf(TransferData.DOWNLOAD_THREAD_FLAG));


				}

			}
		});

		return view;
	}

	/**
	 * With an empty child list every group reports zero rows, so groups can exist before any row
	 * data arrives; otherwise the group index must fall within child.
	 */
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		if (child.size() == 0) {
			size = 0;

		} else {
			size = child.get(groupPosition).size();
		}
		return size;
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public int getGroupCount() {
		return group.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Group headers are blank FrameLayouts, so the list shows only children; a new one is made on
	 * each call and convertView is ignored.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		FrameLayout ll = new FrameLayout(context);

		return ll;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * format a byte count as a readable size
	 * 
	 * @param sum size in bytes
	 */
	private String getConetentSize(long sum) {

		// Integer division truncates: 1536 bytes gives KbytesSum 1 and prints "1KB". Each later
		// test overwrites the text, so the largest unit reached wins.
		long KbytesSum = sum / 1024L;
		long MBytesSum = sum / 1048576L;

		String sumString = sum + "B";
		if (sum >= 1024L) {
			sumString = String.valueOf(KbytesSum) + "KB";
		}

		// MB is computed from whole kilobytes: 5242880 bytes gives KbytesSum 5120, and 5120 /
		// 1024F = 5.00, printed as "5.00MB" in the default locale.
		if (KbytesSum >= 1024L) {
			float sumKString = KbytesSum / 1024F;
			sumString = String.format("%1.2f", sumKString) + "MB";
		}

		// GB also starts from whole kilobytes: 3221225472 bytes gives MBytesSum 3072, so 3145728 /
		// 1048576F = 3.00 and the text is "3.00GB".
		if (MBytesSum >= 1024L) {
			float sumMString = KbytesSum / 1048576F;
			sumString = String.format("%1.2f", sumMString) + "GB";
		}

		return sumString;
	}

	/**
	 * check whether the current user uploaded the file
	 * 
	 * @return
	 */
	private boolean checkIsFileUploader(String uploadPhone) {

		// Compares the content's account with the stored username; equals is called on the
		// account, so it must not be null.
		String userName = MgPreference.getFlag("username", "", context);
		Log.i(TAG, "checkIsFileUploader uploadPhone : " + uploadPhone);
		Log.i(TAG, "=====>>>checkIsFileUploader() : userName : " + userName);
		return (uploadPhone.equals(userName)) ? true : false;

	}

	/**
	 * Records a selected row by group position (key), child position (value) and its content, as
	 * kept in the activity's selectedFileItemList.
	 */
	public static class GetChooseValueAtSubMenu implements Comparator<GetChooseValueAtSubMenu> {

		private int key;
		private int value;
		private ShareContent shareContent;

		public GetChooseValueAtSubMenu(int key, int value,ShareContent shareContent) {
			super();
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

		@Override
		public boolean equals(Object o) {
			// Two entries are equal when both group and child positions match, whatever their
			// content; the cast expects the other object to be of this type.
			GetChooseValueAtSubMenu getV = (GetChooseValueAtSubMenu) o;

			return this.getKey() == getV.getKey() && this.getValue() == getV.getValue();

		}

		/**
		 * Orders by group, then child, both descending because the result is negated: comparing
		 * (0,1) with (0,2) sets flag to -1 and returns 1, so (0,2) sorts first.
		 */
		@Override
		public int compare(GetChooseValueAtSubMenu obj1, GetChooseValueAtSubMenu obj2) {

			int flag;

			if (obj1.key > obj2.key) {
				flag = 1;
			} else if (obj1.key < obj2.key) {
				flag = -1;
			} else {
				if (obj1.value > obj2.value) {
					flag = 1;
				} else if (obj1.value < obj2.value) {
					flag = -1;
				} else {
					flag = 0;
				}
			}

			return -flag;
		}

	}

	/**
	 * Built with the default constructor, so it runs on the Looper of the thread that creates the
	 * adapter; the delete worker posts here so list changes, the dialog and toasts happen on that
	 * thread.
	 */
	Handler manageAdapterHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case DELETE_FILE_SUCCESS:

				// These are the positions captured when the row's view was built; the row at that
				// index is removed from the static list and the activity's list adapter is
				// refreshed.
				int groupId = msg.arg1;
				int childId = msg.arg2;

				Log.i(TAG,  "manageAdapterHandler groupId : " + groupId + "; childId : " + childId);

				//remove the item
				ManageSubMenuAdapter.child.get(groupId).remove(childId);

				((ManagerSubMenuActivity) context).manageFilelistAdapter.notifyDataSetChanged();

				//close the loading dialog
				if(((ManagerSubMenuActivity) context).dialogNoButton != null){
					((ManagerSubMenuActivity) context).dialogNoButton.dismiss();
					((ManagerSubMenuActivity) context).dialogNoButton = null;
				}

				//notify the share circle screen
				if(ShareCircleMainActivity.refreshHandler != null){
					// Asks the share circle screen, if its static handler exists, to reload from
					// the server so it reflects the delete.
					ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				}

				// Cleared only after the list and dialog are updated, which re-enables downloads
				// on every row.
				isDeleting = false;

				//show Info
				Toast.makeText(context , context.getResources().getString(R.string.manage_delete_success), Toast.LENGTH_LONG).show();


				break;


			case DELETE_FILE_HAS_BEEN_DELETE:

				//close the loading dialog
				if(((ManagerSubMenuActivity) context).dialogNoButton != null){
					((ManagerSubMenuActivity) context).dialogNoButton.dismiss();
					((ManagerSubMenuActivity) context).dialogNoButton = null;
				}

				// The failure path resets the dialog and flag like the success path but leaves the
				// list unchanged.
				isDeleting = false;

				//show Info
				Toast.makeText(context , context.getResources().getString(R.string.manage_delete_fail), Toast.LENGTH_LONG).show();


				break;

			default:
				break;

			}
		}
	};

}
