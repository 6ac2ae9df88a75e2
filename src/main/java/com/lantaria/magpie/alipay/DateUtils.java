package com.lantaria.magpie.alipay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/*
 * Trade numbers for the payment form: the time to the second plus four random digits.
 */
public class DateUtils {

	public static String getOrderNum() {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return time + String.format("%04d", new Random().nextInt(10000));
	}

}
