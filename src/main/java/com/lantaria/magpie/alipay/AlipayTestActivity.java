/*
 * Manual form for trying a payment. It pre-fills the seller field and an order number from
 * DateUtils.getOrderNum. On Pay it reads the fields, builds the request address with
 * PublicUtils.getURL and opens that address in AlipayActivity.
 */
package com.lantaria.magpie.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantaria.magpie.R;
import com.umeng.analytics.MobclickAgent;

public class AlipayTestActivity extends Activity {
	private EditText WIDseller_email;
	private EditText WIDout_trade_no;
	private EditText WIDsubject;
	private EditText WIDtotal_fee;
	private EditText Server_IP;
	private Button pay;
	String seller_email;
	String out_trade_no;
	String subject;
	String total_fee;
	String server_ip;
	public String url = "";
	private Boolean isAnalyze = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipaytest);
		WIDseller_email = (EditText) findViewById(R.id.WIDseller_email);
		WIDout_trade_no = (EditText) findViewById(R.id.WIDout_trade_no);
		WIDsubject = (EditText) findViewById(R.id.WIDsubject);
		WIDtotal_fee = (EditText) findViewById(R.id.WIDtotal_fee);
		Server_IP = (EditText) findViewById(R.id.Server_IP);
		pay = (Button) findViewById(R.id.pay);
		String defaultSellerEmail = "seller@shop.example";
		String trade_order = DateUtils.getOrderNum();
		WIDout_trade_no.setText(trade_order);
		WIDseller_email.setText(defaultSellerEmail);
		pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				seller_email = WIDseller_email.getText().toString();
				out_trade_no = WIDout_trade_no.getText().toString();
				subject = WIDsubject.getText().toString();
				total_fee = WIDtotal_fee.getText().toString();
				server_ip = Server_IP.getText().toString();
				// Whatever is typed in the server field, a host or host:port, becomes the host
				// part placed before the fixed payment path.
				url = "http://" + server_ip + "/payplatform/1000/alipay";
				// Only the order number, subject and fee go into the query.
				String urlreal = PublicUtils.getURL(url, out_trade_no, subject,
						total_fee);
				System.out.println(urlreal);
				Intent intent = new Intent(AlipayTestActivity.this,
						AlipayActivity.class);
				// AlipayActivity reads this extra under the key url and loads it as given.
				intent.putExtra("url", urlreal);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}
}
