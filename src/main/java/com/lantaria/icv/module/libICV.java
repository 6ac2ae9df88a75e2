/*
 * Exposes the library's public entry points as static methods. Each one writes an info log tagged
 * "libICV" with the Version string, then hands its arguments straight to the matching Client
 * method and returns whatever Client returns. The shorter Upload, UploadToFolder and Download
 * overloads do no work of their own: they fill the omitted arguments with null or 0 and make the
 * same forwarding call. No state is kept here, so any required call order comes from Client.
 */
package com.lantaria.icv.module;

import android.content.Context;
import android.util.Log;

import com.lantaria.icv.client.Client;

public class libICV
{
	/**
	 * Appended to every log line below so the library build shows in the log for each call.
	 */
	final static String Version = "v1.3.5-20140716.0";
	
	/**
	 * Tag for this class's own log lines; the debugTAG passed to Init goes to Client and does not
	 * replace this one.
	 */
	private static String DebugTAG = "libICV";
	
	public static void Init(String serverIP, String httpPort, String clientTypeName, Context applicationContext, String debugTAG)
	{
		Log.i(DebugTAG, "[libICV.Init] " + Version);
		Client.Init(serverIP, httpPort, clientTypeName, applicationContext, debugTAG);
	}
	
	public static ResponseLogin Login(String userId, String password)
	{
		Log.i(DebugTAG, "[libICV.Login] " + Version);
		return Client.Login(userId, password);
	}
	
	public static ResponseErrorCode Logout(Session session)
	{
		Log.i(DebugTAG, "[libICV.Logout] " + Version);
		return Client.Logout(session);
	}
	
	/**
	 * Shortest upload form, which passes the upload session id and the thumbnail to Client as
	 * null. Like every Upload and Download here it returns nothing, so the listener is the
	 * caller's route for status.
	 */
	public static void Upload(Session session, int selfID, String uploadFile, OnUploadStatusChangeListener onUploadStatusChangeListener)
	{
		Log.i(DebugTAG, "[libICV.Upload] " + Version);
		Client.Upload(session, selfID, null, uploadFile, null, onUploadStatusChangeListener);
	}
	
	/**
	 * Here the string before uploadFile is the upload session id, and only the thumbnail is left
	 * null.
	 */
	public static void Upload(Session session, int selfID, String uploadSessionId, String uploadFile, OnUploadStatusChangeListener onUploadStatusChangeListener)
	{
		Log.i(DebugTAG, "[libICV.Upload] " + Version);
		Client.Upload(session, selfID, uploadSessionId, uploadFile, null, onUploadStatusChangeListener);
	}
	
	public static void Upload(Session session, int selfID, String uploadSessionID, String uploadFile, String uploadThumbnail, OnUploadStatusChangeListener onUploadStatusChangeListener)
	{
		Log.i(DebugTAG, "[libICV.Upload] " + Version);
		Client.Upload(session, selfID, uploadSessionID, uploadFile, uploadThumbnail, onUploadStatusChangeListener);
	}
	
	public static void Download(Session session, int selfID, String Url, long downloadedSize, String downloadFile, OnDownloadStatusChangeListener onDownloadStatusChangeListener)
	{
		Log.i(DebugTAG, "[libICV.Download] " + Version);
		Client.Download(session, selfID, Url, downloadedSize, downloadFile, onDownloadStatusChangeListener);
	}
	
	/**
	 * Same as the overload above, with downloadedSize fixed at 0.
	 */
	public static void Download(Session session, int selfID, String Url, String downloadFile, OnDownloadStatusChangeListener onDownloadStatusChangeListener)
	{
		Log.i(DebugTAG, "[libICV.Download] " + Version);
		Client.Download(session, selfID, Url, 0, downloadFile, onDownloadStatusChangeListener);
	}
	
	public static ResponseErrorCode CreateFolder(Session session, String folderName)
	{
		Log.i(DebugTAG, "[libICV.CreateFolder] " + Version);
		return Client.CreateFolder(session, folderName);
	}
	
	public static ResponseErrorCode DeleteFolder(Session session, String folderName)
	{
		Log.i(DebugTAG, "[libICV.DeleteFolder] " + Version);
		return Client.DeleteFolder(session, folderName);
	}
	
	public static ResponseErrorCode DeleteFile(Session session, int fileID)
	{
		Log.i(DebugTAG, "[libICV.DeleteFile] " + Version);
		return Client.DeleteFile(session, fileID);
	}
	
	/**
	 * In this six-argument form the three strings are session id, folder name and file, and the
	 * thumbnail goes to Client as null.
	 */
	public static void UploadToFolder(Session session, int selfID, String uploadSessionId, String folderName, String uploadFile, OnUploadStatusChangeListener onUploadStatusChangeListener)
	{
		Log.i(DebugTAG, "[libICV.UploadToFolder] " + Version);
		Client.UploadToFolder(session, selfID, uploadSessionId, folderName, uploadFile, null, onUploadStatusChangeListener);
	}
	
	/**
	 * With only two strings before the listener, the first one is the folder name, not a session
	 * id. The session id and the thumbnail both go to Client as null.
	 */
	public static void UploadToFolder(Session session, int selfID, String folderName, String uploadFile, OnUploadStatusChangeListener onUploadStatusChangeListener)
	{
		Log.i(DebugTAG, "[libICV.UploadToFolder] " + Version);
		Client.UploadToFolder(session, selfID, null, folderName, uploadFile, null, onUploadStatusChangeListener);
	}
	
	public static void UploadToFolder(Session session, int selfID, String uploadSessionId, String folderName, String uploadFile, String uploadThumbnail, OnUploadStatusChangeListener onUploadStatusChangeListener)
	{
		Log.i(DebugTAG, "[libICV.UploadToFolder] " + Version);
		Client.UploadToFolder(session, selfID, uploadSessionId, folderName, uploadFile, uploadThumbnail, onUploadStatusChangeListener);
	}
	
	public static int ParserFileIDFromDownloadURL(String downloadUrl)
	{
		Log.i(DebugTAG, "[libICV.ParserFileIDFromDownloadURL] " + Version);
		return Client.ParserFileIDFromDownloadURL(downloadUrl);
	}
	
	public static ResponseGetShareDownloadURL GetShareDownloadURL(Session session, int fileID, int expire, int type)
	{
		Log.i(DebugTAG, "[libICV.GetShareDownloadURL] " + Version);
		return Client.GetShareDownloadURL(session, fileID, expire, type);
	}
}
