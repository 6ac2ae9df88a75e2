/*
 * Static, process-wide store of the current user's login details, written by setters and read
 * anywhere in the app. Six of the string getters (login mode, account name, session id, both
 * passwords and honey name) return the sentinel "homeshare" in GACloud_ERROR when the stored value
 * is null or blank, so callers test against that sentinel rather than for null. The photo path and
 * register style getters return the raw value, null included. Values persist until overwritten.
 */
package com.lantaria.magpie.util;

public class Account {
	
    /**
     * Mode locations used for switch user login.
     */
	private static String LoginModeOfGACloud = null;
    private static final String GACloud_BASIC_MODE = "BasicMode";
    private static final String GACloud_PRO_MODE = "ProMode";
    /**
     * Sentinel returned in place of missing values; it is also stored as the mode when a blank
     * mode is set.
     */
    private static final String GACloud_ERROR = "homeshare";
    
    /**
     * Account locations used for registered user.
     */
    private static String UserNameOfGACloud = null;
    private static String SessionIdOfGACloud = null;
    private static String PasswordOfBasicMode = null;
    private static String PasswordOfProMode = null;
    private static String HoneyNameOfGACloud = null;
    private static String PhotoPathOfGACloud = null;
    /**
     * A static int, so it reads 0 until a status is set.
     */
    private static int AutoLoginStatus;
    private static String RegisterStyleOfGACloud = null; 
    
    /**
     * Magpie client supports two login modes: basic mode and professional mode.
     * 
     * @param Mode
     */
    public static void setLoginModeOfGACloud(String Mode){
    	// Input is trimmed before comparing, so " ProMode " selects the pro mode and "   " stores
    	// the sentinel. Any other string leaves the previous mode unchanged. A null argument
    	// throws NullPointerException at trim.
    	if(Mode.trim().equals(GACloud_BASIC_MODE)){
    		LoginModeOfGACloud = GACloud_BASIC_MODE;
    	}else if(Mode.trim().equals(GACloud_PRO_MODE)){
    		LoginModeOfGACloud = GACloud_PRO_MODE;
    	}else if(Mode.trim().equals("")){
    		LoginModeOfGACloud = GACloud_ERROR;
    	}
    }
    
    /**
     * it is for switch login.
     * @return
     */
    public static String getLoginModeOfGACloud(){
    	
        if ( ((LoginModeOfGACloud != null ) && (!LoginModeOfGACloud.trim().equals("")) ))
        {
            return LoginModeOfGACloud;
        }
        else
        {
            return GACloud_ERROR;
        }
    }
	
    /**
     * user's account name
     * @param Name
     */
	public static void setAccountNameOfGACloud(String Name){
		// Stored untrimmed. The getter tests the trimmed value but returns the original, so " bob
		// " comes back as " bob ", while "   " comes back as "homeshare".
		UserNameOfGACloud = Name;
	}
	
    public static String getAccountNameOfGACloud(){
		
        if  ( (UserNameOfGACloud != null ) && (!UserNameOfGACloud.trim().equals("")) )
        {
            return UserNameOfGACloud;
        }
        else
        {
            return GACloud_ERROR;
        }
	}

    /**
     * Each login mode keeps its own password, so setting one never clears the other.
     */
    public static void setAccountPasswordOfBasicMode(String password){
    	
    	PasswordOfBasicMode = password;
    }
    
    public static String getAccountPasswordOfBasicMode(){
        if ( (PasswordOfBasicMode != null ) && (!PasswordOfBasicMode.trim().equals("")) )
        {
            return PasswordOfBasicMode;
        }
        else
        {
            return GACloud_ERROR;
        }
    }
    
    /**
     * Session id of the logged-in user.
     * @param sessionId
     */
    public static void setSessionIdOfGACloud(String sessionId){
    	// Overwrites any earlier session. A null or blank id makes the getter report the sentinel.
    	SessionIdOfGACloud = sessionId;
    }
    
    public static String getSessionIdOfGACloud(){
    	if((SessionIdOfGACloud != null) && (!SessionIdOfGACloud.trim().equals(""))){
    		return SessionIdOfGACloud;
    	}else{
    		return GACloud_ERROR;
    	}
    }
    
    public static void setAccountPasswordOfProMode(String password){
    	
    	PasswordOfProMode = password;
    }
    
    public static String getAccountPasswordOfProMode(){
        if ( (PasswordOfProMode != null ) && (!PasswordOfProMode.trim().equals("")) )
        {
            return PasswordOfProMode;
        }
        else
        {
            return GACloud_ERROR;
        }
    }
    
    public static void setHoneyNameOfGACloud(String honeyname){
    	
    	HoneyNameOfGACloud = honeyname;
    }
    
    public static String getHoneyNameOfGACloud(){
        if ((HoneyNameOfGACloud != null ) && (!HoneyNameOfGACloud.trim().equals(""))  )
        {
            return HoneyNameOfGACloud;
        }
        else
        {
            return GACloud_ERROR;
        }
    }
    
    /**
     * not good name, it is related photo path.
     * @param photopath
     */
    public static void setPhotoPathOfGACloud(String photopath){
    	PhotoPathOfGACloud = photopath;
    }
    
    public static String getPhotoPathOfGACloud(){
    	// No sentinel substitution here, unlike the other string getters, so this may return null.
    	return PhotoPathOfGACloud;
    }
    
    /**
     * Indicator of auto-login state.
     * @param autologinstatus
     */
    public static void setAutoLoginStatus(int autologinstatus){
    	AutoLoginStatus = autologinstatus;
    }
    
    public static int getAutoLoginStatus(){
    	return AutoLoginStatus;
    }
    
    /**
     * style is the method of register
     * @param style
     */
    public static void setRegisterStyleOfGAcloud(String style){
    	RegisterStyleOfGACloud = style;
    }
    
    public static String getRegisterStyleOfGAcloud(){
    	// Returns exactly what was set, null if nothing was.
    	return RegisterStyleOfGACloud;
    }
}
