/*
 * Shows share packages as a two-level expandable list, where each child row is itself a
 * single-group ExpandableListView built by ManageTreeViewAdapter for one package and its contents.
 * UpdateTreeNode must run before any view is requested, because it creates the inflater that
 * getGroupView uses. The group list lives in a static field, so every instance reads and writes
 * the same tree. Clicks on the inner list either toggle the package in the host ManageActivity's
 * selection (edit mode) or open ManagerSubMenuActivity for it. getPackageContent queries libMagpie
 * for one package's contents, and getPackageContentThread turns that result into handler message
 * codes.
 */
package com.lantaria.magpie.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.ManagerSubMenuActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.SharePackage;
import com.lantaria.magpie.module.libMagpie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ManageSuperTreeAdapter extends BaseExpandableListAdapter {
	/**
	 * Log tag for every message written by this adapter.
	 */
	private static final String TAG = "SuperTreeManageAdapter";
	private LayoutInflater mInflater;
	/**
	 * Group and child position of the row that last turned long-click display on; they are static,
	 * so they are shared across instances and never reset by this class.
	 */
	public static int selectGroupPos = -1;
	public static int selectChildPos = -1;
	private Context parentContext;
	private HomeShareOpenFile homeShareOpenFile = null;
	/**
	 * Static and shared; UpdateTreeNode swaps in the caller's list by reference, so RemoveAll
	 * afterwards clears that same caller list in place.
	 */
	public static List<SuperTreeNode> superTreeNodes = new ArrayList<SuperTreeNode>();
	/**
	 * Filled only by getPackageContent when the query returns at least one item.
	 */
	public List<ShareContent> refreshPackageShareContents = null;
	/**
	 * Package ID and content size recorded by the inner group click and passed to the query in
	 * getPackageContent; they keep their defaults until a package header is clicked.
	 */
	private String searchPackage = null;
	private int searchPackageSize = -1;

	public ManageSuperTreeAdapter() {
	}

	public ManageSuperTreeAdapter(Context view) {
		this.parentContext = view;
	}

	public List<SuperTreeNode> GetTreeNode() {
		return superTreeNodes;
	}

	/**
	 * Also builds the inflater from parentContext, so this must run after the Context constructor
	 * and before getGroupView; with the no-argument constructor parentContext is null.
	 */
	public void UpdateTreeNode(List<SuperTreeNode> node) {
		mInflater = LayoutInflater.from(parentContext);
		superTreeNodes = node;
	}

	public void RemoveAll() {
		superTreeNodes.clear();
	}

	@Override
	public ManageTreeViewAdapter.TreeNode getChild(int groupPosition,
			int childPosition) {
		// Each child is a ManageTreeViewAdapter.TreeNode whose parent holds the package and whose
		// childs hold its contents.
		return superTreeNodes.get(groupPosition).childs.get(childPosition);
	}

	public void setPackageChecked(int groupPosition, int childPosition) {
		// Flags the package object of that child, which is the same flag the inner group click
		// toggles in edit mode.
		getChild(groupPosition, childPosition).parent.setIsChecked(true);
	}

	public void setPackageUnChecked(int groupPosition, int childPosition) {
		getChild(groupPosition, childPosition).parent.setIsChecked(false);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return superTreeNodes.get(groupPosition).childs.size();
	}

	public ExpandableListView getExpandableListView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		ExpandableListView treeView = new ExpandableListView(parentContext);
		treeView.setLayoutParams(lp);
		return treeView;
	}

	/**
	 * convertView is ignored, so every call builds a new inner ExpandableListView and adapter
	 * around the single TreeNode at this position; inside it, that package is always group 0.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.i(TAG, "****getChildView**** groupPosition : " + groupPosition
				+ ";childPosition : " + childPosition);
		final ExpandableListView treeView = getExpandableListView();
		final ManageTreeViewAdapter manageTreeViewAdapter = new ManageTreeViewAdapter(
				parentContext);
		final List<ManageTreeViewAdapter.TreeNode> tmp = manageTreeViewAdapter
				.getTreeNode();
		final ManageTreeViewAdapter.TreeNode treeNode = getChild(groupPosition,
				childPosition);
		tmp.add(treeNode);
		manageTreeViewAdapter.updateTreeNode(tmp);
		treeView.setGroupIndicator(null);
		treeView.setAdapter(manageTreeViewAdapter);
		// 点击packageContent长按监听整个包可删除
		final boolean[] suppressSubMenu = { false };
		treeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// The collapse is wrapped in the flag so the collapse listener below does not
				// start the sub-menu for it.
				if (treeView.isGroupExpanded(0)) {
					suppressSubMenu[0] = true;
					treeView.collapseGroup(0);
					suppressSubMenu[0] = false;
				}
				Log.i(TAG, "setOnItemLongClickListener==>>entry");
				// Each long click flips the display flag; only turning it on records this row's
				// positions in the static selection fields.
				if (manageTreeViewAdapter.displayLongClick) {
					manageTreeViewAdapter.displayLongClick = false;
				} else {
					manageTreeViewAdapter.displayLongClick = true;
					selectGroupPos = groupPosition;
					selectChildPos = childPosition;
				}

				manageTreeViewAdapter.notifyDataSetChanged();
				// Returning true consumes the long click.
				return true;
			}
		});
		// 在packageContent上添加事件监听器
		treeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPositionFile, int childPositionFile, long id) {
				Log.i(TAG, "treeView.setOnChildClickListener===>>entry");

				ShareContent displayPackageContent = null;
				Log.i(TAG, "displayPackageContent : " + ";selectGroupPos"
						+ selectGroupPos + ";selectChildPos " + selectChildPos);
				// The child is looked up by the inner list's child index in this package's content
				// list.
				displayPackageContent = treeNode.childs.get(childPositionFile);
				Log.i(TAG, "displayPackageContent : " + displayPackageContent.name);
				try {
					homeShareOpenFile = new HomeShareOpenFile("ManageActivity");
					homeShareOpenFile.OpenFile(parentContext,
							displayPackageContent);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		// Expand and collapse both call startManageSubMenu, so outside edit mode every user toggle
		// of the package opens the sub-menu screen; the collapse done by a long click does not.
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

				// 取得点击packageView的packageTItme，添加packageTitle内容
				startManageSubMenu(treeNode);
			}
		});

		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				if (!suppressSubMenu[0])
					startManageSubMenu(treeNode);
			}
		});
		treeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPositionContent, long id) {
				Log.i(TAG, "setOnGroupClickListener===>>entry"
						+ groupPositionContent);
				SharePackage searchPkg = treeNode.parent.getSharePackage();
				// The package's content list is replaced with an empty one on every header click,
				// before edit mode is checked.
				treeNode.childs = new ArrayList<ShareContent>();
				searchPackage = searchPkg.ID;
				searchPackageSize = searchPkg.contentSize;
				// In edit mode a header click toggles the package in the activity's
				// selectedPackItemList. Removal finds the entry through
				// GetPackageChooseValue.equals, which compares only the group and child positions.
				// For example, a click on row (2,0) removes any entry built with key 2 and value
				// 0.
				if (((ManageActivity) parentContext).isEditMode) {
					if (treeNode.parent.getIsChecked()) {
						Log.i(TAG, "onGroupClick remove selected item!!");
						((ManageActivity) parentContext).selectedPackItemList
								.remove(new GetPackageChooseValue(groupPosition,
										childPosition, searchPkg));
						treeNode.parent.setIsChecked(false);
					} else {
						Log.i(TAG, "onGroupClick add selected item!!");
						((ManageActivity) parentContext).selectedPackItemList
								.add(new GetPackageChooseValue(groupPosition,
										childPosition, searchPkg));
						treeNode.parent.setIsChecked(true);
					}
					Log.i(TAG,
							"****selected pack item sum : ****"
									+ ((ManageActivity) parentContext).selectedPackItemList
											.size());
					manageTreeViewAdapter.notifyDataSetChanged();
				} else {
					// Outside edit mode a click only turns off long-click display if it is on. The
					// sub-menu is opened by the expand or collapse that follows.
					if (manageTreeViewAdapter.displayLongClick) {
						manageTreeViewAdapter.displayLongClick = false;
						manageTreeViewAdapter.notifyDataSetChanged();
					}
				}
				// Returning false lets the list expand or collapse the group as usual, which
				// triggers the expand and collapse listeners above.
				return false;
			}
		});
		return treeView;

	}

	/**
	 * Does nothing beyond logging in edit mode. Otherwise it starts ManagerSubMenuActivity,
	 * passing the circle info and owner flag from ManageActivity plus the package's creator, ID,
	 * name and creator name as extras; parentContext must be a ManageActivity.
	 */
	public void startManageSubMenu(ManageTreeViewAdapter.TreeNode treeNode) {
		/*--- 点击packageView进入packageTitle界面 ***/
		if (((ManageActivity) parentContext).isEditMode)
			Log.i(TAG, "setOnGroupExpandListener(): is edit mode!!");
		else {
			Intent intent = new Intent();
			intent.setClass(parentContext, ManagerSubMenuActivity.class);
			intent.putExtra("shareCircleInfo",
					((ManageActivity) parentContext).entryShareCircleInfo);
			intent.putExtra("isCircleOnwerFlag",
					((ManageActivity) parentContext).isCircleOnwerFlag);
			intent.putExtra("memberPhone", treeNode.parent.getSharePackage()
					.createBy);
			intent.putExtra("searchpkgId", treeNode.parent.getSharePackage()
					.ID);
			intent.putExtra("sharePackageName", treeNode.parent
					.getSharePackage().packageName);
			intent.putExtra("contentCreator", treeNode.parent.getSharePackage()
					.createrName);
			parentContext.startActivity(intent);
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Log.i(TAG, "****getGroupView:" + groupPosition + "****isExpanded"
				+ isExpanded);
		// Reuses convertView when given one; the inflater is null unless UpdateTreeNode has run.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.manage_packlist_group_item,
					null);
		}
		TextView mTextView = (TextView) convertView
				.findViewById(R.id.grouptime_name);
		// Shows the group's parent object through its toString.
		mTextView.setText(getGroup(groupPosition).toString());
		Log.i(TAG,
				"****getGroupText****:" + getGroup(groupPosition).toString());
		return convertView;

	}

	/**
	 * IDs are plain positions, although hasStableIds reports true.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return superTreeNodes.get(groupPosition).parent;
	}

	@Override
	public int getGroupCount() {
		return superTreeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * 功能描述: 树形节点类
	 */
	public static class SuperTreeNode {
		/**
		 * Group payload shown by getGroupView through toString; it is an Object, so any type can
		 * be stored.
		 */
		public Object parent;
		public List<ManageTreeViewAdapter.TreeNode> childs = new ArrayList<ManageTreeViewAdapter.TreeNode>();
	}

	/**
	 * Selection entry: key is the outer group position and value the child position at the time of
	 * the click, and the package is carried along.
	 */
	public static class GetPackageChooseValue implements
			Comparator<GetPackageChooseValue> {

		private int key;
		private int value;
		private SharePackage sharePackage;

		public GetPackageChooseValue(int key, int value,
				SharePackage sharePackage) {
			this.key = key;
			this.value = value;
			this.sharePackage = sharePackage;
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

		public SharePackage getSharePackage() {
			return sharePackage;
		}

		public void setSharePackage(SharePackage sharePackage) {
			this.sharePackage = sharePackage;
		}

		/**
		 * Equality ignores sharePackage and casts without a type check, so only another
		 * GetPackageChooseValue may be compared.
		 */
		@Override
		public boolean equals(Object obj) {
			GetPackageChooseValue getV = (GetPackageChooseValue) obj;
			return this.getKey() == getV.getKey()
					&& this.getValue() == getV.getValue();
		}

		/**
		 * Orders by key, then by value, and negates the result to give descending order. For
		 * example, lhs (1,2) and rhs (1,5) have equal keys and lhs.value < rhs.value, so ret is -1
		 * and 1 is returned, which puts (1,5) first.
		 */
		@Override
		public int compare(GetPackageChooseValue lhs, GetPackageChooseValue rhs) {
			int ret = 0;
			if (lhs.key > rhs.key)
				ret = 1;
			else if (lhs.key < rhs.key)
				ret = -1;
			else {
				if (lhs.value > rhs.value)
					ret = 1;
				else if (lhs.value < rhs.value)
					ret = -1;
			}
			return -ret;
		}
	}

	/**
	 * Runs getPackageContent off the main thread and maps its result to message codes: "true"→1,
	 * "false"→0, "no"→2, "neterror"→11.
	 */
	Thread getPackageContentThread = new Thread() {

		@Override
		public void run() {
			super.run();

			String getPackageContentSuccess = getPackageContent();

			Log.d(TAG, "initManageDataThread initSuccess = "
					+ manageSuperTreeHandler);

			if (getPackageContentSuccess.equals("true")) {
				manageSuperTreeHandler.sendEmptyMessage(1);
			} else if (getPackageContentSuccess.equals("false")) {
				manageSuperTreeHandler.sendEmptyMessage(0);
			} else if (getPackageContentSuccess.equals("no")) {
				manageSuperTreeHandler.sendEmptyMessage(2);
			} else if (getPackageContentSuccess.equals("neterror")) {
				manageSuperTreeHandler.sendEmptyMessage(11);
			}

		}

	};

	Handler manageSuperTreeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Uses the session ID stored in MgPreference and the search code and phone from
	 * ManageActivity, plus searchPackage and searchPackageSize. Error type 0 with a non-empty list
	 * gives "true" and stores the list; type 0 with a null or empty list gives "no"; type 4 gives
	 * "neterror"; any other type gives "false".
	 */
	private String getPackageContent() {

		Log.i(TAG, "getPackageContent()");
		String initSuccess = null;
		ResponseListHomeShareContent rListHomeShareContent = libMagpie
				.ListHomeShareContent(
						MgPreference.getFlag("sessionid", "", parentContext),
						((ManageActivity) parentContext).searchShareCode,
						((ManageActivity) parentContext).searchMemberPhone,
						searchPackage, -1, 3, 3, 0, searchPackageSize, 0, "");

		if (rListHomeShareContent.errorCode.type == 0) {
			int shareContetnSize = rListHomeShareContent.shareContentList == null ? 0
					: rListHomeShareContent.shareContentList.size();
			if (shareContetnSize > 0) {
				initSuccess = "true";
				refreshPackageShareContents = rListHomeShareContent.shareContentList;
			} else {
				Log.d(TAG, "====,,,.,.,." + initSuccess);
				initSuccess = "no";
			}
		} else if (rListHomeShareContent.errorCode.type == 4) {
			initSuccess = "neterror";
		} else {
			initSuccess = "false";
		}

		return initSuccess;
	}
}
