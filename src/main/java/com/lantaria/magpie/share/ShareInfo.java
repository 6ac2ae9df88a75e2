/*
 * Mutable holder filled field by field through its setters. Nothing is checked, so fileType
 * accepts any Integer, and all three fields stay null until they are set.
 */
package com.lantaria.magpie.share;

/**
 * One picked file to share: its path, kind (0 photo, 1 video, 2 audio, 5 voice-photo; null when
 * unknown) and the path of its thumbnail.
 */
public class ShareInfo {

	private String filePath;
	private Integer fileType;
	private String thumbnailFilePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Integer getFileType() {
		return fileType;
	}

	public void setFileType(Integer fileType) {
		this.fileType = fileType;
	}

	public String getThumbnailFilePath() {
		return thumbnailFilePath;
	}

	public void setThumbnailFilePath(String thumbnailFilePath) {
		this.thumbnailFilePath = thumbnailFilePath;
	}
}
