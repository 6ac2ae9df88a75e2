package com.lantaria.magpie.notification;

/**
 * Integer codes for push notification kinds, the event names carried in the push payload, and the
 * lookup between the two. Codes run from 1 to 21, and no 14 is defined here.
 */
public class NotifyType {
	//join homeshare request sent to homeshare owner
	public final static int TYPE_JOIN_REQUEST = 1;
	//join homeshare approval sent to invitee when join request approved
	public final static int TYPE_JOIN_APPROVE = 2;
	//homeshare multi tv contents change notification sent to TV
	public final static int TYPE_HOMESHARE_CONTENTCHANGE = 3;
	//homeshare creation confirm sent to TV
	public final static int TYPE_HOMESHARE_CREATECONFIRM2TV = 4;
	//tv confirmation result sent to owner
	public final static int TYPE_TVCONFIRM2_OWNER = 5;
	//invite member sent to invitee
	public final static int TYPE_INVITE_TO_INVITEE = 6; 
	//invite member result sent to owner
	public final static int TYPE_INVITE_RESULT_TO_OWNER = 7;
	//casting content to TV upload to storage 
	public final static int TYPE_CASTING_UPLOAD_TO_STORAGE = 8; 
	//ugl start upload
	public final static int TYPE_UGL_START = 9;
	//ugl stop upload
	public final static int TYPE_UGL_STOP = 10;
	//new member join and need to update homeshare notification to TV
	public final static int TYPE_NEW_MEMBER = 11;
	public final static int TYPE_MEMBER_EXIT = 12;
	//homeshare has been deleted by homeshare owner and somebody chose default 
	public final static int TYPE_HOMESHARE_DELETED = 13;
	//tvconfirm result to tv when register
	public final static int TYPE_HOMESHARE_CREATERESULT = 15;
	//homeshare memeber has been deleted by owner
	public final static int TYPE_HOMEMEMEBER_DELETE = 16;
	//push service extend time is success
	public final static int TYPE_SERVICE_EXTEND_RESULT = 17;
	//push multi tv contents change notification sent to TV
	public final static int TYPE_MULTI_CONTENTCHANGE = 18;
	//push tv upload instant content to cloud notification to TV
	public final static int TYPE_SAVEUGL_2CLOUD = 19;
	//the content is uploaded by ugl to cloud
	public final static int TYPE_UGL_UPLOADED = 20;
	//tv bind status notification
	public final static int TYPE_BIND_TV_STATUS = 21;
	
	//key:notifydata
	public final static String NOTIFY_DATA = "notifydata";
    /**
     * This key sits beside NOTIFY_DATA. Changing either string changes the key under which its
     * value is stored and looked up.
     */
    public final static String NOTIFY_NUM = "notifynum";
	
	/**
	 * Event names are compared with String.equals, so case and spelling must match the incoming
	 * event exactly. Casing differs between entries, for example "homeshareDeleted" against
	 * "HomeShareCreate".
	 */
	private final static String PUSH_JOIN_REQUEST = "JoinRequest";
	private final static String PUSH_JOIN_APPROVE = "JoinApprove";
	
