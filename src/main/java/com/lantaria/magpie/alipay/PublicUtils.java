/*
 * Builds a request address by appending a jsonStr query parameter. Its value is a single-quoted
 * JSON-like object carrying payway 1000 and, nested under parameter, a context of 1000 with the
 * order number, subject and fee.
 */
package com.lantaria.magpie.alipay;

public class PublicUtils {
	public static String getURL(String url, String out_trade_no, String subject,
			String total_fee) {
		// jsonStr={'payway':1000,'parameter':{'context':1000,content:{'WIDout_trade_no':'随机数',
		// 'WIDsubject':'商品标识','WIDtotal_fee':钱}}}

		StringBuffer sbBuffer = new StringBuffer();
		// Values are appended exactly as given: the order number and subject sit inside single
		// quotes, while total_fee stays bare. For example, order A1, subject pen and fee 2.5 end
		// in
		// ?jsonStr={'payway':1000,'parameter':{'context':1000,content:{'WIDout_trade_no':'A1','WIDsubject':'pen','WIDtotal_fee':2.5}}}
		sbBuffer.append(url);
		sbBuffer.append("?");
		sbBuffer.append("jsonStr=");
		sbBuffer.append("{'payway':");
		sbBuffer.append("1000");
		sbBuffer.append(",");
		sbBuffer.append("'parameter':{");
		sbBuffer.append("'context':1000");
		sbBuffer.append(",content:");
		sbBuffer.append("{'WIDout_trade_no':'");
		sbBuffer.append(out_trade_no);
		sbBuffer.append("',");
		sbBuffer.append("'WIDsubject':'");
		sbBuffer.append(subject);
		sbBuffer.append("',");
		sbBuffer.append("'WIDtotal_fee':");
		sbBuffer.append(total_fee);
		sbBuffer.append("}");
		sbBuffer.append("}");
		sbBuffer.append("}");
		return sbBuffer.toString();
	}
}
