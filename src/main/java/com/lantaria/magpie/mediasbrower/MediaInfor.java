/*
 * Holds one media store row (id, path, size, date added, orientation) plus flags for selection and
 * an attached voice. Lists of these are matched by reference, since equals is not overridden.
 */
package com.lantaria.magpie.mediasbrower;

import java.io.Serializable;

public class MediaInfor implements Serializable,Comparable<MediaInfor>{
	private static final long serialVersionUID = 1L;
	public String mediaId;
	public String mediaPath;
	public String mediaSize;
	public String mediaDataAdded;
	public long mediaOrientation;
	
	/**
	 * Public fields, so writes may bypass the setters; the image grid sets isSelect alongside
	 * imageSelectArrayList.
	 */
	public  boolean isSelect = false;
	public  boolean isAddVoice = false;

	public long getMediaOrientation() {
		return mediaOrientation;
	}
	
	public void setMediaOrientation(long mediaOrientation) {
		this.mediaOrientation = mediaOrientation;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isAddVoice() {
		return isAddVoice;
	}

	public void setAddVoice(boolean isAddVoice) {
		this.isAddVoice = isAddVoice;
	}

	public  String getMediaDataAdded() {
		return mediaDataAdded;
	}

	public  void setMediaDataAdded(String mediaDataAdded) {
		this.mediaDataAdded = mediaDataAdded;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getMediaSize() {
		return mediaSize;
	}

	public void setMediaSize(String mediaSize) {
		this.mediaSize = mediaSize;
	}

	// Newest first by date added, then by path
	@Override
	public int compareTo(MediaInfor another) {
		// Dates compare as strings: "1700000000" against "1600000000" gives a positive value,
		// negated to negative, so the first sorts ahead; equal dates fall back to ascending path.
		if((-getMediaDataAdded().compareTo(another.getMediaDataAdded()))== 0)
			return (getMediaPath().compareTo(another.getMediaPath()));
		else
			return (-getMediaDataAdded().compareTo(another.getMediaDataAdded()));
	}
	@Override
	public String toString(){
		return getMediaPath();
	}

}
