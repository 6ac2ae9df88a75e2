/*
 * Three long quotas, one count and size pair named after each of the six ContentTypeEnum kinds,
 * and per-member figures in memberList.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseGetContentStatistic {

	public ErrorCode                   errorCode   = null;

	public long                        storageQuota   = 0;

	public long                        availableQuota = 0;

	public long                        lockedQuota    = 0;

	/**
	 * Counts are int and sizes are long, so a size can exceed 2147483647, the int maximum, while a
	 * count cannot.
	 */
	public int                         photoCount     = 0;

	public long                        photoTotalSize = 0;

	public int                         movieCount     = 0;

	public long                        movieTotalSize = 0;

	public int                         musicCount     = 0;

	public long                        musicTotalSize = 0;

	public int                         liveCount      = 0;

	public long                        liveTotalSize  = 0;

	public int                         mediaCount     = 0;

	public long                        mediaTotalSize = 0;
	
	public int                         audioPhotoCount     = 0;

	public long                        audioPhotoTotalSize = 0;

	/**
	 * Null until set; reading it before that throws on iteration.
	 */
	public List<MemberContentStatistic> memberList     = null;

}
