/*
 * Shows the share circles an applicant could join and lets the user approve the applicant's
 * pending request into one or more of them. onCreate reads the applicant and request from the
 * Intent, then starts a worker thread that asks libMagpie for the circles along with the
 * applicant's joined and capacity state. The worker posts the finished lists to the main thread
 * through mHandler, and a load message then rebinds ChooseAdapter. Row taps toggle selection in
 * maps keyed by row position and keep the chosen share codes and names in two parallel lists.
 * Confirm calls ApproveJoinRequest for each chosen code on another worker, and mHandler turns the
 * results into toasts and a result Intent before finishing.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dbhelper.DBHelper;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseGetHomeShareInfo;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.notification.NotificationActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareCircleChooseJoinActivity extends Activity {

	private ImageView closeChooseButton = null; // 关闭按钮
	private TextView chooseJoinMemberName = null;
	private ListView chooseJoinListView = null; // listview
	private RelativeLayout confirmJoinButton = null; // 确认按钮

	private String joinNickNameString = null; // 获取申请者NikeName
	private String joinMobileNumber = null;
	private String requestIdString = null;

	private int width;
	private int height;

	/**
	 * Starts empty so getCount returns 0 until the load finishes. Each entry holds the keys
	 * "circlename" and "sharecode", in the order the server listed the circles.
	 */
	private List<Map<String, Object>> prepareChooseListData = new ArrayList<Map<String, Object>>();// 用来展示listview信息
	/**
	 * These three maps are keyed by row position, using the same indexes as prepareChooseListData
	 * and circleCreatedList. They stay null until applyLists runs, but the list has no rows before
	 * then, so neither getView nor a click reads them.
	 */
	private Map<Integer, Boolean> isCircleSelected;// 存储圈子的选中状态
	private Map<Integer, Boolean> isCircleJoined;// 存储圈子加入状态

	private Map<Integer, Boolean> isCircleFull;// 存储圈子满员状态
	private ArrayList<ShareCircleInfo> circleCreatedList = null;// 存储查询已加入圈子信息

	private ChooseAdapter chooseAdapter = null;
	/**
	 * Static, so it is shared by every instance. It is set when an approval pass starts and
	 * cleared when that worker's loop ends, which stops a second confirm tap from starting a
	 * parallel pass.
	 */
	public static boolean isChooseJoinSharecircleRunning = false;
	private DBHelper cDBHelper;
	private static String TAG = "ShareCircleChooseJoinActivity";
	/**
	 * what codes for mHandler. CHOOSE_JOIN_* come from the approval worker and CIRCLE_LOAD_* come
	 * from the load worker.
	 */
	private final int CHOOSE_JOIN_ERROR = 35;
	private final int CHOOSE_JOIN_SUCCEED = 36;
	private final int CIRCLE_LOAD_SUCCESS = 37;
	private final int CIRCLE_LOAD_FAIL = 38;

	/**
	 * The two lists are always added to or removed from together, so index k names the same circle
	 * in both. The error path relies on this to pick the failed circle's name.
	 */
	private ArrayList<String> selectedShareCodeList;
	private ArrayList<String> selectedShareNameList;
	/**
	 * Written by the approval worker on a failed request and read by mHandler when it builds the
	 * "already joined" toast.
	 */
	private String agreeJoinFailCircleName;

	/**
	 * The notifyTime extra, 0 when absent. It is echoed back unchanged in every result Intent so
	 * the caller can tell which notification was handled.
	 */
	private long notifyData;
	private DialogProgressBaseStyle loadingDialog;
	public DialogProgressExtendStyle dialogNoButton;
	/**
	 * Scratch field written by the load worker and by the click listener. It holds whichever
	 * circle was touched last.
	 */
	private ShareCircleInfo joinInfo;
	private String debugTag = "ShareCircleChooseJoinActivity";

	/**
	 * Gates the MobclickAgent calls in onResume and onPause. Nothing here changes it from true.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharecircle_choose_join_activity);
		closeChooseButton = (ImageView) findViewById(R.id.button_joincircle_dismiss);
		chooseJoinMemberName = (TextView) findViewById(R.id.sharecircle_choose_join_nickname);
		chooseJoinListView = (ListView) findViewById(R.id.sharecircle_choose_join_listview);
		confirmJoinButton = (RelativeLayout) findViewById(R.id.sharecircle_choose_join_listview_confirm);
		Intent mIntent = getIntent();
		joinNickNameString = mIntent.getStringExtra("joinNickName");
		joinMobileNumber = mIntent.getStringExtra("joinMobileNumber");
		requestIdString = mIntent.getStringExtra("requestId");
		notifyData = mIntent.getLongExtra("notifyTime", 0);
		Log.i(debugTag, "notifyData===>>" + notifyData);

		Log.i(TAG, "onCreate joinNickNameString : " + joinNickNameString);
		// Must run before showLoadingProgress, because the progress dialog is built with width and
		// height.
		setWidth();
		// Returns at once because the query runs on a thread. The initData call below binds an
		// adapter to the still-empty list, and a second initData call comes from
		// CIRCLE_LOAD_SUCCESS.
		getCircleList();
		showLoadingProgress(R.string.homeshare_add_dialog_zhibo_notice);
		initData();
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

	public void showLoadingProgress(int showMsdId) {
		Log.i(TAG, "showLoadingprogress()");
		// Each call builds a new dialog and keeps only the latest one in dialogNoButton, which is
		// what dismissLoadingProgress closes.
		dialogNoButton = new DialogProgressExtendStyle(this, width, height,
				R.layout.dialog_progress_blackbg, R.style.progressBar_dialog,
				showMsdId);
		dialogNoButton.setCanceledOnTouchOutside(false); // 模态有用
		dialogNoButton.show();
	}

	public void dismissLoadingProgress() {
		if (dialogNoButton != null) {
			dialogNoButton.dismiss();
			// Clearing the reference makes a second dismiss call do nothing.
			dialogNoButton = null;
		}
	}

	private void initData() {
		// 绑定adapter
		chooseJoinMemberName.setText(joinNickNameString);
		// Runs once from onCreate and again after a successful load. Each run creates a fresh
		// adapter over the current fields and sets the click listeners again.
		chooseAdapter = new ChooseAdapter(this);
		chooseJoinListView.setAdapter(chooseAdapter);
		chooseJoinListView.setItemsCanFocus(false);
		bindListViewListener();
	}

	/**
	 * setWidth: <br/>
	 * 设置手机宽高
	 */
	private void setWidth() {
		// 获取宽高
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// Full display size in pixels, used only to size the progress dialog.
		width = d.getWidth();
		height = d.getHeight();
	}

	/**
	 * getCircleList: <br/>
	 * 在子线程中查询圈子列表及申请者在各圈子的加入状态
	 */
	private void getCircleList() {
		// All results are built in local collections and published together through applyLists on
		// the main thread. The adapter therefore never sees the lists half-filled.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// 初始化数据
				final ArrayList<ShareCircleInfo> circleList = new ArrayList<ShareCircleInfo>();
				final ArrayList<String> shareCodeList = new ArrayList<String>();
				final ArrayList<String> shareNameList = new ArrayList<String>();
				final List<Map<String, Object>> chooseListData = new ArrayList<Map<String, Object>>();
				final Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
				final Map<Integer, Boolean> joinedMap = new HashMap<Integer, Boolean>();
				final Map<Integer, Boolean> fullMap = new HashMap<Integer, Boolean>();
				// Swaps all seven fields at once. It runs on mHandler's main thread, which is also
				// where getView and the click listeners read these fields.
				final Runnable applyLists = new Runnable() {
					@Override
					public void run() {
						circleCreatedList = circleList;
						selectedShareCodeList = shareCodeList;
						selectedShareNameList = shareNameList;
						prepareChooseListData = chooseListData;
						isCircleSelected = selectedMap;
						isCircleJoined = joinedMap;
						isCircleFull = fullMap;
					}
				};
				Log.i(debugTag, "getCircleList : joinMobileNumber : "
						+ joinMobileNumber);

				// The session id comes from MgPreference under "sessionid", defaulting to an empty
				// string. The applicant's number is sent so the server can report isJoin for each
				// circle.
				ResponseListHomeShare rListHomeShare = libMagpie
						.ListHomeShareWithMember(MgPreference.getFlag(
								"sessionid", "", ShareCircleChooseJoinActivity.this), joinMobileNumber);
				// An errorCode.type of 0 is treated as success here and in every other libMagpie
				// call in this class.
				if (rListHomeShare.errorCode.type == 0) {
					// A null homeShareList counts as zero circles, so the loop is skipped and
					// empty collections are published.
					int circleSize = rListHomeShare.homeShareList == null ? 0
							: rListHomeShare.homeShareList.size();
					Log.d(debugTag, "ListHomeShare size=" + circleSize);

					for (int i = 0; i < circleSize; i++) {
						joinInfo = new ShareCircleInfo();
						joinInfo.setCircleAuthCode(rListHomeShare.homeShareList
								.get(i).shareCode);
						joinInfo.setOriCircleName(rListHomeShare.homeShareList
								.get(i).shareName);

						Map<String, Object> circleInfoMap = new HashMap<String, Object>();
						circleInfoMap.put("circlename",
								joinInfo.getOriCircleName());
						circleInfoMap.put("sharecode",
								joinInfo.getCircleAuthCode());
						Log.d(debugTag,
								" shareName=" + joinInfo.getOriCircleName());
						Log.d(debugTag,
								" shareCode=" + joinInfo.getCircleAuthCode());
						chooseListData.add(circleInfoMap);

						circleList.add(joinInfo);
						// Index i is used as the key in all three maps, which keeps them aligned
						// with the row position that getView and onItemClick receive.
						selectedMap.put(i, false);
						Log.i(debugTag,
								" rListHomeShare.homeShareList.get(i).isJoin"
										+ rListHomeShare.homeShareList.get(i).isJoin);
						joinedMap.put(i,
								rListHomeShare.homeShareList.get(i).isJoin);

						// A circle counts as full once its member count reaches the limit. For
						// example, 4 of 5 gives false and 5 of 5 gives true.
						if (rListHomeShare.homeShareList.get(i).memeberCount < rListHomeShare.homeShareList
								.get(i).limitMembers) {
							fullMap.put(i, false);
						} else {
							fullMap.put(i, true);
						}

					}
					// 如果只有一个圈子，设置为已选中状态
					if (circleSize == 1) {
						// With exactly one circle, row 0 is preselected and its code and name are
						// queued, so confirm works without a tap.
						selectedMap.put(0, true);
						joinInfo = circleList.get(0);
						shareCodeList.add(joinInfo.getCircleAuthCode());
						shareNameList.add(joinInfo.getOriCircleName());
					}
					// applyLists is posted before the message on the same queue, so the fields are
					// already set when CIRCLE_LOAD_SUCCESS calls initData.
					if (mHandler != null) {
						mHandler.post(applyLists);
						mHandler.sendEmptyMessage(CIRCLE_LOAD_SUCCESS);
					}

				} else {
					// The failure path also publishes the empty collections, so
					// selectedShareCodeList becomes an empty list instead of null.
					mHandler.post(applyLists);
					mHandler.sendEmptyMessage(CIRCLE_LOAD_FAIL);
					Log.d(debugTag,
							"ListHomeShare fail,  subcode="
									+ rListHomeShare.errorCode.subCode
									+ " Description="
									+ rListHomeShare.errorCode.Description);
				}
			}

		}).start();

	}

	// 填充listview适配器

	private class ChooseViewHolder {
		/**
		 * Caches the four row views in the row's tag, so recycled rows skip findViewById.
		 */
		public ImageView circleCheckBox;
		public TextView circleName;
		public TextView circleJoined;
		public TextView circleFull;

	}

	public class ChooseAdapter extends BaseAdapter {

		private LayoutInflater chooseInflater;

		public ChooseAdapter(Context mContext) {
			super();
			chooseInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return prepareChooseListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChooseViewHolder chooseViewHolder = null;
			// A null convertView means no row can be recycled. The layout is inflated without a
			// parent, and the holder is attached as the tag.
			if (convertView == null) {
				chooseViewHolder = new ChooseViewHolder();
				convertView = chooseInflater.inflate(
						R.layout.sharecircle_choose_join_listitem, null);
				chooseViewHolder.circleName = (TextView) convertView
						.findViewById(R.id.choose_join_circlename);
				chooseViewHolder.circleCheckBox = (ImageView) convertView
						.findViewById(R.id.choose_join_checkbox);
				chooseViewHolder.circleJoined = (TextView) convertView
						.findViewById(R.id.choose_has_joined);
				chooseViewHolder.circleFull = (TextView) convertView
						.findViewById(R.id.choose_circle_full);
				
				convertView.setTag(chooseViewHolder);
			} else {
				chooseViewHolder = (ChooseViewHolder) convertView.getTag();
			}

			// The name is read from the "circlename" key. In the branches below, full takes
			// precedence over joined. Only a circle that is neither shows the checkbox, drawn with
			// check_selected or check_not depending on isCircleSelected.
			chooseViewHolder.circleName.setText(prepareChooseListData.get(
					position).get("circlename")
					.toString());

			// 根据isCircleSelected的值来判断是否选中
			// 根据isCircleJoined的值来判断是否已加入圈子
			// 根据isCircleFull来判断圈子是否满员
			if (isCircleFull.get(position)) {
				chooseViewHolder.circleCheckBox.setVisibility(View.INVISIBLE);
				chooseViewHolder.circleJoined.setVisibility(View.INVISIBLE);
				chooseViewHolder.circleFull.setVisibility(View.VISIBLE);
			} else if (isCircleJoined.get(position)) {
				 chooseViewHolder.circleCheckBox.setVisibility(View.INVISIBLE);
				chooseViewHolder.circleJoined.setVisibility(View.VISIBLE);
				chooseViewHolder.circleFull.setVisibility(View.INVISIBLE);
			} else if (isCircleSelected.get(position)) {
						chooseViewHolder.circleCheckBox.setVisibility(View.VISIBLE);
						chooseViewHolder.circleJoined.setVisibility(View.INVISIBLE);
						chooseViewHolder.circleFull.setVisibility(View.INVISIBLE);

						// The background is set on every bind because a recycled row may still
						// carry the previous row's check state.
						chooseViewHolder.circleCheckBox
						.setBackgroundResource(R.drawable.check_selected);
				
			} else {

				chooseViewHolder.circleCheckBox.setVisibility(View.VISIBLE);
				chooseViewHolder.circleJoined.setVisibility(View.INVISIBLE);
				chooseViewHolder.circleFull.setVisibility(View.INVISIBLE);

				chooseViewHolder.circleCheckBox
						.setBackgroundResource(R.drawable.check_not);
			}

			return convertView;
		}

	}

	private void bindListViewListener() {
		// Selection follows the same rule as getView: only rows that are neither joined nor full
		// react to a tap.
		chooseJoinListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 如果选择的圈子却未加入
						// 并且该圈子未满员才可以选择
						if (!isCircleJoined.get(position) && 
								!isCircleFull.get(position)) {
						
							
								// A tap toggles the row. The share code and name are added to or
								// removed from the parallel lists in step with the map.
								if (isCircleSelected.get(position)) {
									isCircleSelected.put(position, false);

									if (circleCreatedList != null
											&& selectedShareCodeList != null) {
										joinInfo = circleCreatedList
												.get(position);
										// remove(Object) drops the first equal string from each
										// list.
										selectedShareCodeList.remove(joinInfo
												.getCircleAuthCode());
										selectedShareNameList.remove(joinInfo
												.getOriCircleName());
									}
								} else {
									isCircleSelected.put(position, true);

									if (circleCreatedList != null
											&& selectedShareCodeList != null) {
										joinInfo = circleCreatedList
												.get(position);
										// 将选中的sharecode放入列表
										selectedShareCodeList.add(joinInfo
												.getCircleAuthCode());
										selectedShareNameList.add(joinInfo
												.getOriCircleName());
									}

								}

								// Redraws the rows so the checkbox matches the updated
								// isCircleSelected map.
								chooseAdapter.notifyDataSetChanged();
								Log.e(TAG,
										"setOnItemClickListener , selectedShareCodeList="
												+ selectedShareCodeList
														.toString());

						}

					}
				});

			// Closes without setResult, so the caller receives no result data.
			closeChooseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
				}
			});

		
		// Three cases follow. A non-empty selection starts approval. An empty list shows the
		// "choose a circle" toast. A null list, meaning no load result was ever published, shows
		// the failure toast.
		confirmJoinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//如果有选择好圈子则逐个同意加入
				if (selectedShareCodeList != null && selectedShareCodeList.size() > 0) {
					if(!isChooseJoinSharecircleRunning){
						isChooseJoinSharecircleRunning = true;
						showLoadingDialog();
						new Thread(new Runnable() {

							@Override
							public void run() {
								Log.d(TAG, "choose to agree join");
								// Gives the worker thread its own Looper.
								Looper.prepare();

								// Requests are sent one at a time in selection order, and the loop
								// does not stop on a failure. For example, with three codes where
								// the second fails, mHandler gets CHOOSE_JOIN_ERROR for index 1
								// and then CHOOSE_JOIN_SUCCEED after index 2 succeeds.
								// CHOOSE_JOIN_SUCCEED is sent only when the last index succeeds.
								for (int k = 0; k < selectedShareCodeList.size(); k++) {
									Log.i(TAG,
											"selectedShareCodeList.get(= "
													+ k
													+ ") ="
													+ selectedShareCodeList
															.get(k));
									ResponseErrorCode approveErrorCode = libMagpie
											.ApproveJoinRequest(
													MgPreference.getFlag(
															"sessionid", "",
															ShareCircleChooseJoinActivity.this),
													selectedShareCodeList
															.get(k),
													joinMobileNumber, true,
													requestIdString);
									
									if(approveErrorCode.errorCode.type == 0){
										Log.d(TAG,"======response ok when agree to join  seleted sharecircle ,k="+k);
										if (k == selectedShareCodeList.size()-1) {
											if (mHandler != null)
												mHandler.sendEmptyMessage(CHOOSE_JOIN_SUCCEED);
										}
									}else{
										// Index k matches because the name list is kept parallel
										// to the code list.
										agreeJoinFailCircleName = selectedShareNameList.get(k);

										if (mHandler != null) {
											Message errorMessage = new Message();
											errorMessage.what = CHOOSE_JOIN_ERROR;
											// The subCode is boxed as an Integer in obj, and
											// handleMessage unboxes it to choose the toast and
											// whether to finish.
											errorMessage.obj = Integer.valueOf(approveErrorCode.errorCode.subCode);
											mHandler.sendMessage(errorMessage);
										}

									}
									

								}
								// Cleared after every request has been tried, which lets a later
								// confirm start a new pass.
								isChooseJoinSharecircleRunning = false;

							}
							
						}).start();
						
					}

				}else if(selectedShareCodeList != null && selectedShareCodeList.size() == 0){
					Log.i(TAG,"selectedShareCodeList.size = 0 ");
					Toast.makeText(
							ShareCircleChooseJoinActivity.this,
							ShareCircleChooseJoinActivity.this.getResources()
									.getString(
											R.string.sharecircle_agreejoin_dialog_choose),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							ShareCircleChooseJoinActivity.this,
							ShareCircleChooseJoinActivity.this.getResources()
									.getString(
											R.string.sharecircle_agreejoin_dialog_fail),
							Toast.LENGTH_LONG).show();
					Log.i(TAG, "selectedShareCodeList = null ");
				}

			}

		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from both workers
	 * are handled on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CHOOSE_JOIN_ERROR: {
				hideLoadingDialog();
				// Only the subcodes 31 and 24 finish the activity with a result. The subcodes 1,
				// 87 and any other value show a toast and leave the screen open.
				int agreeJoinError = (Integer) msg.obj;
				// 错误代码
				Log.d(debugTag, "-----agreeJoinError="+agreeJoinError);
				if(agreeJoinError == 1){
					//无网络连接
					Toast.makeText(
							ShareCircleChooseJoinActivity.this,
							ShareCircleChooseJoinActivity.this.getResources()
									.getString(
											R.string.network_error),
							Toast.LENGTH_LONG).show();
				}else if(agreeJoinError == 87){
					//圈子满员
					Toast.makeText(
							ShareCircleChooseJoinActivity.this,
							ShareCircleChooseJoinActivity.this.getResources()
									.getString(
											R.string.member_full),
							Toast.LENGTH_LONG).show();
				}else if(agreeJoinError == 31){//已加入圈子
					String alreadyJoinOne = ShareCircleChooseJoinActivity.this.
						getResources().getString(R.string.sharecircle_member_already_in);
					String alreadyJoinTwo = ShareCircleChooseJoinActivity.this.
					getResources().getString(R.string.sharecircle_member_already_incircle);
					
					if(agreeJoinFailCircleName != null){
						// The toast reads prefix + circle name + suffix. If no failed name was
						// recorded, only the prefix is shown.
						alreadyJoinOne = alreadyJoinOne + agreeJoinFailCircleName + alreadyJoinTwo;
					}
					Toast.makeText(ShareCircleChooseJoinActivity.this, alreadyJoinOne,Toast.LENGTH_LONG)
					.show();
					Intent dataIntent = new Intent();
					dataIntent.setClass(ShareCircleChooseJoinActivity.this,
							NotificationActivity.class); // 已经加入，需要更新界面
					dataIntent.putExtra("result", 1);
					dataIntent.putExtra("notifyTime", notifyData);
					// Every finishing path uses result code 1. The "result" extra tells them
					// apart: 0 for success, 1 for already joined, 2 for request withdrawn.
					setResult(1, dataIntent);
					finish();
				}else if(agreeJoinError ==24){//申请已被撤销
					// A second hide is harmless, because the first call already cleared
					// loadingDialog.
					hideLoadingDialog();
					String overJoin = getString(R.string.apply_joinsuc_cancel);
					Toast.makeText(ShareCircleChooseJoinActivity.this, overJoin,Toast.LENGTH_LONG)
					.show();
					Intent dataIntent = new Intent();
					dataIntent.setClass(ShareCircleChooseJoinActivity.this,
							NotificationActivity.class); // 申请已撤销，需要更新界面
					dataIntent.putExtra("result", 2);
					dataIntent.putExtra("notifyTime", notifyData);
					setResult(1, dataIntent);
					finish();
				}else{
					//其他错误，显示圈子处理异常
					Toast.makeText(
							ShareCircleChooseJoinActivity.this,
							ShareCircleChooseJoinActivity.this.getResources()
									.getString(
											R.string.sharecircle_server_exception),
							Toast.LENGTH_LONG).show();
				}
				break;

			}

			case CHOOSE_JOIN_SUCCEED: {
				hideLoadingDialog();
				String ok = getString(R.string.apply_joinsuc_title);
				Toast.makeText(ShareCircleChooseJoinActivity.this, ok,
						Toast.LENGTH_LONG).show();

				Intent dataIntent = new Intent();
				dataIntent.setClass(ShareCircleChooseJoinActivity.this,
						NotificationActivity.class); // 已经加入，需要更新界面
				dataIntent.putExtra("result", 0);
				dataIntent.putExtra("notifyTime", notifyData);
				setResult(1, dataIntent);
				finish();

				break;

			}

			case CIRCLE_LOAD_SUCCESS: {
				dismissLoadingProgress();
				// Rebinds a fresh adapter, now backed by the lists applyLists just published.
				initData();
			}
				break;

			case CIRCLE_LOAD_FAIL: {
				// On a failed load, only the progress dialog is closed. The list stays empty and
				// no toast is shown.
				dismissLoadingProgress();
			}
				break;
			}
		}
	};

	private void showLoadingDialog() {
		// Reuses the existing dialog if one is still held. hideLoadingDialog clears it, so the
		// next show builds a new one.
		if (loadingDialog == null) {
			loadingDialog = new DialogProgressBaseStyle(
					ShareCircleChooseJoinActivity.this,
					R.layout.uploaduserphotoprogressbar,
					R.style.progressBar_dialog);
		}
		loadingDialog.show();
	}

	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Updates the local database after an approval. It increments the circle's member count,
	 * fetches the circle's current members from the server, replaces the stored member rows with
	 * them, and asks the member box screen to reload.
	 */
	private void insertAgreedMember(String shareCodeAdd) {
		cDBHelper = new DBHelper(ShareCircleChooseJoinActivity.this);
		cDBHelper.openDatabase();
		// The count is increased before the server call, so it changes even if the fetch below
		// fails.
		cDBHelper.increaseCircleMemberSum(shareCodeAdd);
		ArrayList<String> shareCodeListSingle = new ArrayList<String>();
		shareCodeListSingle.add(shareCodeAdd);
		ResponseGetHomeShareInfo getHomeShareInfo = libMagpie.GetHomeShareInfo(
				MgPreference.getFlag("sessionid", "", ShareCircleChooseJoinActivity.this),
				shareCodeListSingle);
		// Member rows are touched only when the fetch succeeds. A null member list leaves the
		// existing rows in place.
		if (getHomeShareInfo != null
				&& getHomeShareInfo.errorCode.type == 0) {

			if (getHomeShareInfo.joinedMemberList != null) {
				// Deleting first and then inserting every returned member makes the stored rows
				// match the server list.
				cDBHelper.deleteMemberOfSpecifiedCircle(shareCodeAdd);
				for (int j = 0; j < getHomeShareInfo.joinedMemberList.size(); j++) {
					ShareCircleMemberInfo memberInfo = new ShareCircleMemberInfo();

					memberInfo.setCircleId(shareCodeAdd);
					// Each member's join time is set to the circle's createdTime.
					memberInfo.setJoinTime(getHomeShareInfo.createdTime);
					// The mobile number is used both as the member id and as the phone number.
					memberInfo
							.setMemberId(getHomeShareInfo.joinedMemberList
									.get(j).mobileNumber);
					memberInfo
							.setMemberCustomName(getHomeShareInfo.joinedMemberList
									.get(j).nickName);
					memberInfo
							.setMemberPhotoPath(getHomeShareInfo.joinedMemberList
									.get(j).imageURL);
					memberInfo
							.setMemberTel(getHomeShareInfo.joinedMemberList
									.get(j).mobileNumber);

					// The owner is stored with a manager flag of 1 and every other member with 0.
					if (getHomeShareInfo.joinedMemberList.get(j).isOwner) {
						memberInfo.setismemberManager(1);
					} else {
						memberInfo.setismemberManager(0);
					}

					cDBHelper.insertMember(memberInfo);

				}
			}

		}

		// Reloading happens only when ShareCreateMemberBoxActiviy has published its handler.
		if (ShareCreateMemberBoxActiviy.memberBoxHandler != null) {
			ShareCreateMemberBoxActiviy.memberBoxHandler.sendEmptyMessage(ShareCreateMemberBoxActiviy.REFRESH_MEMBER_BOX_LIST_FROM_SQLITE);
		}

	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