	private final static String PUSH_HOMESHARE_CONTENTCHANGE = "ContentChange";
	private final static String PUSH_HOMESHARE_CREATECONFIRM2TV = "HomeShareCreate";
	private final static String PUSH_TVCONFIRM2_OWNER = "TVConfirm";
	private final static String PUSH_INVITE_TO_INVITEE = "Invite";
	private final static String PUSH_INVITE_RESULT_TO_OWNER = "InviteResult";
	private final static String PUSH_CASTING_UPLOAD_TO_STORAGE = "CastingUpload2Storage";
	private final static String PUSH_UGL_START = "UGLStart";
	private final static String PUSH_UGL_STOP = "UGLStop";
	private final static String PUSH_NEW_MEMBER = "NewMember";
	private final static String PUSH_MEMBER_EXIT = "MemberExit";
	private final static String PUSH_HOMESHARE_DELETED = "homeshareDeleted";
	private final static String PUSH_HOMESHARE_CREATERESULT = "HomeShareCreateResult";
	private final static String PUSH_HOMEMEMEBER_DELETE = "homeMemeberDelete";
	private final static String PUSH_SERVICE_EXTEND_RESULT = "pushServiceExtendResult";
	private final static String PUSH_MULTI_CONTENTCHANGE = "multiContentChange";
	private final static String PUSH_SAVEUGL_2CLOUD = "multiContentChange";
	private final static String PUSH_UGL_UPLOADED = "UglUploaded";
	private final static String PUSH_BIND_TV_STSTUS = "tvboxBindHomeStatus";
	
	
	/**
	 * Maps a push event name to its TYPE_ code. eventType must not be null, because equals is
	 * called on it. Branches are tried top to bottom, and the first equal name decides the code.
	 */
	public static int getNotifyType(String eventType){
		int notifyType = -1; 
		if (eventType.equals(PUSH_JOIN_REQUEST)) {
			notifyType = NotifyType.TYPE_JOIN_REQUEST;
		} else if (eventType.equals(PUSH_JOIN_APPROVE)) {
			notifyType = NotifyType.TYPE_JOIN_APPROVE;
		} else if (eventType.equals(PUSH_HOMESHARE_CONTENTCHANGE)) {
			notifyType = NotifyType.TYPE_HOMESHARE_CONTENTCHANGE;
		} else if (eventType.equals(PUSH_HOMESHARE_CREATECONFIRM2TV)) {
			notifyType = NotifyType.TYPE_HOMESHARE_CREATECONFIRM2TV;
		} else if (eventType.equals(PUSH_TVCONFIRM2_OWNER)) {
			notifyType = NotifyType.TYPE_TVCONFIRM2_OWNER;
		} else if (eventType.equals(PUSH_INVITE_TO_INVITEE)) {
			notifyType = NotifyType.TYPE_INVITE_TO_INVITEE;
		} else if (eventType.equals(PUSH_INVITE_RESULT_TO_OWNER)) {
			notifyType = NotifyType.TYPE_INVITE_RESULT_TO_OWNER;
		} else if (eventType.equals(PUSH_CASTING_UPLOAD_TO_STORAGE)) {
			notifyType = NotifyType.TYPE_CASTING_UPLOAD_TO_STORAGE;
		} else if (eventType.equals(PUSH_UGL_START)) {
			notifyType = NotifyType.TYPE_UGL_START;
		} else if (eventType.equals(PUSH_UGL_STOP)) {
			notifyType = NotifyType.TYPE_UGL_STOP;
		} else if (eventType.equals(PUSH_NEW_MEMBER)) {
			notifyType = NotifyType.TYPE_NEW_MEMBER;
		} else if (eventType.equals(PUSH_MEMBER_EXIT)) {
			notifyType = NotifyType.TYPE_MEMBER_EXIT;
		} else if (eventType.equals(PUSH_HOMESHARE_DELETED)) {
		    //homeshare has been deleted by homeshare owner and somebody chose default
			notifyType = NotifyType.TYPE_HOMESHARE_DELETED;
		}  else if (eventType.equals(PUSH_HOMESHARE_CREATERESULT)) {
			notifyType = NotifyType.TYPE_HOMESHARE_CREATERESULT;
		} else if (eventType.equals(PUSH_HOMEMEMEBER_DELETE)) {
			notifyType = NotifyType.TYPE_HOMEMEMEBER_DELETE;
		} else if (eventType.equals(PUSH_SERVICE_EXTEND_RESULT)) {
			notifyType = NotifyType.TYPE_SERVICE_EXTEND_RESULT;
		} else if (eventType.equals(PUSH_MULTI_CONTENTCHANGE)) {
			notifyType = NotifyType.TYPE_MULTI_CONTENTCHANGE;
		} else if (eventType.equals(PUSH_SAVEUGL_2CLOUD)) {
			notifyType = NotifyType.TYPE_SAVEUGL_2CLOUD;
		} else if (eventType.equals(PUSH_UGL_UPLOADED)) {
			notifyType = NotifyType.TYPE_UGL_UPLOADED;
		} else if (eventType.equals(PUSH_BIND_TV_STSTUS)) {
			notifyType = NotifyType.TYPE_BIND_TV_STATUS;
		}
		// -1 lies outside every TYPE_ value, so callers can tell an unknown event from a known
		// one.
		return notifyType;
		
	}


}
