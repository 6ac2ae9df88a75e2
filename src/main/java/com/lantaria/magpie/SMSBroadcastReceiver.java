/*
 * Reads incoming SMS PDUs and looks in each body for a six-digit number together with the reg1
 * text. If reg2 also appears, the number goes to the registration screen; otherwise, if reg3
 * appears, it goes to the password-reset screen. The code travels as the object of a
 * MESSAGE_VERIFYCODE_RECEIVED message through that screen's static handler and is also shown in a
 * toast.
 */
package com.lantaria.magpie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.lantaria.magpie.forgetpassword.VerifyGetpsdActivity;
import com.lantaria.magpie.register.MesVerifyActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {
	private final static String REGISTER_SMS_ORIGINATINGADDRESS = "106900000000000000";
	private final static String FORGET_PASSWORD_SMS_ORIGINATINGADDRESS = "1252000000000000";

	private static final int MESSAGE_VERIFYCODE_RECEIVED = 12;
	StringBuffer SMSAddress = new StringBuffer();
	StringBuffer SMSContent = new StringBuffer();
	String TAG = "SMSBroadcastReceiver";


	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// six-digit verification code
		String reg = "[0-9]{6}";
		String reg1 = "i\u4eab\u5bb6";
		String reg2 = "\u6ce8\u518c";
		String reg3 = "\u5bc6\u7801";

		Pattern p = Pattern.compile(reg);
		Pattern p1 = Pattern.compile(reg1);
		Pattern p2 = Pattern.compile(reg2);
		Pattern p3 = Pattern.compile(reg3);	

		Matcher m;
		Matcher m1;
		Matcher m2;
		Matcher m3;
		if (bundle != null) {
			Object[] pdusObjects = (Object[]) bundle.get("pdus");
			// Each entry of the "pdus" extra is one message part; all are decoded before any
			// matching.
			SmsMessage[] messages = new SmsMessage[pdusObjects.length];
			for (int i = 0; i < pdusObjects.length; i++) {
				messages[i] = SmsMessage
						.createFromPdu((byte[]) pdusObjects[i]);
			}

			for (SmsMessage message : messages) {

				SMSAddress.append(message.getDisplayOriginatingAddress());
				Log.i(TAG, "send message num =" + SMSAddress);
				Log.i("bingo", "message received");

				// SMSContent is a field that only grows, so each part is matched against every
				// body appended so far by this receiver instance, and a code split across parts
				// can still be found.
				SMSContent.append(message.getDisplayMessageBody());

				m = p.matcher(SMSContent.toString());
				m1 = p1.matcher(SMSContent.toString());
				m2 = p2.matcher(SMSContent.toString());
				m3 = p3.matcher(SMSContent.toString());
				
				if (m.find()) {
					String g = m.group();
					Log.i(TAG, "verify code found");

					if (m1.find()) {
						// reg2 is checked before reg3, so a body containing both goes only to
						// MesVerifyActivity.
						if(m2.find()){

							// The static handler is null when that screen has not set it; then
							// only the toast is shown.
							if (MesVerifyActivity.updateHandler != null)
								MesVerifyActivity.updateHandler
								.obtainMessage(
										MESSAGE_VERIFYCODE_RECEIVED,
										g).sendToTarget();
							Toast.makeText(context, g, Toast.LENGTH_LONG)
									.show();
							Log.i(TAG, "register----");
						}else if(m3.find()){
							if (VerifyGetpsdActivity.updateEditHandler != null)
								VerifyGetpsdActivity.updateEditHandler
								.obtainMessage(
										MESSAGE_VERIFYCODE_RECEIVED,
										g).sendToTarget();
							Toast.makeText(context, g, Toast.LENGTH_LONG)
							.show();
						}
					}

				} else {
					Log.i(TAG, "not find");
				}
			}
		}
	}
}
