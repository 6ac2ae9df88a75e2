package com.lantaria.magpie;

/**
 * One file of an upload package as the upload list shows it: its path, kind (0 photo, 1 video,
 * 2 audio, 5 voice-photo, -1 none), kind label, icon and progress.
 */
public class Data {

	private int current;
	private int total;
	private int fileType;
	private String type;
	private int imgId;
	private boolean isFinish;
	private String pathString;

	public void setCurrent(int current) {
		this.current = current;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public void setIsFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public void setPathString(String pathString) {
		this.pathString = pathString;
	}
}
