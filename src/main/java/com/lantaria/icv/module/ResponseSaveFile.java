/*
 * Id, thumbnail URL and download URL of a saved file; all start null.
 */
package com.lantaria.icv.module;

public class ResponseSaveFile {
	public String thumbURL = null;
	public String downloadURL = null;
	public String fileId = null;
}
