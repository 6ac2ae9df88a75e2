/*
 * Gathers one slot per server response type, so a single object can carry whichever reply a call
 * produced, alongside a top-level error code. Every slot starts null, so readers must null-check
 * the slot they expect before use. Several response types back more than one slot, split by mobile
 * or TV box caller or by call variant; for example ResponseValidateRedeemCode backs three slots
 * and ResponseGetMyProductInstancs backs three.
 */
package com.lantaria.magpie.module.client;

import com.lantaria.magpie.module.ErrorCode;
import com.lantaria.magpie.module.ResponseAddOrder;
import com.lantaria.magpie.module.ResponseAnalyseMobileNo;
import com.lantaria.magpie.module.ResponseCreateVirtualHome;
import com.lantaria.magpie.module.ResponseFindJoinHomeApply;
import com.lantaria.magpie.module.ResponseGetCastingSourceProgramID;
import com.lantaria.magpie.module.ResponseGetContentStatistic;
import com.lantaria.magpie.module.ResponseGetHomeShareInfo;
import com.lantaria.magpie.module.ResponseGetMyExtendOdvllServiceRecord;
import com.lantaria.magpie.module.ResponseGetMyProductInstancs;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.ResponseGetProducts;
import com.lantaria.magpie.module.ResponseGetBelmerexAccessid;
import com.lantaria.magpie.module.ResponseGetVersion;
import com.lantaria.magpie.module.ResponseInviteUserJoinHomeshare;
import com.lantaria.magpie.module.ResponseListContentByUploadId;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.ResponseListHomeUGL;
import com.lantaria.magpie.module.ResponseListNewestContent;
import com.lantaria.magpie.module.ResponseListSharePackageInHome;
import com.lantaria.magpie.module.ResponseListUseOdvllLog;
import com.lantaria.magpie.module.ResponseLogin;
import com.lantaria.magpie.module.ResponseLoginWithVerifyCode;
import com.lantaria.magpie.module.ResponseNotifyPay4Service;
import com.lantaria.magpie.module.ResponseQueryMyOrders;
import com.lantaria.magpie.module.ResponseRequestUploadContent2Storage;
import com.lantaria.magpie.module.ResponseStartUGL;
import com.lantaria.magpie.module.ResponseStartUseODVLL;
import com.lantaria.magpie.module.ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex;
import com.lantaria.magpie.module.ResponseTVBoxGetMemberSharedContentInHome;
import com.lantaria.magpie.module.ResponseTVBoxListFavority;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.ResponseTVBoxRegister;
import com.lantaria.magpie.module.ResponseValidateRedeemCode;

public class ResponseTemp {
	/**
	 * Top-level error code, separate from the errorCode field that each nested response type shown
	 * here also carries.
	 */
	public ErrorCode errorCode = null;
	public ResponseLogin rLogin = null;
	public ResponseTVBoxLogin rTVBoxLogin = null;
	/**
	 * Same type as rListHomeShareWithMember; the two are independent slots, so filling one leaves
	 * the other null.
	 */
	public ResponseListHomeShare rListHomeShare = null;
	/**
	 * Same type as rTVBoxGetMemberSharedContentByCreateDate; readers must pick the slot that
	 * matches the call made.
	 */
	public ResponseListHomeShareContent rListHomeShareContent = null;
	public ResponseListHomeShareMembers rListHomeShareMembers = null;
	public ResponseGetHomeShareInfo rGetHomeShareInfo = null;
	public ResponseTVBoxRegister rTVBoxRegister = null;
	public ResponseTVBoxListFavority rTVBoxListFavority = null;
	public ResponseGetBelmerexAccessid rGetBelmerexAccessid = null;
	public ResponseRequestUploadContent2Storage rReqUploadContent2Storage = null;
	public ResponseGetContentStatistic rGetContentStatistic = null;
	public ResponseGetCastingSourceProgramID rGetCastingSourceProgramID = null;
	public ResponseListSharePackageInHome rListSharePackageInHome = null;
	/**
	 * Same type as rTVBoxGetMemberSharedContentInHomeByCreateDate; the two slots are filled
	 * independently.
	 */
	public ResponseTVBoxGetMemberSharedContentInHome rTvBoxGetMemberSharedContentInHome = null;
	public ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex rTvBoxFindMemberSharedPackageInGivenDayAndIndex = null;
	public ResponseLoginWithVerifyCode rLoginWithVerifyCode = null;
	public ResponseInviteUserJoinHomeshare rInviteUserJoinHomeshare = null;
	/**
	 * Same type as rListNewest; a reader checking the wrong one of the pair finds null.
	 */
	public ResponseListNewestContent rListNewestContent = null;
	public ResponseListContentByUploadId rListContentByUploadId = null;
	public ResponseGetVersion rGetVersion = null;
	public ResponseGetODVLLInfo rGetODVLLInfo = null;
	public ResponseStartUseODVLL rStartUseODVLL = null;
	public ResponseNotifyPay4Service rNotifyPay4Service = null;
	public ResponseListNewestContent rListNewest = null;
	public ResponseListHomeShare rListHomeShareWithMember = null;
	public ResponseTVBoxGetMemberSharedContentInHome rTVBoxGetMemberSharedContentInHomeByCreateDate = null;
	public ResponseListHomeShareContent rTVBoxGetMemberSharedContentByCreateDate = null;
	public ResponseAnalyseMobileNo rAnalyseMobileNo = null;
	public ResponseGetProducts rGetProducts = null;
	/**
	 * ResponseAddOrder is split by caller into a mobile slot and a TV box slot, as are the order
	 * query, redeem code, product instance, use log and service record results below.
	 */
	public ResponseAddOrder rMobileAddOrder = null;
	public ResponseAddOrder rTVBoxAddOrder = null;
	public ResponseQueryMyOrders rMobileQueryMyOrders = null;
	public ResponseQueryMyOrders rTVBoxQueryMyOrders = null;
	public ResponseValidateRedeemCode rMobileValidateRedeemCode = null;
	public ResponseValidateRedeemCode rTVBoxValidateRedeemCode = null;
	/**
	 * Third ResponseValidateRedeemCode slot, separate from the mobile and TV box validation slots
	 * above.
	 */
	public ResponseValidateRedeemCode rExtendServiceWithRedeemCode = null;
	public ResponseGetMyProductInstancs rMobileGetMyProductInstancs = null;
	public ResponseGetMyProductInstancs rTVBoxGetMyProductInstancs = null;
	/**
	 * Same type as rGetProducts; the two product lists are held in separate slots.
	 */
	public ResponseGetProducts rMobileGetNormalProducts = null;
	/**
	 * Third ResponseGetMyProductInstancs slot, separate from the mobile and TV box instance slots
	 * above.
	 */
	public ResponseGetMyProductInstancs rMobileGetMyHomeProductInstancs = null;
	public ResponseListUseOdvllLog rMobileListUseOdvllLog = null;
	public ResponseListUseOdvllLog rTVBoxListUseOdvllLog = null;
	public ResponseStartUGL rStartUGL = null;
	public ResponseListHomeUGL rTVBoxListHomeUGL = null;
	public ResponseFindJoinHomeApply rMobileFindJoinHomeApply = null;
	public ResponseGetMyExtendOdvllServiceRecord rMobileGetMyExtendOdvllServiceRecord = null;
	public ResponseGetMyExtendOdvllServiceRecord rTVBoxGetMyExtendOdvllServiceRecord = null;
	public ResponseCreateVirtualHome rCreateVirtualHome = null;
}
