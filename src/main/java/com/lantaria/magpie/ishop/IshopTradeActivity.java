/*
 * Lets the user enter a redeem code, checks it with the server on a worker thread, and opens a
 * success screen when the server accepts it. A tap on the commit button runs local checks first:
 * the code must be non-empty, exactly 14 characters long, and the device must be online. Only then
 * does it start a background check, guarded by a static busy flag and shown with a progress
 * dialog. On success, handleCheckRedeemResponse stores the returned home shares and products in
 * the static fields and chooses the next activity. On failure, the server sub-code becomes a
 * message for mHandler, which closes the dialog and shows a custom toast.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.ProductDetail;
import com.lantaria.magpie.module.ResponseValidateRedeemCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class IshopTradeActivity extends Activity implements OnClickListener {

	private final String debugTag = "IshopTradeActivity";

	private Button commitRedeem;
	private EditText inputRedeem;

	/**
	 * These are public static, so they live beyond any one instance of this activity; each
	 * successful check clears them and then fills them again.
	 */
	public static List<HomeShare> joinHomeShares = null;
	public static ProductDetail etimeDetails = null;
	public static ProductDetail capacityDetails = null;

	private DialogProgressBaseStyle waitCheckLoading = null;

	private String redeemCodeString = null;
	private String groupNameString = null;

	private List<ProductDetail> productDetails = null;

	/**
	 * Static, so only one server check runs at a time across all instances; it is set before the
	 * worker thread starts and cleared at the end of its run, so taps while a check is pending do
	 * nothing.
	 */
	private static boolean isCheckRedeemCodeRunning = false;

	/**
	 * Message codes sent from the worker thread to mHandler; they only need to differ from each
	 * other and from other what values.
	 */
	private final int REDEEM_INVALID = 300;
	private final int REDEEM_BEEN_UESD = 301;
	private final int REDEEM_HAS_EXPIRED = 302;

	/**
	 * Gates the MobclickAgent session calls in onResume and onPause; the code shown never sets it
	 * to false.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishop_trade_activity);
		commitRedeem = (Button) findViewById(R.id.redeem_commit);
		inputRedeem = (EditText) findViewById(R.id.redeem_input);
		commitRedeem.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze)
			MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze)
			MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.redeem_commit:
			handleCommitRedeemCase();
			break;

		default:
			break;
		}
	}

	private void handleCommitRedeemCase() {
		redeemCodeString = inputRedeem.getText().toString();
		Log.i(debugTag, "handleCommitRedeemCase()===>>redeemCodeString:"
				+ redeemCodeString);
		// The checks run in this order and stop at the first failure: empty input, then length,
		// then connectivity; for example, a 13-character code shows note02 and never reaches the
		// network.
		if (CheckInput.emplyCheck(redeemCodeString)) {
			Toast.makeText(IshopTradeActivity.this,
					R.string.setting_ishop_trade_note01, Toast.LENGTH_LONG)
					.show();
		} else if (redeemCodeString.length() != 14) {
			Toast.makeText(IshopTradeActivity.this,
					R.string.setting_ishop_trade_note02, Toast.LENGTH_LONG)
					.show();
		} else if (new CheckNetworkStatus()
				.checkNetWorkStatus(getApplicationContext())) {
			checkRedeemCodeFromServerThread(redeemCodeString);
		} else {
			Toast.makeText(IshopTradeActivity.this, R.string.network_error,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Starts the server check unless one is already running; in that case the call returns without
	 * any feedback to the user.
	 */
	private void checkRedeemCodeFromServerThread(
			final String needCheckedRedeemCode) {
		Log.i(debugTag,
				"checkRedeemCodeFromServerThread()===>>start:needCheckedRedeemCode:"
						+ needCheckedRedeemCode);
		if (!isCheckRedeemCodeRunning) {
			isCheckRedeemCodeRunning = true;
			// The dialog is built lazily and kept until dismissLoadingDialog sets it to null, so a
			// later check builds a new one.
			if (waitCheckLoading == null) {
				waitCheckLoading = new DialogProgressBaseStyle(
						IshopTradeActivity.this,
						R.layout.uploaduserphotoprogressbar,
						R.style.progressBar_dialog);
			}
			waitCheckLoading.show();
			Thread redeemCodeCheckThread = new Thread() {
				public void run() {
					// Gives this worker thread its own message queue, which Android needs before
					// any code running on this thread creates a Handler.
					Looper.prepare();
					String mySessionid = MgPreference.getFlag("sessionid", "",
							getApplicationContext());
					ResponseValidateRedeemCode redeemCode = libMagpie
							.MobileValidateRedeemCode(mySessionid,
									needCheckedRedeemCode);
					// An errorCode type of 0 means the server accepted the code; any other type is
					// handled as a failure through its subCode.
					if (redeemCode.errorCode.type == 0) {
						handleCheckRedeemResponse(redeemCode);
						Log.i(debugTag,
								"checkRedeemCodeFromServerThread===>>redeemCode = no error!");
					} else {
						Log.i(debugTag,
								"checkRedeemCodeFromServerThread fail,error subCode="
										+ redeemCode.errorCode.subCode
										+ ";Description="
										+ redeemCode.errorCode.Description);
						// Maps sub-codes to messages: 77 is invalid, 86 is already used, 88 is
						// expired, and any other value is also reported as invalid.
						int subcode = redeemCode.errorCode.subCode;
						if (subcode == 77) {
							mHandler.sendEmptyMessage(REDEEM_INVALID);
						} else if (subcode == 86) {
							mHandler.sendEmptyMessage(REDEEM_BEEN_UESD);
						} else if (subcode == 88) {
							mHandler.sendEmptyMessage(REDEEM_HAS_EXPIRED);
						} else {
							mHandler.sendEmptyMessage(REDEEM_INVALID);
						}
					}
					// Cleared on both the success and the failure path, so the next tap can start
					// a new check.
					isCheckRedeemCodeRunning = false;
				}
			};
			redeemCodeCheckThread.start();
		}
	}

	/**
	 * Created during field setup on the UI thread, so its messages are handled on the main thread;
	 * each failure code closes the dialog before showing its toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case REDEEM_INVALID:
				dismissLoadingDialog();
				showToast(R.string.setting_ishop_redeem_error);
				break;
			case REDEEM_BEEN_UESD:
				dismissLoadingDialog();
				showToast(R.string.setting_ishop_redeem_used);
				break;
			case REDEEM_HAS_EXPIRED:
				dismissLoadingDialog();
				showToast(R.string.setting_ishop_redeem_expired);
				break;

			default:

				break;
			}
		}

	};

	/**
	 * Setting the field to null makes the next check create a new dialog instead of reusing this
	 * one.
	 */
	private void dismissLoadingDialog() {
		if (waitCheckLoading != null) {
			waitCheckLoading.dismiss();
			waitCheckLoading = null;
		}
	}

	/**
	 * Shows a short toast built from a custom layout, centered vertically, with the given string
	 * resource as its text.
	 */
	private void showToast(int showMsdId) {
		LayoutInflater mInflater = LayoutInflater
				.from(IshopTradeActivity.this);
		View toastLayout = mInflater
				.inflate(R.layout.sharecircle_toast_join_numinvalid,
						(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		TextView showMsg = (TextView) toastLayout
				.findViewById(R.id.toast_no_sharecircle_textview);
		showMsg.setText(showMsdId);
		Toast toast = new Toast(IshopTradeActivity.this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(toastLayout);
		toast.show();
	}

	/**
	 * Removes the previous result first, so products from an earlier code cannot leak into this
	 * one, then stores the new lists and routes to the next screen.
	 */
	private void handleCheckRedeemResponse(ResponseValidateRedeemCode redeemCode) {
		if (joinHomeShares != null) {
			joinHomeShares.clear();
		}
		if (productDetails != null) {
			productDetails.clear();
		}
		if (capacityDetails != null) {
			capacityDetails = null;
		}
		if (etimeDetails != null) {
			etimeDetails = null;
		}

		dismissLoadingDialog();
		groupNameString = redeemCode.group;
		Log.i(debugTag, "handleCheckRedeemResponse===>>groupNameString:" + groupNameString);
		// A null list counts as size 0, so both null and empty server lists leave the stored
		// values in their cleared state.
		int joinHomeShareSize = redeemCode.homeShareList == null ? 0
				: redeemCode.homeShareList.size();
		int productsSize = redeemCode.productDetailList == null ? 0
				: redeemCode.productDetailList.size();
		Log.i(debugTag,
				"handleCheckRedeemResponse===>>productsSize:" + productsSize);
		if (joinHomeShareSize > 0) {
			joinHomeShares = redeemCode.homeShareList;
		}
		if (productsSize > 0) {
			productDetails = redeemCode.productDetailList;
			parseGoodsData(productDetails);
		}

		Log.i(debugTag,
				"handleCheckRedeemResponse===>>joinHomeShareSize: "
						+ joinHomeShareSize);

		// For example, a capacity product (type 0) with 2 home shares opens the verify screen,
		// which also receives the redeem code; 1 home share, or only an etime product, opens the
		// trade success screen.
		if (capacityDetails != null && joinHomeShareSize > 1) {
			gotoVerifySuccessActivity();
		} else {
			gotoTradeSuccessActivity();
		}
	}

	/**
	 * Sorts products by type: 0 goes to capacityDetails and 1 to etimeDetails. If several items
	 * share a type, the last one wins; other types are only logged.
	 */
	private void parseGoodsData(List<ProductDetail> productDetails) {
		Log.i(debugTag, "parseGoodsData()===>.start!");
		for (ProductDetail productDetail : productDetails) {
			Log.i(debugTag, "parseGoodsData===>>productDetail.name : " + productDetail.name);
			if (productDetail.type == 0) {
				capacityDetails = productDetail;
			} else if (productDetail.type == 1) {
				etimeDetails = productDetail;
			} else {
				Log.i(debugTag, "exits unknown goods");
			}
		}
	}


	/**
	 * Passes only the group name returned by the server.
	 */
	private void gotoTradeSuccessActivity() {
		Intent mIntent = new Intent();
		mIntent.setClass(IshopTradeActivity.this,
				RedeemTradeSuccessActivity.class);
		mIntent.putExtra("groupName", groupNameString);
		startActivity(mIntent);
	}

	private void gotoVerifySuccessActivity() {
		Intent mIntent = new Intent();
		mIntent.setClass(IshopTradeActivity.this,
				RedeemVertifySuccessActivity.class);
		mIntent.putExtra("groupName", groupNameString);
		mIntent.putExtra("redeemCode", redeemCodeString);
		startActivity(mIntent);
	}

}
