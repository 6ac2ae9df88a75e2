/*
 * Groups the int constants used by ErrorCode: TypeEnum values go in ErrorCode.type, and SubCode's
 * nested classes give sub-code lists. Each list restarts its numbering at 1, so a sub-code has a
 * meaning only together with its type.
 */
package com.lantaria.belmerex.module;

public class ErrorCodeEnum {

	/**
	 * Values are plain ints, so ErrorCode.type can hold any int; NOERROR is 0, and UNKOWN, the
	 * value ErrorCode starts with, is -1.
	 */
	public class TypeEnum {
		static public final int ERROR_OTHER = 99;
		static public final int NOERROR = 0;
		static public final int ERROR_HTTP = 1;
		static public final int ERROR_SERVER = 2;
		static public final int ERROR_EXCEPTION = 3;
		static public final int ERROR_NETWORK_CONFIRM = 4;
		static public final int UNKOWN = -1;
	}; 

	public class SubCode {
		public class ServerErrorEnum {
			static public final int ERROR_PARAMETER_MESSAGE = 1;			
		};

		public class NetworkEnum {
			static public final int NetworkError = 1;
		};

		public class ExceptionEnum {
			static public final int Exception = 1;
			static public final int IOException = 2;
			static public final int JSONException = 3;
			static public final int ClientProtocolException = 4;
			static public final int HttpHostConnectException = 5;
			static public final int IllegalArgumentException = 6;
			static public final int ConnectException = 7;
		};
	};
}
