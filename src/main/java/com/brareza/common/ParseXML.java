/*
 * Turns an XML stream of record elements into ProductInfo objects with a pull parser. A record
 * start tag begins a new product, the text of its pno, pname and purl children fills it, and the
 * record end tag appends it to the list created at document start.
 */
package com.brareza.common;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ParseXML {
	public static List<ProductInfo> getproducts(InputStream in) throws Exception {
		List<ProductInfo> products = null;
		ProductInfo product = null;
		XmlPullParser pullparser = Xml.newPullParser();
		pullparser.setInput(in, "UTF-8");
		int event = pullparser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				products = new ArrayList<ProductInfo>();
				break;
			case XmlPullParser.START_TAG:
				if ("record".equals(pullparser.getName())) {
					product = new ProductInfo();
				}
				// These child tags must sit inside a record; before the first record, product is
				// still null.
				if ("pno".equals(pullparser.getName())) {
					String pno = pullparser.nextText();
					product.setPno(pno);
				}

				if ("pname".equals(pullparser.getName())) {
					String pname = pullparser.nextText();
					product.setPname(pname);
				}
				if ("purl".equals(pullparser.getName())) {
					String purl = pullparser.nextText();
					product.setPurl(purl);
				}
				break;

			case XmlPullParser.END_TAG:
				if ("record".equals(pullparser.getName())) {
					products.add(product);
				}
				break;
			}
			event = pullparser.next();
		}
		return products;
	}
}
