/*
 * Shows one product passed in through the launching Intent, loads the user's circles and each
 * circle's members from the server on a worker thread, and lists them in an expandable list where
 * exactly one member across all circles can be chosen. Submitting then sends an order for that
 * member and circle on a second worker thread and opens the success screen with the returned order
 * number. Both worker threads report back only through mHandler message codes, so all view changes
 * happen on the main thread. In onCreate, getIntentData must run before initView, because the
 * goods adapter is built from receiveGoodsList.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.JoinedMember;
import com.lantaria.magpie.module.OrderDetail;
import com.lantaria.magpie.module.ResponseAddOrder;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IshopConfirmOtherActivity extends Activity implements View.OnClickListener {

	private final String debugTag = "IshopConfirmOtherActivity";

	/**
	 * Holds exactly the single goods item from the Intent, so the goods list always shows one row;
	 * it stays null when there is no Intent.
	 */
	private List<GoodsInfo> receiveGoodsList = null;

	private Button confirmorder_commit = null;

	private ExpandableListView circleExpandableListView = null;

	private ListView selected_goods = null;

	private ImageView confirmorder_back = null;

	private LinearLayout loadingCirclePar = null;

	private ArrayList<HSPickInfo> mList = new ArrayList<HSPickInfo>();

	private IshopSelectedGoodsAdapter selectedGoodsAdapter = null;

	private GoodsInfo goods = null;
	
	private int width;

	private int height;

	private List<HomeShare> group_homeShares = null;
	private List<JoinedMember> joinedMembers = null;

	/**
	 * One member list per circle, index-aligned with group_homeShares, so group position i in the
	 * list view maps to child_joinMembers.get(i).
	 */
	private List<ArrayList<JoinMemberSelect>> child_joinMembers = null;

	private circleAdapter circleAdapter = null;

	/**
	 * Static, so it is shared by every instance of this screen; it blocks a second order thread
	 * until the running one finishes its request.
	 */
	private static boolean isCommitOrderToServerRunning = false;

	public DialogProgressExtendStyle dialogNoButton = null;

	/**
	 * Set together with selectedJoinedMember by a child click and cleared together when that child
	 * is clicked again; a non-null value is what enables submitting.
	 */
	private HomeShare selectedHomeShare = null;
	private JoinedMember selectedJoinedMember = null;

	/**
	 * Message codes posted by the worker threads and dispatched in mHandler.handleMessage.
	 */
	private final int GET_CIRCLR_DATA_FAIL = 0;
	private final int GET_CIRCLR_NO_DATA = 1;
	private final int GET_CIRCLR_DATA_SUCCESS = 2;
	
	private final int GET_ORDER_CODE_SUCCESS = 3;
	private final int GET_ORDER_CODE_FAIL = 4;

	/**
	 * When true, onResume and onPause report the page to the Umeng analytics agent as a matched
	 * pair.
	 */
	private Boolean isAnalyze = true;//是否进行友盟统计
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ishop_other_orderconfirm);
		
		getIntentData();// 接收传递过来的商品数据

		initView();

		getCircleInfoFromServer();// 获取用户可用的圈
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// If the "goods" extra is missing this is null, and the list below still holds that
			// one null entry.
			goods = (GoodsInfo) intent.getSerializableExtra("goods");

			receiveGoodsList = new ArrayList<GoodsInfo>();
			receiveGoodsList.add(goods);
		}
	}

	private void initView() {

		confirmorder_commit = (Button) this.findViewById(R.id.commit_order);

		circleExpandableListView = (ExpandableListView) this.findViewById(R.id.confirm_circle_list);
		
		selected_goods = (ListView) this.findViewById(R.id.goods_list);

		confirmorder_back = (ImageView) this.findViewById(R.id.confirm_other_back);

		selectedGoodsAdapter = new IshopSelectedGoodsAdapter(receiveGoodsList, this);

		loadingCirclePar = (LinearLayout) this.findViewById(R.id.loading_circle_par);

		// 设置订单列表的数据---每次一条
		selected_goods.setAdapter(selectedGoodsAdapter);

		confirmorder_back.setOnClickListener(this);

		confirmorder_commit.setOnClickListener(this);

		/* 去掉ExpandableListView自带的展开折叠按钮 */
		circleExpandableListView.setGroupIndicator(null);
		
		//设置宽度和高度
		setWidth();

	}

	/**
	 * Stores the screen size, which showLoadingProgress passes on to size the progress dialog.
	 */
	private void setWidth() {
		// 获取Android PDA的分辨率
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		width = d.getWidth();
		height = d.getHeight();
	}

	/**
	 * 显示进度条
	 * 
	 * @param showMsdId
	 *            进度条文字
	 */
	public void showLoadingProgress(int showMsdId) {
		Log.i(debugTag, "showLoadingprogress()");
		dialogNoButton = new DialogProgressExtendStyle(this, width, height, R.layout.dialog_progress_blackbg,
				R.style.progressBar_dialog, showMsdId);
		dialogNoButton.setCanceledOnTouchOutside(false);
		dialogNoButton.show();
	}

	/**
	 * 销毁进度条
	 */
	public void dismissLoadingProgress() {
		// Clearing the reference after dismiss makes repeated calls harmless, since both handler
		// outcomes of an order call this.
		if (dialogNoButton != null) {
			dialogNoButton.dismiss();
			dialogNoButton = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_other_back:
			finish();
			break;
		case R.id.commit_order:
			Log.i(debugTag, "onClick===>>commit_order");
			// 确认订单
			if (selectedHomeShare != null) {
				CheckNetworkStatus checknet = new CheckNetworkStatus();
				if (checknet.checkNetWorkStatus(getApplicationContext())) {
					showLoadingProgress(R.string.setting_ishop_commit);
					commitOrderToServerThread(selectedHomeShare, selectedJoinedMember, goods);
				} else {
					// The literal 1 is the value of Toast.LENGTH_LONG.
					Toast.makeText(this, R.string.network_error, 1).show();
				}
			} else {
				Toast.makeText(this, R.string.ishop_order_select_one, 1).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 直接提交订单
	 * 
	 */
	private void commitOrderToServerThread(final HomeShare homeShare,final  JoinedMember joinedMember, final GoodsInfo goodsInfo) {
		// If an order thread is already running, the call does nothing, but onClick has still
		// shown a progress dialog.
		if (!isCommitOrderToServerRunning) {
			isCommitOrderToServerRunning = true;
			new Thread() {

				public void run() {
					Looper.prepare();
					
					// The order has one detail line, built from the goods field with its product
					// id, price and quantity.
					List<OrderDetail> detailList = new ArrayList<OrderDetail>();
					OrderDetail OrderDetail = new OrderDetail();
					OrderDetail.productid = goods.getProductId();
					OrderDetail.price = goods.getMoney();
					OrderDetail.quantity = goods.getQuantity();
					detailList.add(OrderDetail);
					// The member's mobile number is sent as the recipient; for the inserted box
					// entry this is the literal "tvbox".
					ResponseAddOrder responseAddOrder = libMagpie.MobileAddOrder(
							MgPreference.getFlag("sessionid", "",
									IshopConfirmOtherActivity.this), 
							joinedMember.mobileNumber, 
							homeShare.shareCode, 
							goods.getMoney(), 
							1, 
							detailList);
					// An error type of 0 means success; the order number then goes to the main
					// thread in msg.obj.
					if (responseAddOrder.errorCode.type == 0) {
						String odernum = responseAddOrder.orderno;//订单号
						
						Message msg = new Message();
						msg.what = GET_ORDER_CODE_SUCCESS;
						msg.obj = odernum;
						mHandler.sendMessage(msg);
						Log.i(debugTag, "commitOrderToServer===>>" + odernum);
					} else {
						mHandler.sendEmptyMessage(GET_ORDER_CODE_FAIL);
					}
					
					// Reset only after the request returns, so the guard covers the whole network
					// call.
					isCommitOrderToServerRunning = false;
				}
			}.start();
		}
	}

	/**
	 * 向后台提交订单成功，需要进入成功页面，并且传递需要的数据
	 * 
	 * @param orderNum
	 *            订单号
	 */
	private void startSuccessNext(String orderNum) {

		Intent intent = new Intent();
		intent.setClass(this, OtherSuccessOrderActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("goods", goods);
		bundle.putString("orderNum", orderNum);
		// Read on the main thread when the success message arrives; the nickname identifies who
		// the order was placed for.
		bundle.putString("member", selectedJoinedMember.nickName);

		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views that the worker threads must not.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case GET_CIRCLR_DATA_FAIL:
				loadingCirclePar.setVisibility(View.GONE);
				Toast.makeText(IshopConfirmOtherActivity.this, R.string.ishop_order_server_fail,
						Toast.LENGTH_LONG).show();

				break;

			case GET_CIRCLR_NO_DATA:

				// With no circles the loading area is hidden and the circle list is never made
				// visible.
				loadingCirclePar.setVisibility(View.GONE);
				break;

			case GET_CIRCLR_DATA_SUCCESS:

				Log.i(debugTag, "GET_CIRCLR_DATA_SUCCESS");
				// 关闭加载圈的位置
				loadingCirclePar.setVisibility(View.GONE);

				// 显示家的列表
				circleExpandableListView.setVisibility(View.VISIBLE);

				// 设置圈列表的数据
				setCircleAdapter();
				break;

			case GET_ORDER_CODE_SUCCESS:
				dismissLoadingProgress();

				String orderNum = (String) msg.obj;
				startSuccessNext(orderNum);

				break;

			case GET_ORDER_CODE_FAIL:
				dismissLoadingProgress();
				Toast.makeText(IshopConfirmOtherActivity.this, R.string.setting_ishop_commit_fail, Toast.LENGTH_LONG)
						.show();

				break;

			default:
				break;
			}
		}

	};

	/**
	 * 从服务器获取用户圈信息
	 */
	private void getCircleInfoFromServer() {

		// 判断网络状态
		CheckNetworkStatus checknet = new CheckNetworkStatus();
		if (checknet.checkNetWorkStatus(this)) {

			getdataThread.start();
		} else {
			Toast.makeText(this, R.string.register_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A Thread can be started only once, so this field works only because getCircleInfoFromServer
	 * is called a single time from onCreate.
	 */
	Thread getdataThread = new Thread() {

		public void run() {
			super.run();
			getData();
		}

	};

	/**
	 * Runs on getdataThread and fetches up to 1000 circles, then the members of each circle in
	 * turn. A result reaches the UI as exactly one of NO_DATA, DATA_FAIL or DATA_SUCCESS. If the
	 * circle list is empty or fails, group_homeShares stays null and the member phase is skipped.
	 */
	private void getData() {
		int size = 0;
		// 获取圈信息及成员列表
		List<HomeShare> listHomeshare = null;// 从服务器取回的数据
		ResponseListHomeShare rHomeShare = libMagpie.ListHomeShare(
				
				MgPreference.getFlag("sessionid", "", IshopConfirmOtherActivity.this), 
				
				0, 1000);
		if (rHomeShare.errorCode.type == 0) {
			// A null list from the server counts as zero circles.
			size = (null == rHomeShare.homeShareList) ? 0 : rHomeShare.homeShareList.size();
			Log.d(debugTag, "getData()===>>rListHomeShareContent size=" + size);
			if (size > 0) {
				listHomeshare = rHomeShare.homeShareList;
				group_homeShares = listHomeshare;
			} else {// 没有圈信息不再进行获取圈成员操作
				mHandler.sendEmptyMessage(GET_CIRCLR_NO_DATA);
			}

		} else {// 获取圈信息失败
			Log.i(debugTag, "getData===>>rHomeShare.error : " + rHomeShare.errorCode.subCode
					+ rHomeShare.errorCode.Description);
			mHandler.sendEmptyMessage(GET_CIRCLR_DATA_FAIL);
		}

		if (group_homeShares != null) {
			child_joinMembers = new ArrayList<ArrayList<JoinMemberSelect>>();
			// 根据圈信息列表获取每个圈的所有成员

			for (HomeShare homeShare : group_homeShares) {

				ArrayList<JoinMemberSelect> joinMemberSelects = new ArrayList<JoinMemberSelect>();
				// Reset for every circle; after the loop it holds only the last circle's members.
				joinedMembers = new ArrayList<JoinedMember>();

				ResponseListHomeShareMembers rMembers = libMagpie.ListHomeShareMembers(
						MgPreference.getFlag("sessionid", "", IshopConfirmOtherActivity.this), 
						homeShare.shareCode,
						null, 0, 1000, 1);
				if (rMembers.errorCode.type == 0) {
					size = (null == rMembers.joinedMemberList) ? 0 : rMembers.joinedMemberList.size();
					if (size > 0) {
						joinedMembers = rMembers.joinedMemberList;
						
						Log.i(debugTag, "getData()===>>joinedMemberList:size:" + joinedMembers.size());
						// 宝盒身份

						JoinedMember tvbox = new JoinedMember();
						tvbox.imageURL = null;
						tvbox.isOwner = false;
						tvbox.mobileNumber = "tvbox";
						tvbox.nickName = getResources().getString(R.string.ishop_order_tvname);

						joinedMembers.add(0, tvbox);

						// Each entry starts unselected, which also keeps getIsSelected from
						// returning a null Boolean when it is unboxed in the click listener.
						for (JoinedMember joinedMember : joinedMembers) {
							JoinMemberSelect jMemberSelect = new JoinMemberSelect();
							jMemberSelect.setJoinedMember(joinedMember);
							jMemberSelect.setIsSelected(false);
							joinMemberSelects.add(jMemberSelect);
						}
					}
					// Added even when empty, keeping one entry per circle. Example: circles with 3
					// and 0 members give child lists of sizes 4 and 0.
					child_joinMembers.add(joinMemberSelects);
				} else {// 获取圈成员失败
					Log.i(debugTag, "getData===>>rMembers fail : " + rMembers.errorCode.subCode
							+ rMembers.errorCode.Description);
					// One failed circle aborts the whole load, and the early return means
					// DATA_SUCCESS is never sent.
					mHandler.sendEmptyMessage(GET_CIRCLR_DATA_FAIL);
					return;
				}
			}

			mHandler.sendEmptyMessage(GET_CIRCLR_DATA_SUCCESS);
		}

	}

	/**
	 * Called on the main thread after DATA_SUCCESS, so group_homeShares and child_joinMembers are
	 * both filled and index-aligned.
	 */
	private void setCircleAdapter() {

		Log.i(debugTag, "setCircleAdapter===>>group_homeShares:" + group_homeShares.size()
				+ ";child_joinMembers:" + child_joinMembers.size());
		circleAdapter = new circleAdapter(this, group_homeShares, child_joinMembers);

		circleExpandableListView.setAdapter(circleAdapter);

		/*
		 * 一次只展开一个组
		 */
		circleExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				Log.i(debugTag, "setOnGroupClickListener===>>start");
				// Returning true consumes the click, so the list's own expand toggling never runs
				// and only the code here decides. Opening a group first collapses every other open
				// group, keeping at most one group expanded.
				Boolean isExpandBoolean = circleExpandableListView.isGroupExpanded(groupPosition);
				if (isExpandBoolean) {// 关闭
					circleExpandableListView.collapseGroup(groupPosition);
				} else {// 打开
					for (int i = 0; i < group_homeShares.size(); i++) {
						if ((groupPosition != i)
								&& (circleExpandableListView.isGroupExpanded(i) == true)) {// 如果一组点击或者已经打开就不需要判断，把所有不是点击组位置的都要关闭
							circleExpandableListView.collapseGroup(i);
						}
					}
					circleExpandableListView.expandGroup(groupPosition);
				}
				return true;
			}
		});

		circleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				Log.i(debugTag, "setOnChildClickListener===>>start");
				// Selection works like a single radio choice across all circles. Clicking the
				// selected member clears it and both selected fields. Otherwise every other
				// selected entry is cleared first. Example: with (0,2) selected, clicking (1,1)
				// sets (0,2) to false, (1,1) to true and selectedHomeShare to circle 1.
				JoinMemberSelect joinMemberSelect = child_joinMembers.get(groupPosition).get(childPosition);
				Boolean isSelected = joinMemberSelect.getIsSelected();
				if (isSelected) {
					circleAdapter.getChild(groupPosition, childPosition).setIsSelected(false);
					selectedHomeShare = null;
					selectedJoinedMember = null;

				} else {

					for (int i = 0; i < child_joinMembers.size(); i++) {
						for (int j = 0; j < child_joinMembers.get(i).size(); j++) {

							if (groupPosition != i || childPosition != j) {// 非点击的子节点的选中都要设置为false
								if (child_joinMembers.get(i).get(j).getIsSelected()) {
									circleAdapter.getChild(i, j).setIsSelected(false);
								}
							}
						}
					}
					circleAdapter.getChild(groupPosition, childPosition).setIsSelected(true);

					selectedHomeShare = circleAdapter.getGroup(groupPosition);
					selectedJoinedMember = circleAdapter.getChild(groupPosition, childPosition).joinedMember;

				}
				// Selection lives in the JoinMemberSelect objects, so the rows only show the new
				// check marks after this redraw.
				circleAdapter.refresh();
				return true;
			}
		});

	}

	/**
	 * 圈列表 展示
	 * 
	 */
	class circleAdapter extends BaseExpandableListAdapter {

		private List<HomeShare> group = new ArrayList<HomeShare>();
		private List<ArrayList<JoinMemberSelect>> child = new ArrayList<ArrayList<JoinMemberSelect>>();

		private Context mContext;

		LayoutInflater mInflater;

		public circleAdapter(Context mcontext, List<HomeShare> group_homeShares,
				List<ArrayList<JoinMemberSelect>> child_joinmembers) {
			mContext = mcontext;
			mInflater = LayoutInflater.from(mContext);
			group = group_homeShares;
			child = child_joinmembers;
		}

		@Override
		public JoinMemberSelect getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated every time instead of reusing convertView, so the owner star
			// set on one row never carries over to another member's row.
			View view = mInflater.inflate(R.layout.ishop_confirm_child_item, null);

			TextView memberName = (TextView) view.findViewById(R.id.child_owner);
			ImageView member_selected = (ImageView) view.findViewById(R.id.child_check_yes);

			ImageView member_select_no = (ImageView) view.findViewById(R.id.child_check_no);

			// 设置家成员的名称
			// 判断是否是主人，主人需要加五角星
			if (child.get(groupPosition).get(childPosition).joinedMember.isOwner) {// 五角星图片的处理
				Drawable d = getResources().getDrawable(R.drawable.stars_a);
				d.setBounds(0, 0, d.getMinimumHeight(), d.getMinimumWidth());
				memberName.setCompoundDrawables(null, null, d, null);
				memberName.setCompoundDrawablePadding(10);
			}
			memberName.setText(child.get(groupPosition).get(childPosition).joinedMember.nickName);

			// 设置成员的选中状态
			if (child.get(groupPosition).get(childPosition).isSelected) {
				member_selected.setVisibility(View.VISIBLE);
				member_select_no.setVisibility(View.INVISIBLE);
			} else {
				member_selected.setVisibility(View.INVISIBLE);
				member_select_no.setVisibility(View.VISIBLE);
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// Guards the case of no child lists at all; otherwise the lists are index-aligned with
			// group.
			return child.size() == 0 ? 0 : child.get(groupPosition).size();
		}

		@Override
		public HomeShare getGroup(int groupPosition) {

			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {

			return group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ishop_confirm_group_item, null);
			}

			TextView groupName = (TextView) convertView.findViewById(R.id.order_group_name);
			ImageView group_close = (ImageView) convertView.findViewById(R.id.group_expand_close);
			ImageView group_unfold = (ImageView) convertView.findViewById(R.id.group_expand_unfold);

			String groupNameString = group.get(groupPosition).shareName;

			Log.i(debugTag, "getGroupView===>>groupNameString:" + groupNameString);
			// Circles the user owns show shareName, and joined circles show CustomShareName.
			if (getGroup(groupPosition).isOwner) {// owner
				groupName.setText(getGroup(groupPosition).shareName);
			} else {// join
				groupName.setText(getGroup(groupPosition).CustomShareName);
			}

			// Exactly one of the two arrow images is visible, matching the group's expanded state.
			if (isExpanded) {// 展开
				group_close.setVisibility(View.INVISIBLE);
				group_unfold.setVisibility(View.VISIBLE);
			} else {
				group_close.setVisibility(View.VISIBLE);
				group_unfold.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void refresh() {
			notifyDataSetChanged();
		}

	}

	/**
	 * 保存圈成员的信息和选择状态
	 * 
	 */
	class JoinMemberSelect {
		private JoinedMember joinedMember;
		private Boolean isSelected;

		public JoinedMember getJoinedMember() {
			return joinedMember;
		}

		public void setJoinedMember(JoinedMember joinedMember) {
			this.joinedMember = joinedMember;
		}

		public Boolean getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(Boolean isSelected) {
			this.isSelected = isSelected;
		}

	}

}
