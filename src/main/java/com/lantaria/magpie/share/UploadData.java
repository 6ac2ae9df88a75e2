/*
 * Static holders for the upload package list and for two maps from package ID to that package's
 * files and share circles; the list adapter reads both maps by ID, and the two ints start at -1.
 */
package com.lantaria.magpie.share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @category 上传的数据来源
 */
public class UploadData {
    public static List<UploadPackageInfo> mPackageInfoList = new ArrayList<UploadPackageInfo>();
    public static HashMap<String, ArrayList<HomeShareFileInfo>> mPackageuploadFileMap = new HashMap<String, ArrayList<HomeShareFileInfo>>();
    public static HashMap<String, ArrayList<UploadShareCircle>> mPackageShareCircleMap = new HashMap<String, ArrayList<UploadShareCircle>>();
    public static int HomeshareInfoListId = -1;
    public static int PACKAGE_SELFID = -1;
}
