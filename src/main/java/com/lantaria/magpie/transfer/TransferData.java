/*
 * Holds static state shared by the download screens: message codes, the list of downloads,
 * finished downloads, package members keyed by download id, edit-mode flags, a running-thread
 * count and the download status enum. TransferDownloadAdapter reads the list, the package map and
 * the edit flag directly.
 */
package com.lantaria.magpie.transfer;

import java.util.ArrayList;
import java.util.HashMap;

public class TransferData {

	public static final int UPDATE_DOWNLOAD_STATES = 1001;
	public static final int CHANGE_DOWNLOAD_DeletePOPView_STATES = 1002;
	public static final int DOWNLOAD_STATES_CHANGE_ByOnclick =1003;
	public static final int DOWNLOAD_ISDELETE_CHANGE_ByOnclick=1004;
	public static final int THREADS_HAVE_STOP =1006;
	public static final int THREADS_HAVE_FINISH =1007;
	public static final int UPDATE_DOWNLOAD_ErrorSTATES =1008;
	public static final int DISMISS_POPWINDOW=1010;
	public static final int UPDATE_ING_BY_TOUCH=1011;
	public static final int UPDATE_FINISH_BY_TOUCH=1012;
	public static final int DOWNLOAD_FINISH=1013;
	public static final int DOWNLOAD_FAIL_2=1014;
	public static final int DOWNLOAD_FAIL_1=1015;
	public static final int DOWNLOAD_CHANGE_WIDTH=200002;
	/**
	 * TransferDownloadAdapter copies this list in putData, so changes show only after its
	 * refreshList.
	 */
	public static ArrayList<DownloadFileInfo> mDownloadFileList= new ArrayList<DownloadFileInfo>();
	public static ArrayList<DownloadFileInfo> finishDownloadFileList = new ArrayList<DownloadFileInfo>();
	/**
	 * Keyed by a package's getuDownloadID. The adapter sums its members' sizes for package
	 * progress.
	 */
	public static HashMap<String, ArrayList<DownloadFileInfo>> mPackageDownloadFileMap = new HashMap<String, ArrayList<DownloadFileInfo>>();
	public static boolean isDownloadEditMode = false;
	public static boolean isJustEndEditMode =false;
	public static final int DOWNLOAD_THREAD_FLAG =200001;
	public static int RUNNING_DOWNLOAD_THREAD =0;
	
	/**
	 * The adapter's status switch handles wait, running, stop, fail and finish. Rows in cancel or
	 * temp keep their previous state text and icon.
	 */
	public static enum DownlaodStatusEnum {
		wait, running, stop, fail, cancel, temp, finish
	}
}
