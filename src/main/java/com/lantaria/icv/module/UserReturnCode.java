/*
 * Server returnCode values for user operations. HttpRemote treats 1 as success and copies any
 * other value into ErrorCode.subCode under ERROR_SERVER. For example, a reply with returnCode
 * -10000010 reaches the caller as ERROR_SERVER with subCode -10000010, which is PASSWORD_INCORRECT
 * here.
 */
package com.lantaria.icv.module;

/***
 * The enumeration which defines the returnCode of user operation.
 * 
 */

public class UserReturnCode {
    /**
     * User-specific codes run one apart, from -10000001 to -10000022, well clear of the small
     * general codes below.
     */
    public final static int USERNAME_ALREADY_EXIST = -10000001;
    public final static int MOBILE_NUMBER_ALREADY_EXIST_AND_ACTIVATED = -10000002;
    public final static int EMAIL_ALREADY_EXIST_AND_ACTIVATED = -10000003;
    public final static int THIRD_LOGIN_INFO_ALREADY_EXIST = -10000004;
    public final static int NEEDED_REGISTER_INFO_INCOMPLETE = -10000005;
    public final static int MISSING_LOGIN_NAME = -10000006;
    public final static int MISSING_PASSWORD = -10000007;
    public final static int USERNAME_CANNOT_BE_MOBILE = -10000008;
    public final static int USERNAME_CANNOT_BE_EMAIL = -10000009;
    public final static int PASSWORD_INCORRECT = -10000010;

    public final static int USER_IS_BANNED = -10000011;
    public final static int USERNAME_NOT_EXIST = -10000012; 

    public final static int MOBILE_NUMBER_NOT_ACTIVATED = -10000013; 
    public final static int EMAIL_NOT_ACTIVATED = -10000014; 
    public final static int USER_IS_DELETED = -10000015; 
    public final static int MOBILE_NUMBER_FORMAT_INCORRECT = -10000016; 
    public final static int EMAIL_FORMAT_INCORRECT = -10000017;
    public final static int REGISTER_DATABASE_ERROR = -10000018;
    public final static int EMAIL_NOT_EXIST = -10000019;
    public final static int MOBILE_NUMBER_NOT_EXIST = -10000020;
    public final static int USER_ID_NOT_EXIST = -10000021;
    public final static int THIRD_NOT_EXIST = -10000022;
    
    /**
     * The value HttpRemote treats as success, though it compares against the literal 1 rather than
     * this constant.
     */
    public final static int SUCCESS = 1;
    
    /**
     * General codes are small negatives. HttpRemote does not compare against them and passes any
     * of them through unchanged as subCode.
     */
    public final static int PARAMS_VERFIY_FAILED = -2;
    public final static int MISSING_PARAMS = -103;
    public final static int NET_ERROR = -102;
    public final static int UNKNOW_ERROR = -101;
    
}
