/*
 * Integer constants for ErrorCode. TypeEnum supplies ErrorCode.type, and each SubCode inner class
 * lists the ErrorCode.subCode values for one category.
 */
package com.lantaria.icv.module;

public class ErrorCodeEnum {
	/**
	 * HttpRemote sets ERROR_SERVER, ERROR_EXCEPTION and ERROR_NETWORK_CONFIRM; UserSession sets
	 * ERROR_PARAMS and NOERROR.
	 */
	public class TypeEnum {
		public static final int NOERROR = 0;
		// unkown
		public static final int UNKOWN = -1;

		// http
		public static final int ERROR_HTTP = 1;
		// server error
		public static final int ERROR_SERVER = 2;
		// exception error
		public static final int ERROR_EXCEPTION = 3;
		// need confirm notify
		public static final int ERROR_NETWORK_CONFIRM = 4;

		// param
		public static final int ERROR_PARAMS = 5;
		// sdcard
		public static final int ERROR_LOCALSTORAGE = 6;
		// other
		public static final int ERROR_OTHER = 99;

	}

	/**
	 * The same small numbers recur across categories: subCode 1 is UsernameOrPasswordNull under
	 * ERROR_PARAMS but NetworkError under ERROR_NETWORK_CONFIRM, so always read it with type.
	 * Under ERROR_SERVER the subCode is the server's returnCode, not one of these.
	 */
	public class SubCode {
		// ParamsEnum
		public class ParamsEnum {
			public static final int UsernameOrPasswordNull = 1;
			public static final int UploadFileNameNull = 2;
			public static final int UrlNull = 3;
			public static final int SaveDownloadFilenameNull = 4;
			public static final int UploadFileNameInvalidation = 5;
			public static final int SaveDownloadFilePathInvalidation = 6;
			public static final int FolderNameExist = 7;
			public static final int FolderNameNotExist = 8;
			public static final int FolderNameNull = 9;
			public static final int FileNameExist = 10;
			public static final int FileNameNotExist = 11;
			public static final int FileNameNull = 12;
			public static final int FileIDNull = 13;
			public static final int SessionNull = 14;
			public static final int FileIDInvalidation = 15;
			public static final int ThumbnailFileNameInvalidation = 16;

		}

		// networkEnum
		public class NetworkEnum {
			public static final int NetworkError = 1;
		}

		// ExceptionEnum
		public class ExceptionEnum {
			public static final int IOException = 1;
			public static final int Exception = 2;
			public static final int JSONException = 3;
		}

		// LocalStorageEnum
		public class LocalStorageEnum {
			public static final int SdcardNotExistError = 1;
			public static final int SdcardSpaceNotEnoughError = 2;
			public static final int StorageSpaceNotEnoughError = 3;
			public static final int DownloadingFileNotFindError = 4;
			public static final int UploadingFileNotFindError = 5;
		}
	}

}
