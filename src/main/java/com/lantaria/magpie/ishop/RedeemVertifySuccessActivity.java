/*
 * Lets the user pick one share circle to receive a redeem code's benefit, then confirms the
 * redemption with the server. onCreate binds views and copies the group name and redeem code from
 * the launching intent. It takes the circle list and product details from static fields of
 * IshopTradeActivity and fills the page. Tapping rows keeps at most one circle in
 * selectedHomeShare. The confirm button runs the server call on a worker thread, which reports
 * back through mHandler so that the progress dialog closes and either an error toast or
 * RedeemTradeSuccessActivity follows on the UI thread.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.ProductDetail;
import com.lantaria.magpie.module.ResponseValidateRedeemCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.sharecircle.ShareCircleListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RedeemVertifySuccessActivity extends Activity implements View.OnClickListener{
	private final String debugTag = "RedeemVertifySuccessActivity";
	private TextView vertifyTradeOwner;
	private TextView vertifyTradeGroup;
	private Button vertifyTradeButton;
	private ImageView vertifyTradeBack;
	private LinearLayout etimeLayout;
	private ShareCircleListView shareCircleListView;
	private TextView capacity_add;
	private TextView capacity_time;
	private TextView etime_add;
	private TextView etime_time;
	private TextView capacity_for;
	private TextView capacity_nocircle;
	private String groupNameString = null;
	private String redeemCodeString = null;
	private List<HomeShare> joinHomeShares = null;
	private ProductDetail etimeDetails = null;
	private ProductDetail capacityDetails = null;
	private ShareCircleAdapter adapter = null;
	/**
	 * Row state shared by reference with ShareCircleAdapter, so flags changed in the item click
	 * listener show up after adapter.refresh().
	 */
	private List<ShareCirclePicked> shareCirclePickeds = null;
	/**
	 * Circle chosen in the list; null means nothing is picked, which blocks the confirm button. It
	 * is read by the worker thread and by gotoTradeSuccessActivity.
	 */
	private HomeShare selectedHomeShare = null;
	/**
	 * Static, so it is shared by every instance of this activity. It is set before the worker
	 * thread starts and cleared at the end of its run, so repeated confirm taps return early while
	 * a request is in flight.
	 */
	private static boolean isVertifyRedeemCodeRunning = false;
	private DialogProgressBaseStyle waitVertifyLoading = null;
	/**
	 * Message codes the worker thread posts to mHandler.
	 */
	private final int VERTIFY_ERROR = 300;
	private final int VERTIFY_SUCCESS = 301;
	private Boolean isAnalyze = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishop_redeem_verfity_activity);
		// Order matters: initView must run first because initData writes into the owner and group
		// views, and handlePageDisplay needs the shareCirclePickeds list that initData builds.
		initView();
		initData();
		handlePageDisplay();
	};
	
	protected void onResume() {
		super.onResume();
		if(isAnalyze)
		{
			MobclickAgent.onResume(this);
		}
	}

	protected void onPause() {
		super.onPause();
		if(isAnalyze)
		{
			MobclickAgent.onPause(this);
		}
	}
	/**
	 * Shows a short toast centred vertically, using a custom layout whose text view gets the given
	 * string resource.
	 */
	private void showToast(int showMsdId){
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater
				.inflate(
						R.layout.sharecircle_toast_join_numinvalid,
						(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		TextView showMsg = (TextView) layout
				.findViewById(R.id.toast_no_sharecircle_textview);
		showMsg.setText(showMsdId);
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}
	/**
	 * Created in a field initializer with no looper argument, so it is bound to the thread
	 * constructing the activity and handleMessage runs there. That lets the worker thread's result
	 * dismiss the dialog and start the next screen.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case VERTIFY_ERROR:
				dismissLoadingDialog();
				showToast(R.string.redeem_goods_trade_vertify_error);
				break;
			case VERTIFY_SUCCESS:
				dismissLoadingDialog();
				gotoTradeSuccessActivity();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Nulls the field after dismissing, so the next verification builds a fresh dialog.
	 */
	private void dismissLoadingDialog()
	{
		if(waitVertifyLoading != null)
		{
			waitVertifyLoading.dismiss();
			waitVertifyLoading = null;
		}
	}
	private void initView(){
		vertifyTradeButton = (Button)findViewById(R.id.vertify_commit);
		vertifyTradeOwner = (TextView)findViewById(R.id.vertify_ok_name);
		vertifyTradeGroup = (TextView)findViewById(R.id.vertify_ok_group);
		etimeLayout = (LinearLayout)findViewById(R.id.vertify_etime_layout);
		capacity_add = (TextView) findViewById(R.id.capacity_add);
		capacity_time = (TextView) findViewById(R.id.capacity_time);
		capacity_for = (TextView) findViewById(R.id.capacity_for);
		etime_add = (TextView) findViewById(R.id.etime_add);
		etime_time = (TextView) findViewById(R.id.etime_time);
		vertifyTradeBack = (ImageView)findViewById(R.id.vertify_success_back);
		shareCircleListView = (ShareCircleListView)findViewById(R.id.vertify_circle_list);
		
		vertifyTradeBack.setOnClickListener(this);
		vertifyTradeButton.setOnClickListener(this);
		
	}
	private void initData(){
		Intent dataIntent = getIntent();
		groupNameString = dataIntent.getStringExtra("groupName");
		redeemCodeString = dataIntent.getStringExtra("redeemCode");
		Log.i(debugTag, "initData()===>>groupNameString:"+groupNameString);
		Log.i(debugTag, "initData()===>>redeemCodeString:"+(redeemCodeString != null ? "***" : null));
		
		String nickname = MgPreference.getFlag("nickname", "", RedeemVertifySuccessActivity.this);
		vertifyTradeOwner.setText(nickname);
		vertifyTradeGroup.setText(groupNameString);

		// These static fields must already be filled by IshopTradeActivity. joinHomeShares is
		// iterated below and capacityDetails is dereferenced by setCapacity, while etimeDetails
		// may be null and then only hides the extra-time section.
		joinHomeShares = IshopTradeActivity.joinHomeShares;
		etimeDetails = IshopTradeActivity.etimeDetails;
		capacityDetails = IshopTradeActivity.capacityDetails;
		// shareCirclePickeds is null on first creation, and the list is replaced right after in
		// any case.
		if (shareCirclePickeds != null) {
			shareCirclePickeds.clear();
		}

		shareCirclePickeds = new ArrayList<ShareCirclePicked>();
		for (HomeShare homeShare : joinHomeShares) {

			ShareCirclePicked shareCirclePicked = new ShareCirclePicked();
			shareCirclePicked.homeShare = homeShare;
			// Every wrapper starts with a non-null false, which onItemClick and getView unbox.
			shareCirclePicked.isSelected = false;
			shareCirclePickeds.add(shareCirclePicked);

		}

	}
	
	private void handlePageDisplay(){
		if (etimeDetails != null) {
			setEtimeVisible();
		} else {
			setEtimeInvisible();
		}
		setCapacity();
		adapter = new ShareCircleAdapter(shareCirclePickeds);
		shareCircleListView.setFocusable(false);
		shareCircleListView.setAdapter(adapter);
		// Single-selection toggle: tapping the selected row clears it and selectedHomeShare, while
		// tapping another row first clears every row and then marks that one. With rows A and B
		// and A selected, tapping B leaves A false, B true and selectedHomeShare pointing at B's
		// HomeShare.
		shareCircleListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ShareCirclePicked shareCirclePicked = shareCirclePickeds
								.get(position);
						Boolean isSelected = shareCirclePicked.getIsSelected();
						if (isSelected)
						{
							shareCirclePicked.setIsSelected(false);
							shareCirclePickeds.set(position, shareCirclePicked);
							selectedHomeShare = null;
						} 
						else {
							for(int i = 0; i < shareCirclePickeds.size(); i++)
							{
								ShareCirclePicked pickInfo = shareCirclePickeds.get(i);
								pickInfo.setIsSelected(false);
								shareCirclePickeds.set(i, pickInfo);
							}
							selectedHomeShare = shareCirclePicked.homeShare;
							shareCirclePicked.setIsSelected(true);
							shareCirclePickeds.set(position, shareCirclePicked);
						}
						// Redraws the rows so the picked and unpicked icons follow the new flags.
						adapter.refresh();
					}

				});
	}
	/**
	 * Builds each line as a prefix string followed directly by the amount and unit with no
	 * separator; an amount 5 with unit "GB" gives the add prefix then "5GB".
	 */
	private void setCapacity() {
		String capacityAddString = getResources().getString(
				R.string.redeem_trade_success_add)
				+ capacityDetails.amount
				+ capacityDetails.unit;
		String capacityTimeString = getResources().getString(
				R.string.redeem_trade_success_time)
				+ capacityDetails.validAmount
				+ capacityDetails.validUnit;
		capacity_add.setText(capacityAddString);
		capacity_time.setText(capacityTimeString);
	}

	/**
	 * Shows the extra-time section and fills it the same way setCapacity does, from etimeDetails.
	 */
	private void setEtimeVisible() {
		etimeLayout.setVisibility(View.VISIBLE);
		String etimeAddString = getResources().getString(
				R.string.redeem_trade_success_add)
				+ etimeDetails.amount
				+ etimeDetails.unit;
		String etimeTimeString = getResources().getString(
				R.string.redeem_trade_success_time)
				+ etimeDetails.validAmount + etimeDetails.validUnit;
		etime_add.setText(etimeAddString);
		etime_time.setText(etimeTimeString);
	}

	private void setEtimeInvisible() {
		etimeLayout.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.vertify_success_back:
			finish();
			break;
		case R.id.vertify_commit:
			// Confirmation needs a picked circle and a connected network; otherwise only a long
			// toast is shown.
			if(selectedHomeShare == null)
			{
				Toast.makeText(this, R.string.redeem_goods_one, Toast.LENGTH_LONG).show();
			}
			else
			{
				if (new CheckNetworkStatus()
						.checkNetWorkStatus(getApplicationContext()))
				{
					vertifyRedeemCodeFromServerThread();
				} 
				else 
				{
					Toast.makeText(this, R.string.network_error,Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
	}
	private void vertifyRedeemCodeFromServerThread()
	{
		if(isVertifyRedeemCodeRunning)
		{
			return;
		}
		isVertifyRedeemCodeRunning = true;
		if(waitVertifyLoading == null)
		{
			// Created lazily and reused until dismissLoadingDialog clears it.
			waitVertifyLoading = new DialogProgressBaseStyle(RedeemVertifySuccessActivity.this, R.layout.uploaduserphotoprogressbar, R.style.progressBar_dialog);
		}
		waitVertifyLoading.show();
		new Thread()
		{
			@Override
			public void run() 
			{
				// Prepares a Looper for this worker thread; Looper.loop is not called, so the
				// thread ends when run returns.
				Looper.prepare();
				String sessionId = MgPreference.getFlag("sessionid", "",	RedeemVertifySuccessActivity.this);
				// Runs synchronously on this thread with the stored session id, the redeem code
				// from the intent and the picked circle's share code. An errorCode.type of 0 posts
				// VERTIFY_SUCCESS, and any other value posts VERTIFY_ERROR.
				ResponseValidateRedeemCode responseValidateRedeemCode = libMagpie.MobileExtendServiceWithRedeemCode(sessionId, redeemCodeString, selectedHomeShare.shareCode);
				if (responseValidateRedeemCode.errorCode.type == 0) 
				{
					// 兑换成功，关闭提示框
					mHandler.sendEmptyMessage(VERTIFY_SUCCESS);
					Log.i(debugTag,"checkRedeemCodeFromServerThread===>>redeemCode = no error!");
				} 
				else 
				{
					Log.i(debugTag, "checkRedeemCodeFromServerThread fail,error subCode="+ responseValidateRedeemCode.errorCode.subCode+ ";Description="+ responseValidateRedeemCode.errorCode.Description);
					mHandler.sendEmptyMessage(VERTIFY_ERROR);
				}
				// Cleared after the message is posted, so another confirm tap can start a new
				// request.
				isVertifyRedeemCodeRunning = false;
			}
		}.start();
	}
	
	/**
	 * Forwards the group name and the picked circle's name and code; this activity is not finished
	 * and stays on the back stack.
	 */
	private void gotoTradeSuccessActivity()
	{
		Intent mIntent = new Intent();
		mIntent.setClass(RedeemVertifySuccessActivity.this,	RedeemTradeSuccessActivity.class);
		mIntent.putExtra("groupName", groupNameString);
		mIntent.putExtra("shareName", selectedHomeShare.shareName);
		mIntent.putExtra("shareCode", selectedHomeShare.shareCode);
		startActivity(mIntent);
	}
	class ShareCircleAdapter extends BaseAdapter {
		private List<ShareCirclePicked> shareCirclePickeds = null;
		private String cnString = null;

		public ShareCircleAdapter(List<ShareCirclePicked> shareCirclePickeds) {
			this.shareCirclePickeds = shareCirclePickeds;

		}

		class Holder {
			private TextView circleName;
			private TextView circleCapacity;
			private ImageView circlePicked;
			private ImageView circleUnpicked;
		}

		@Override
		public int getCount() {
			return shareCirclePickeds.size();
		}

		@Override
		public Object getItem(int position) {
			return shareCirclePickeds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		/**
		 * Reuses convertView and its Holder tag when available. Every bind sets the name, the
		 * remaining quota and both icons from the row's state, so recycled rows never keep old
		 * values.
		 */
		@Override
		public View getView( int position, 
							 View convertView,
							 ViewGroup parent) 
		{
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(RedeemVertifySuccessActivity.this).inflate(R.layout.ishop_redee_vertify_listitem, null);

				holder = new Holder();
				holder.circleName = (TextView) convertView
						.findViewById(R.id.letvshareing_tv_name);
				holder.circleCapacity = (TextView) convertView
						.findViewById(R.id.letvshareing_volume);
				holder.circlePicked = (ImageView) convertView
						.findViewById(R.id.letvshareing_ibv_check);
				holder.circleUnpicked = (ImageView) convertView
						.findViewById(R.id.letvshareing_ibv);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.circleName.setText(shareCirclePickeds.get(position).homeShare.shareName);
			cnString = getResources().getString(R.string.letv_shareing_yu);
			holder.circleCapacity.setText(cnString+FormatDosageData(shareCirclePickeds.get(position).homeShare.availableQuota));
			// Quotas below 104857600, which FormatDosageData prints as 100.00 MB, are shown in
			// red, others in grey.
			if(shareCirclePickeds.get(position).homeShare.availableQuota < 104857600L)
			{
				holder.circleCapacity.setTextColor(Color.RED);
			}
			else
			{
				holder.circleCapacity.setTextColor(0xFF666666);
			}
			if (shareCirclePickeds.get(position).isSelected) {

				holder.circlePicked.setVisibility(View.VISIBLE);
				holder.circleUnpicked.setVisibility(View.GONE);
				
			} else {
				holder.circlePicked.setVisibility(View.GONE);
				holder.circleUnpicked.setVisibility(View.VISIBLE);

			}

			return convertView;
		}
		public void refresh() {
			this.notifyDataSetChanged();
		}

		/**
		 * Picks the largest unit whose whole-number quotient is positive and prints two decimals.
		 * For 1536, 1536/1024 = 1 > 0 at the KB step, giving "1.50 KB"; 3221225472 gives "3.00
		 * GB"; 1023 falls through to "1023 Byte". Zero and negative values also land in the byte
		 * branch.
		 */
		private String FormatDosageData(long mData) 
		{

			String r = "";

			if (mData / (1024 * 1024 * 1024) > 0) 
			{
				float mF = (float) (mData / (1024 * 1024 *1024.0));
				r = String.format("%1.2f", mF) + " GB";
			} 
			else if (mData / (1024 * 1024) > 0) 
			{
				float mF = (float) (mData / (1024 * 1024.0));
				r = String.format("%1.2f", mF) + " MB";

			} else if (mData / (1024) > 0) {
				float mF = (float) (mData / (1024.0));
				r = String.format("%1.2f", mF) + " KB";

			} else {
				r = mData + " Byte";
			}

			return r;

		}

	}

	/**
	 * Pairs a HomeShare with its selection flag for one list row. The activity and adapter use the
	 * fields directly as well as through the accessors.
	 */
	class ShareCirclePicked implements Serializable {
		private static final long serialVersionUID = 1L;
		HomeShare homeShare;
		Boolean isSelected;
		
		public HomeShare getHomeShare() {
			return homeShare;
		}
		public void setHomeShare(HomeShare homeShare) {
			this.homeShare = homeShare;
		}
		public Boolean getIsSelected() {
			return isSelected;
		}
		public void setIsSelected(Boolean isSelected) {
			this.isSelected = isSelected;
		}
		
	}
}
