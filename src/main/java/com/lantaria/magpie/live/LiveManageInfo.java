/*
 * Serializable holder for a live entry's name, list of share strings and thumbnail URL, with plain
 * accessors that store and return the given objects as they are.
 */
package com.lantaria.magpie.live;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveManageInfo implements Serializable {

	private String liveName;
	/**
	 * Null until setLive_shareList is called.
	 */
	private ArrayList<String> live_shareList;
	private String thumbUrl;

	public LiveManageInfo() {

	}

	public String getLiveName() {
		return liveName;
	}

	public void setLiveName(String liveName) {
		this.liveName = liveName;
	}

	public ArrayList<String> getLive_shareList() {
		return live_shareList;
	}

	public void setLive_shareList(ArrayList<String> live_shareList) {
		this.live_shareList = live_shareList;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

}
