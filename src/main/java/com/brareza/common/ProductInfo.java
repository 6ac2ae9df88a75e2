package com.brareza.common;

/** One product record read by ParseXML. */
public class ProductInfo {
	private String pno;
	private String pname;
	private String purl;

	public void setPno(String pno) {
		this.pno = pno;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPurl(String purl) {
		this.purl = purl;
	}
}
