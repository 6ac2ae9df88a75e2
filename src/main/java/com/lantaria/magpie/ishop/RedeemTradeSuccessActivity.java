/*
 * Shows the result of a redemption: the user's nickname, the center name, and optional blocks for
 * a time gain and a capacity gain. onCreate binds the views first, because initData sets text on
 * them. initData then reads the center and share-circle names from the intent and the gain details
 * from static fields of IshopTradeActivity. Finally handlePageDisplay chooses which blocks appear.
 * The capacity block has three visible forms: labelled with the circle named in the intent,
 * labelled with the single joined circle, or showing the no-circle text.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.ProductDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 该页面是兑换成功后返回的成功页面
 */
public class RedeemTradeSuccessActivity extends Activity {
	
	private final String debugTag = "RedeemTradeSuccessActivity";
	
	private ImageView redeemTradeback = null; // 页面回退按钮
	
	private LinearLayout capacityLayout = null;
	private LinearLayout etimeLayout = null;
	
	private TextView redeemTradeOwner = null;//兑换的对象，即用户昵称
	private TextView redeemTradeGroup = null; //兑换的中心
	
	private TextView capacity_add = null;//容量增益
	private TextView capacity_time = null;//容量增益有效期
	private TextView capacity_for = null;//增益分享圈名
	private TextView capacity_nocircle = null;//没有分享圈名
	private TextView etime_add = null;//时长增益
	private TextView etime_time = null;//时长增益有效期
	
	
	private String groupNameString = null; //兑换分中心名
	private String homeShareName = null; //点击兑换项目所使用的分享圈名
	private String homeShareCode = null; //点击兑换项目所使用的分享圈编码
	
	/**
	 * These three are filled in initData from IshopTradeActivity's static fields; a null value
	 * means that list or gain is absent, and handlePageDisplay branches on it.
	 */
	private List<HomeShare> joinHomeShares = null; 
	private ProductDetail etimeDetails = null; 
	private ProductDetail capacityDetails = null; 
	
