/*
 * Feeds an expandable list in which each group row is a share package (a TreeNode's parent) and
 * each child row is one of its contents. Rows are inflated fresh on every call. getGroupView must
 * run before getChildView, because it is what creates the inflater. Group rows also carry
 * long-press action bars: download hands a DownloadFileInfo to DownloadUtil, while delete runs on
 * a worker thread. That thread lists the package's contents, deletes them on the server and then
 * locally, and reports back through setParaHandler. The handler then updates
 * ManageSuperTreeAdapter's static node list on the handler's thread. The context is cast to
 * ManageActivity throughout, so it must be one.
 */
package com.lantaria.magpie.manage;

import android.content.Context;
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
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.SharePackage;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.lantaria.magpie.transfer.DownloadFileInfo;
import com.lantaria.magpie.transfer.DownloadUtil;
import com.lantaria.magpie.transfer.TransferData;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * ManageTreeViewAdapter <BR>
 * description: expandable list adapter; each group is a share package, each child is one of its
 * contents
 */
public class ManageTreeViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Backing list of groups; getTreeNode hands out this same list, so outside edits show up here
	 * directly.
	 */
	List<TreeNode> treeNodes;
	/**
	 * Set only inside getGroupView; getChildView uses it without creating one.
	 */
	LayoutInflater mInflater;
	/**
	 * Cast to ManageActivity for edit mode, owner flag, search filters and progress dialogs, so
	 * any other Context type throws ClassCastException.
	 */
	Context parentContext;
	private static final String TAG = "ManageTreeViewAdapter";
	private static final int SET_PACKAFE_CONTENT_HEIGHT = 0;
	private static final int SET_PACKAFE_GROUP_HEIGHT = 1;
	/**
	 * Overwritten through setParaHandler with the height measured from the first group row that
	 * reports; 90 stays until then.
	 */
	public static int ItemGroupHeight = 90;
	public static int ItemChildHeight = 90;
	/**
	 * Result codes for the delete worker; they share setParaHandler's switch with the height code
	 * 1, so they must stay distinct from it.
	 */
	final private int DELETE_PACKAGE_SUCCESS = 2;
	final private int DELETE_PACKAGE_NETERROR = 3;
	final private int DELETE_PACKAGE_NOCONTENT = 4;
	final private int DELETE_PACKAGE_FAIL = 5;
	/**
	 * Set when a delete starts and cleared by every delete-result case in setParaHandler; while
	 * true, both download buttons only show a toast. One flag covers the whole adapter, not each
	 * package.
	 */
	private boolean isDeleting = false;

	/**
	 * When true, getGroupView flips the visibility of the action bar, and getChildView skips
	 * building its row.
	 */
	public boolean displayLongClick = false;
	/**
	 * Cleared after the first height message is posted, so measuring threads whose check comes
	 * later do nothing.
	 */
	private boolean getGroupHeightFlag = true;
	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton
																	// ImageLoader
																	// instance
	private DisplayImageOptions options = null;// normal image display options
	private DisplayImageOptions shadeOptions = null;// shadow layer display
													// options
	HomeShareOpenFile homeShareOpenFile = null;

	/** Constructor, incoming context */
	public ManageTreeViewAdapter(Context context) {
		treeNodes = new ArrayList<TreeNode>();
		parentContext = context;
		// Used during delete to remove the local copy of each deleted content, looked up by its
		// URL.
		homeShareOpenFile = new HomeShareOpenFile("ManageActivity");
	}

	/** Returns the current list node set */
	public List<TreeNode> getTreeNode() {
		return treeNodes;
	}

	/** Set up node list */
	public void updateTreeNode(List<TreeNode> nodes) {
		// Swaps the reference without calling notifyDataSetChanged.
		treeNodes = nodes;
	}

	/**
	 * Clear packet list
	 */
	public void removeAll() {
		// Clears in place, so a list passed earlier to updateTreeNode is emptied too.
		treeNodes.clear();
	}

	/** Return contained in groupPosition position child's data object */
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	/** Return contained in groupPosition position child's ID */
	public long getChildId(int groupPosition, int childPosition) {
		// The position doubles as the ID, which matches hasStableIds returning false.
		return childPosition;
	}

	/**
	 * get view list content<br>
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.i(TAG, "getChildView===>>enter");
		int TempGroupCount = getChildrenCount(groupPosition);
		Log.i(TAG, "getChildView===>>getChild:" + TempGroupCount);
		View childview = null;
		if (displayLongClick) {
			Log.i(TAG, "getChildView");
		} else {

			// convertView is ignored, so every call inflates a new row.
			childview = mInflater.inflate(R.layout.manage_package_content_child_item, null);

			// Content package name
			TextView packageHeight = (TextView) childview.findViewById(R.id.packgroupheight);
			TextView contentName = (TextView) childview.findViewById(R.id.package_filename);
			TextView contentSizeTv = (TextView) childview
					.findViewById(R.id.package_file_size);
			TextView contentCreator = (TextView) childview
					.findViewById(R.id.package_file_creator);
			ImageView childimageview = (ImageView) childview
					.findViewById(R.id.package_file_thumb);
			ImageView childimageviewshade = (ImageView) childview
					.findViewById(R.id.package_file_thumb_shade);

			ShareContent shareContent = (ShareContent) getChild(groupPosition, childPosition);
			String thumburl = shareContent.thumbURL;

			int emptyImageId;
			int shadeEmptyImageId = R.drawable.transparent;
			int contentType = shareContent.contentType;
			// Picks the placeholder icon and an overlay for the shade view. Types 1 and 5 and
			// unknown types get a watermark; the others get a transparent overlay. For example,
			// type 1 gives icon_ixiangjia under watermark_video.
			switch (contentType) {// share content type
			case 0:// picture type
				emptyImageId = R.drawable.icon_ixiangjia;
				break;
			case 1:// video type
				emptyImageId = R.drawable.icon_ixiangjia;
				shadeEmptyImageId = R.drawable.watermark_video;
				break;
			case 2:// audio
				emptyImageId = R.drawable.icon_music;
				break;
			case 3:
				emptyImageId = R.drawable.icon_ixiangjia;
				break;
			case 4:// PPT
				emptyImageId = R.drawable.icon_ixiangjia;
				break;
			case 5:// voice photo
				emptyImageId = R.drawable.icon_ixiangjia;
				shadeEmptyImageId = R.drawable.watermark_voicephoto;
				break;
			default:
				emptyImageId = R.drawable.icon_ixiangjia;
				shadeEmptyImageId = R.drawable.watermark_voicephoto;
				break;
			}
			Log.i(TAG, "ImageForEmptyUri = " + emptyImageId + ";contentType:" + contentType
					+ ";name : " + shareContent.name);
			// The same drawable serves as stub, empty-URI and failure image, so the thumbnail slot
			// shows the type icon until a real image loads or when none can.
			options = new DisplayImageOptions.Builder().showStubImage(emptyImageId)
					.showImageForEmptyUri(emptyImageId).showImageOnFail(emptyImageId)
					.cacheInMemory().displayer(new SimpleBitmapDisplayer()).build();

			shadeOptions = new DisplayImageOptions.Builder()
					.showStubImage(shadeEmptyImageId).showImageForEmptyUri(shadeEmptyImageId)
					.showImageOnFail(shadeEmptyImageId).cacheInMemory()
					.displayer(new SimpleBitmapDisplayer()).build();

			imageLoader.displayImage(thumburl, childimageview, options);
			// With a null URI, ImageLoader shows the showImageForEmptyUri drawable, so the shade
			// view simply displays the overlay chosen above.
			imageLoader.displayImage(null, childimageviewshade, shadeOptions);
			String cName = shareContent.name;
			long contentSize = shareContent.filesize;
			String contentSizeString = getConetentSize(contentSize);

			String cCreator = shareContent.creator;
			// Only the name gets a fallback; the creator is set as it arrives.
			if (null == cName) {
				Log.i(TAG, "contentName is null !!!");
				cName = "NullName";
			}

			contentName.setText(cName);
			contentSizeTv.setText(contentSizeString);
			contentCreator.setText(cCreator);

		}
		return childview;
	}

	/** Returns the number of children in the group */
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	/** Return the package info of the specified group */
	public ManagePackageInfo getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	/** Return the number of groups */
	public int getGroupCount() {
		return treeNodes.size();
	}

	/** Returns the specified group, ID */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/** Return the parent group */
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// Creates the inflater that getChildView later relies on.
		mInflater = LayoutInflater.from(parentContext);
		View groupview = mInflater.inflate(R.layout.manage_package_content_group_item, null);

		/**
		 * package group content layout height
		 */
		final TextView packageContentH = (TextView) groupview
				.findViewById(R.id.packcontentheight);
		// Each group row starts a thread. It waits one second on its own monitor, which nothing
		// notifies, so the wait is a plain delay giving layout time to finish. It then reads the
		// height of packcontentheight and posts it as a String.
		new Thread() {
			@Override
			public void run() {
				if (getGroupHeightFlag) {
					synchronized (this) {
						try {
							wait(1000);// Set delay
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// This local shadows the static field; the static value changes only when
					// setParaHandler handles the message.
					int ItemGroupHeight = packageContentH.getHeight();
					if (setParaHandler != null) {
						Message setHeightMsg = new Message();
						setHeightMsg.what = SET_PACKAFE_GROUP_HEIGHT;
						setHeightMsg.obj = String.valueOf(ItemGroupHeight);
						setParaHandler.sendMessage(setHeightMsg);
						getGroupHeightFlag = false;
					}
				}
				super.run();
			}
		}.start();

		/**
		 * Bring delete bar UI
		 */
		LinearLayout longPackageLayout_owner = (LinearLayout) groupview
				.findViewById(R.id.longPackageLayout_owner);
		LinearLayout longPackageLayout_uploder = (LinearLayout) groupview
				.findViewById(R.id.longPackageLayout_uploader);
		TextView long_package_delete_owner = (TextView) groupview
				.findViewById(R.id.long_package_delete_owner);
		TextView long_package_download_owner = (TextView) groupview
				.findViewById(R.id.long_package_download_owner);

		TextView long_package_download_uploader = (TextView) groupview
				.findViewById(R.id.long_package_download_uploader);
		TextView packFileName = (TextView) groupview.findViewById(R.id.packfilename);
		TextView packFileSize = (TextView) groupview.findViewById(R.id.packfilesize);
		TextView packFileCreator = (TextView) groupview.findViewById(R.id.packfilecreator);
		ImageView packchildCheckBox = (ImageView) groupview.findViewById(R.id.packischecked);

		final SharePackage sharePackage = getGroup(groupPosition).getSharePackage();
		/**
		 * set package selected state
		 */
		if (((ManageActivity) parentContext).isEditMode
				&& packchildCheckBox.getVisibility() == View.INVISIBLE) {
			packchildCheckBox.setVisibility(View.VISIBLE);
		} else if (((ManageActivity) parentContext).isEditMode == false
				&& packchildCheckBox.getVisibility() == View.VISIBLE) {
			packchildCheckBox.setVisibility(View.INVISIBLE);

		}

		String packName = sharePackage.packageName;

		/**
		 * Fall back to default name, creator and size when missing
		 */
		if (null == packName) {
			packName = "NullName";
		}
		String packUploader = sharePackage.createrName;
		if (null == packUploader) {
			packUploader = "NullCreator";
		}
		long packSizeLong = sharePackage.fileSize;
		// A size of -1 is replaced by 100, so such a package shows "100B".
		if (-1 == packSizeLong) {
			packSizeLong = 100;
		}
		String packageSizeString = getConetentSize(packSizeLong);

		Log.i(TAG, "===>>>>package name:" + packName);
		packFileName.setText(packName);
		packFileSize.setText(String.valueOf(packageSizeString));
		packFileCreator.setText(packUploader);

		// The check drawable reflects the ManagePackageInfo's own checked flag, not any view
		// state.
		if (getGroup(groupPosition).getIsChecked() == true) {
			packchildCheckBox.setBackgroundResource(R.drawable.check_selected);
		} else {
			packchildCheckBox.setBackgroundResource(R.drawable.check_not);
		}

		/**
		 * responds to manage package long press event
		 */
		if (displayLongClick) {
			if (((ManageActivity) parentContext).isCircleOnwerFlag == true
					|| checkIsFileUploader(sharePackage.createBy)) {
				Log.i(TAG, "setOnLongClickListener : show owner layout");
				if (View.VISIBLE == longPackageLayout_owner.getVisibility()) {
					Log.i(TAG, "setOnLongClickListener VISIBLE : change to gone");
					longPackageLayout_owner.setVisibility(View.GONE);
				} else {
					Log.i(TAG, "setOnLongClickListener gone : change to VISIBLE");
					longPackageLayout_owner.setVisibility(View.VISIBLE);
				}
			} else {
				Log.i(TAG, "setOnLongClickListener : show uploader layout");
				if (View.VISIBLE == longPackageLayout_uploder.getVisibility()) {
					longPackageLayout_uploder.setVisibility(View.GONE);
				} else {
					longPackageLayout_uploder.setVisibility(View.VISIBLE);
				}
			}
		}
		long_package_delete_owner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag and the progress dialog are set on the UI thread before the worker
				// starts, so a download tap in between is already refused.
				isDeleting = true;
				((ManageActivity) parentContext)
						.showLoadingProgress(R.string.manage_delete_loading_notice);
				new Thread() {
					@SuppressWarnings("unused")
					@Override
					public void run() {
						super.run();
						/*
						 * Delete every content of the package first, then remove the package
						 * from the list
						 */
						// 1. Get the list of package content
						Looper.prepare();
						// Asks the server for this package's contents by package ID, using the
						// stored session id and the activity's search filters. An errorCode.type
						// of 0 means the listing succeeded.
						ResponseListHomeShareContent mListHomeShareContent = libMagpie
								.ListHomeShareContent(
										MgPreference.getFlag("sessionid", "", parentContext),
										((ManageActivity) parentContext).searchShareCode,
										((ManageActivity) parentContext).searchMemberPhone,
										sharePackage.ID, -1, 3,
										3, 0, sharePackage.contentSize, 0,
										"");
						ResponseErrorCode mResponseErrorCode = null;
						if (mListHomeShareContent.errorCode.type == 0) {// content list fetched
							int lenght = 0;
							// A null list is treated as empty, which ends in
							// DELETE_PACKAGE_NOCONTENT.
							if (mListHomeShareContent.shareContentList == null) {
								lenght = 0;
							} else {
								lenght = mListHomeShareContent.shareContentList.size();
							}
							// 2. Remove all the contents of a package
							if (lenght > 0) {
								List<ShareContent> mSharecontentList = mListHomeShareContent.shareContentList;
								List<String> mContentId = new ArrayList<String>();
								if (mContentId.size() > 0) {
									mContentId.clear();
								}
								for (int i = 0; i < lenght; i++) {
									Log.i(TAG,
											"===>>>mContentId get:" + mSharecontentList.get(i).ID);
									mContentId.add(mSharecontentList.get(i).ID);
								}
								// All content IDs go to the server in one batch call.
								mResponseErrorCode = libMagpie.DeleteHomeShareContent(MgPreference
										.getFlag("sessionid", "", parentContext),
										((ManageActivity) parentContext).searchShareCode,
										mContentId);
								// Type 0 means the server deleted the contents, and local files
								// are then removed. Each file result is only logged, so a failed
								// local delete still reports success. Type 4 maps to the
								// network-error message, and any other type maps to the general
								// failure.
								if (mResponseErrorCode.errorCode.type == 0) {
									boolean deletePackIcvRes = false;
									for (int i = 0; i < lenght; i++) {
										Log.i(TAG, "===>>>package delete icv url:"
												+ mSharecontentList.get(i).URL);
										deletePackIcvRes = homeShareOpenFile.deleteICVFile(mSharecontentList.get(i).URL);
										Log.i(TAG, "*****deletePackIcvRes***** : "
												+ deletePackIcvRes);
									}
									// 3. Remove the package
									Message deleteMessage = new Message();
									// The indices come from ManageSuperTreeAdapter's static
									// selection, not from this row's groupPosition. They must
									// point at this package before delete is tapped, since the
									// handler removes that entry.
									deleteMessage.arg1 = ManageSuperTreeAdapter.selectGroupPos;
									deleteMessage.arg2 = ManageSuperTreeAdapter.selectChildPos;
									deleteMessage.what = DELETE_PACKAGE_SUCCESS;
									setParaHandler.sendMessage(deleteMessage);
								} else if (mResponseErrorCode.errorCode.type == 4) {
									setParaHandler.sendEmptyMessage(DELETE_PACKAGE_NETERROR);
								} else {
									setParaHandler.sendEmptyMessage(DELETE_PACKAGE_FAIL);
								}
							} else {
								setParaHandler.sendEmptyMessage(DELETE_PACKAGE_NOCONTENT);
							}
						} else {
							setParaHandler.sendEmptyMessage(DELETE_PACKAGE_FAIL);
						}
					}
				}.start();
			}
		});
		// Queues the whole package as one download with zero progress and status wait. The
		// download ID is the package ID plus DownloadUtil's current-minute string, so the same
		// package queued in different minutes gets distinct IDs. The activity is asked to refresh
		// before the download service starts.
		long_package_download_owner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDeleting) {
					Toast.makeText(parentContext,
							parentContext.getResources().getString(R.string.manage_deleting_no_download),
							Toast.LENGTH_LONG).show();
				} else {
					DownloadUtil downloadUtil = new DownloadUtil();
					String uuid = downloadUtil.getCurrentMinute();
					ArrayList<DownloadFileInfo> mFileInfos = new ArrayList<DownloadFileInfo>();
					DownloadFileInfo mfileinfo = new DownloadFileInfo();

					mfileinfo.setFileID(sharePackage.ID);
					mfileinfo.setCurrentDownloadedSize(0L);
					mfileinfo.setDownloadedPercent(0);
					mfileinfo.setFileName(changePackageName(sharePackage.packageName));
					mfileinfo.setDownlaodStatusEnum(TransferData.DownlaodStatusEnum.wait);

					mfileinfo.setTotalSize(sharePackage.fileSize);
					mfileinfo.setTotalnum(sharePackage.contentSize);
					mfileinfo.setCurrentDownloadedNum(0);
					mfileinfo.setCurrentDownloadedSize(0L);
					mfileinfo.setSumDownloadedSize(0L);
					mfileinfo.setDownloadPath(null);
					mfileinfo.setSavePath(null);
					mfileinfo.setPackage(true);
					mfileinfo.setuDownloadID(sharePackage.ID + uuid);
					mfileinfo.setFileType(-1);
					mfileinfo.setDownloadSession(ManageActivity.icv_login_session);
					mfileinfo.setSearchShareCode(((ManageActivity) parentContext).searchShareCode);
					mfileinfo.setSearchMemberPhone(((ManageActivity) parentContext).searchMemberPhone);
					mFileInfos.add(mfileinfo);
					downloadUtil.setDownloadData(mFileInfos);
					TransferData.isDownloadEditMode = false;
					TransferData.isDownloadEditMode = false;
					if (ManageActivity.manageActivityHandle != null) {
						ManageActivity.manageActivityHandle.sendEmptyMessage(ManageActivity.REFRESH_FOR_CHANGEMODE);
					}
					downloadUtil.startDownloadServices(parentContext,
							String.valueOf(TransferData.DOWNLOAD_THREAD_FLAG));
				}
			}
		});
		// Same download path as the owner bar; the uploader bar offers only this action.
		long_package_download_uploader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDeleting) {
					Toast.makeText(parentContext,
							parentContext.getResources().getString(R.string.manage_deleting_no_download),
							Toast.LENGTH_LONG).show();
				} else {
					DownloadUtil downloadUtil = new DownloadUtil();
					String uuid = downloadUtil.getCurrentMinute();
					ArrayList<DownloadFileInfo> mFileInfos = new ArrayList<DownloadFileInfo>();
					DownloadFileInfo mfileinfo = new DownloadFileInfo();

					mfileinfo.setFileID(sharePackage.ID);
					mfileinfo.setCurrentDownloadedSize(0L);
					mfileinfo.setDownloadedPercent(0);
					mfileinfo.setFileName(changePackageName(sharePackage.packageName));
					mfileinfo.setDownlaodStatusEnum(TransferData.DownlaodStatusEnum.wait);

					mfileinfo.setTotalSize(sharePackage.fileSize);
					mfileinfo.setTotalnum(sharePackage.contentSize);
					mfileinfo.setCurrentDownloadedNum(0);
					mfileinfo.setCurrentDownloadedSize(0L);
					mfileinfo.setSumDownloadedSize(0L);
					mfileinfo.setDownloadPath(null);
					mfileinfo.setSavePath(null);
					mfileinfo.setPackage(true);
					mfileinfo.setuDownloadID(sharePackage.ID + uuid);
					mfileinfo.setFileType(-1);
					mfileinfo.setDownloadSession(ManageActivity.icv_login_session);
					mfileinfo.setSearchShareCode(((ManageActivity) parentContext).searchShareCode);
					mfileinfo.setSearchMemberPhone(((ManageActivity) parentContext).searchMemberPhone);
					mFileInfos.add(mfileinfo);
					downloadUtil.setDownloadData(mFileInfos);
					TransferData.isDownloadEditMode = false;
					TransferData.isDownloadEditMode = false;
					if (ManageActivity.manageActivityHandle != null) {
						ManageActivity.manageActivityHandle.sendEmptyMessage(ManageActivity.REFRESH_FOR_CHANGEMODE);
					}
					downloadUtil.startDownloadServices(parentContext,
							String.valueOf(TransferData.DOWNLOAD_THREAD_FLAG));
				}
			}
		});
		return groupview;
	}

	/** IDs are not stable */
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * rename new package <br>
	 * Cuts the package name at its first dot
	 * 
	 * @param packageName
	 *            - package name
	 * @return - name without the part from the first dot on
	 */
	private String changePackageName(String packageName) {
		// Keeps the text before the first dot, so "trip.photos" becomes "trip". A name starting
		// with a dot, or with no dot, is returned unchanged because the index must be above 0.
		// Null becomes "NullName".
		Log.i("isoiio", "changePackageName ,o=" + packageName);
		if (null == packageName) {
			packageName = "NullName";
		}
		int end1 = packageName.indexOf(".");
		if (end1 > 0 && end1 <= packageName.length()) {
			String rs = packageName.substring(0, end1);
			Log.i(TAG, "changePackageName,end1=" + rs);
			{
				packageName = rs;
			}
		} else {
			Log.i(TAG, "changePackageName,end1=" + packageName);
		}
		return packageName;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Handles group height updates and package deletion results
	 */
	Handler setParaHandler = new Handler() {
		// Built without a Looper argument, so it binds to the thread that constructs the adapter.
		// That thread must have a Looper, and all UI work below runs on it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// group item height
			case SET_PACKAFE_GROUP_HEIGHT: {
				// The height arrives as a String in obj and is parsed back to an int.
				String groupHeightTemp = msg.obj.toString();
				ItemGroupHeight = Integer.valueOf(groupHeightTemp);
				Log.i(TAG, "setParaHandler : ItemGroupHeight : " + ItemGroupHeight);
			}
				break;
			/**
			 * delete package message handle
			 */
			case DELETE_PACKAGE_SUCCESS: {
				int groupIndex = msg.arg1;
				int childIndex = msg.arg2;
				Log.i(TAG, "manageAdapterHandler groupId : " + groupIndex + "; childId : "
						+ childIndex);
				// childIndex is an int, so List.remove removes by position. For example, arg1=0
				// and arg2=2 drop the third package under the first super group before the outer
				// adapter refreshes.
				ManageSuperTreeAdapter.superTreeNodes.get(groupIndex).childs.remove(childIndex);
				((ManageActivity) parentContext).manageSuperTreeAdapter.notifyDataSetChanged();
				((ManageActivity) parentContext).dismissLoadingProgress();
				isDeleting = false;

				// The share-circle screen is told to reload from the server only if its handler
				// currently exists.
				if (ShareCircleMainActivity.refreshHandler != null) {
					ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				}
				// Show delete success
				Toast.makeText(
						parentContext,
						parentContext.getResources().getString(
								R.string.manage_delete_success), Toast.LENGTH_LONG).show();
			}
				break;
			case DELETE_PACKAGE_NETERROR: {
				((ManageActivity) parentContext).dismissLoadingProgress();
				isDeleting = false;
				Toast.makeText(parentContext,
						parentContext.getResources().getString(R.string.manage_delete_fail_neterror), Toast.LENGTH_LONG).show();
			}
				break;
			case DELETE_PACKAGE_NOCONTENT: {
				((ManageActivity) parentContext).dismissLoadingProgress();
				isDeleting = false;
				Toast.makeText(parentContext,
						parentContext.getResources().getString(R.string.manage_delete_fail), Toast.LENGTH_LONG).show();
			}
				break;
			// The general failure shows the same network-error text as DELETE_PACKAGE_NETERROR.
			case DELETE_PACKAGE_FAIL: {
				((ManageActivity) parentContext).dismissLoadingProgress();
				isDeleting = false;
				Toast.makeText(parentContext,
						parentContext.getResources().getString(R.string.manage_delete_fail_neterror), Toast.LENGTH_LONG).show();
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Content memory converted to the corresponding unit for display
	 * 
	 * @param sum
	 *            - size in bytes
	 * @return - String
	 */
	private String getConetentSize(long sum) {
		// Uses 1024-based units, with KB truncated by integer division. For example, 1536 gives
		// "1KB". 1572864 gives 1536 KB, so "1.50MB". 2147483648 gives sizeint1 2048, so 2097152 KB
		// / 1048576 = "2.00GB". MB and GB are worked out from the truncated KB value.
		// String.format uses the default locale, so the decimal mark may be a comma. Negative
		// input falls through as, for example, "-5B".
		long sizeint = sum / 1024;
		long sizeint1 = sum / (1024 * 1024);

		String fileSize = sum + "B";
		// KB
		if (sum >= 1024) {
			fileSize = String.valueOf(sizeint) + "KB";
		}
		// MB
		if (sizeint >= 1024) {
			float sizefloat = sizeint / 1024f;
			fileSize = (String.format("%1.2f", sizefloat)) + "MB";
		}
		// GB
		if (sizeint1 >= 1024) {
			float sizefloat1 = sizeint / (float) (1024 * 1024);
			fileSize = (String.format("%1.2f", sizefloat1)) + "GB";
		}
		return fileSize;
	}

	/**
	 * Checks whether the current user is the uploader
	 * 
	 * @param uploadPhone
	 *            - Publisher Phone
	 * @return - true if it matches the logged-in user name
	 */
	private boolean checkIsFileUploader(String uploadPhone) {
		// The username defaults to "" when none is stored, so only an empty createBy would then
		// match. A null uploadPhone throws NullPointerException.
		String userName = MgPreference.getFlag("username", "", parentContext);
		Log.i(TAG, "checkIsFileUploader uploadPhone : " + uploadPhone);
		Log.i(TAG, "=====>>>checkIsFileUploader() : userName : " + userName);
		boolean checkResult = uploadPhone.equals(userName);
		return checkResult;
	}

	/** Group node: a package and its contents */
	static public class TreeNode {
		public ManagePackageInfo parent;
		public List<ShareContent> childs = new ArrayList<ShareContent>();
	}

}