	// 是否进行统计分析
	private Boolean isAnalyze = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishop_trade_success_activity);

		initView();
		initData();
		
		handlePageDisplay();
	}

	protected void onResume() {
		super.onResume();
		if (isAnalyze)
		{
			MobclickAgent.onResume(this);
		}
	}

	protected void onPause() {
		super.onPause();
		if (isAnalyze)
		{		
			MobclickAgent.onPause(this);
		}
	}
	
	/**
	 * 获取各个View控件
	 */
	private void initView()
	{
		redeemTradeback = (ImageView)findViewById(R.id.trade_success_back);
		
		redeemTradeOwner = (TextView)findViewById(R.id.trade_ok_name);
		redeemTradeGroup = (TextView)findViewById(R.id.trade_ok_group);	
		
		capacityLayout = (LinearLayout)findViewById(R.id.capacity_layout);	
		etimeLayout = (LinearLayout)findViewById(R.id.etime_layout);	
		
		capacity_add = (TextView)findViewById(R.id.capacity_add);	
		capacity_time = (TextView)findViewById(R.id.capacity_time);	
		capacity_for = (TextView)findViewById(R.id.capacity_for);	
		capacity_nocircle = (TextView)findViewById(R.id.capacity_nocircle);	
		
		etime_add = (TextView)findViewById(R.id.etime_add);	
		etime_time = (TextView)findViewById(R.id.etime_time);	
		
		redeemTradeback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The back image only closes this page; no result is sent back.
				RedeemTradeSuccessActivity.this.finish();
			}
			
		});		
	}
	
	/**
	 * 初始化页面所使用的所有数据信息
	 */
	private void initData()
	{
		Intent dataIntent = getIntent();
		groupNameString = dataIntent.getStringExtra("groupName");
		homeShareName = dataIntent.getStringExtra("shareName");
		homeShareCode = dataIntent.getStringExtra("shareCode");
		Log.i(debugTag, "initData()===>>groupNameString:" + groupNameString );
		
        // An empty string is passed as the fallback, so a missing nickname is shown as empty text.
        String name = MgPreference.getFlag("nickname", "", this);
		 Log.i(debugTag, "initData()===>>name:" + name );
        
        redeemTradeOwner.setText(name);
        redeemTradeGroup.setText(groupNameString);

        // These come from static fields of IshopTradeActivity, not from the intent, so they hold
        // whatever that activity last stored. If they are null, the time block is hidden, and
        // so is the capacity block.
        joinHomeShares = IshopTradeActivity.joinHomeShares;
        etimeDetails = IshopTradeActivity.etimeDetails;
        capacityDetails = IshopTradeActivity.capacityDetails;
	}
	
	/**
	 *初始化页面显示
	 */
	private void handlePageDisplay()
	{
		// A null list counts as zero circles, so the size checks below need no null test of their
		// own.
		int homeShareSize = (null == joinHomeShares) ? 0 : joinHomeShares.size();
		
		//处理时长增益显示
		if (null != etimeDetails)
		{
             // The time block depends only on etimeDetails; it is independent of every capacity
             // case.
             setEtimeVisible();
		}
		else 
		{
			setEtimeInvisible();
		}
		//处理容量增益
		if (null != homeShareName && null != capacityDetails)
		{
			 // Without capacity details this branch is skipped and the capacity block ends up
			 // hidden.
			 setCapacityVisible();
		}
		//显示为无分享圈的默认方式
		else if (null != capacityDetails && homeShareSize == 0)
		{
			 // Reached when capacity details exist, no share name came in, and no circle is joined
			 // or the list is null: the no-circle text replaces the circle label.
			 setCapacityVisibleNoCircle();
		}
		//显示为一个分享圈的默认方式，表示只加入了一个分享圈
		else if (null != capacityDetails && homeShareSize == 1)
		{
			// Reached when there is no share name from the intent and exactly one joined circle,
			// so the label uses that circle and joinHomeShares.get(0) is within range.
			setCapacityVisibleOneCircle();
		}
		else 
		{
			// Reached when capacityDetails is null, or when it is set but no share name came in
			// and two or more circles are joined. For example, capacity details present, shareName
			// null and 3 circles leave the capacity block hidden.
			setCapacityInvisible();
		}
		
	}
	/**
	 * 设置时长增益页面显示
	 */
	private void setEtimeVisible()
	{
		// Each line is a resource prefix followed by amount and unit with no separator, so amount
		// 30 with unit "days" gives prefix + "30days"; the validity line uses validAmount and
		// validUnit the same way.
		etimeLayout.setVisibility(View.VISIBLE);
		 //处理时长增益有效期
    	String  etimeAddString = getResources().getString(R.string.redeem_trade_success_add)+etimeDetails.amount+etimeDetails.unit;
    	String  etimeTimeString = getResources().getString(R.string.redeem_trade_success_time)+etimeDetails.validAmount+etimeDetails.validUnit;
    	etime_add.setText(etimeAddString);
    	etime_time.setText(etimeTimeString);
		
	}
	/**
	 * 设置时长增益页面不显示
	 */
	private void setEtimeInvisible()
	{
		// GONE removes the block from the layout rather than only hiding it, so the views below
		// move up into its space.
		etimeLayout.setVisibility(View.GONE);
		
	}
	
	/**
	 * 设置容量增益页面显示（只加入一个分享圈）
	 */
	private void setCapacityVisibleOneCircle()
	{
		// capacity_for and capacity_nocircle are always switched in opposite directions in the
		// visible variants, so only one of the two labels shows.
		capacityLayout.setVisibility(View.VISIBLE);
		capacity_for.setVisibility(View.VISIBLE);
		capacity_nocircle.setVisibility(View.GONE);
		 //处理容量增益有效期
    	String  capacityAddString = getResources().getString(R.string.redeem_trade_success_add)+capacityDetails.amount+capacityDetails.unit;
    	String  capacityTimeString = getResources().getString(R.string.redeem_trade_success_time)+capacityDetails.validAmount+capacityDetails.validUnit;
    	// The label takes the joined circle's shareName field; handlePageDisplay only calls this
    	// method when the list holds exactly one entry.
    	String  capacityForString = getResources().getString(R.string.redeem_trade_success_for)+joinHomeShares.get(0).shareName;
    	Log.i(debugTag, "setCapacityVisibleOneCircle===>>capacityAddString: " + capacityAddString
    			+ ";capacityTimeString:" + capacityTimeString + ";capacityForString:" + capacityForString );
    	
    	capacity_add.setText(capacityAddString);
    	capacity_time.setText(capacityTimeString);
    	capacity_for.setText(capacityForString);
		
	}
	
	
	/**
	 * 设置容量增益页面显示
	 */
	private void setCapacityVisible()
	{
		capacityLayout.setVisibility(View.VISIBLE);
		capacity_for.setVisibility(View.VISIBLE);
		capacity_nocircle.setVisibility(View.GONE);
		 //处理容量增益有效期
    	String  capacityAddString = getResources().getString(R.string.redeem_trade_success_add)+capacityDetails.amount+capacityDetails.unit;
    	String  capacityTimeString = getResources().getString(R.string.redeem_trade_success_time)+capacityDetails.validAmount+capacityDetails.validUnit;
    	// The circle name passed in the intent is used here; handlePageDisplay checks it before
    	// the circle count, so a given name wins however many circles are joined.
    	String  capacityForString = getResources().getString(R.string.redeem_trade_success_for)+homeShareName;
    	
    	Log.i(debugTag, "setCapacityVisibleOneCircle===>>capacityAddString: " + capacityAddString
    			+ ";capacityTimeString:" + capacityTimeString + ";capacityForString:" + capacityForString );
    	
    	capacity_add.setText(capacityAddString);
    	capacity_time.setText(capacityTimeString);
    	capacity_for.setText(capacityForString);
		
	}
	/**
	 * 设置容量增益页面完全没有分享圈时候的默认显示
	 */
	private void setCapacityVisibleNoCircle()
	{
		// capacity_for is hidden in this variant, so its text is left unset.
		capacityLayout.setVisibility(View.VISIBLE);
		capacity_for.setVisibility(View.GONE);
		capacity_nocircle.setVisibility(View.VISIBLE);
		 //处理容量增益有效期
    	String  capacityAddString = getResources().getString(R.string.redeem_trade_success_add)+capacityDetails.amount+capacityDetails.unit;
    	String  capacityTimeString = getResources().getString(R.string.redeem_trade_success_time)+capacityDetails.validAmount+capacityDetails.validUnit; 	
    	
    	capacity_add.setText(capacityAddString);
    	capacity_time.setText(capacityTimeString);
		
	}
	/**
	 * 设置容量增益页面不显示
	 */
	private void setCapacityInvisible()
	{
		// Only the outer layout is hidden; the visibility of the inner labels is not changed here.
		capacityLayout.setVisibility(View.GONE);
		
	}
	
	
}
