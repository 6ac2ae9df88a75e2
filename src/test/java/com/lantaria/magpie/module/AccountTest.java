/*
 * Drives libMagpie's account calls against the MagpieServer that MagpieTestBase starts. It covers
 * registration, verification with the code the server recorded, login, nickname and password
 * changes and logout, and then the refusals for a wrong password, an unknown number and a repeated
 * registration. Each check reads errorCode.type, which is 0 on success and 2 on the refusals
 * checked here, or errorCode.subCode.
 */
package com.lantaria.magpie.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AccountTest extends MagpieTestBase {

	@Test
	public void registerVerifyLoginEditChangePasswordLogout() {
		assertEquals(0, libMagpie.Register("13800000001", "secret", "Ann").errorCode.type);
		// Logging in before verification is refused with type 2 and subCode 21. A wrong verify
		// code gets the same subCode 21 below.
		ResponseLogin early = libMagpie.Login("13800000001", "secret");
		assertEquals(2, early.errorCode.type);
		assertEquals(21, early.errorCode.subCode);
		assertEquals(21, libMagpie.VerifyUserFromServer("13800000001", "wrong").errorCode.subCode);
		// server.verifyCodes holds, keyed by mobile number, the code the server issued at
		// Register.
		assertEquals(0, libMagpie.VerifyUserFromServer("13800000001", server.verifyCodes.get("13800000001")).errorCode.type);

		ResponseLogin login = libMagpie.Login("13800000001", "secret");
		assertEquals(0, login.errorCode.type);
		assertEquals("Ann", login.nickName);
		assertEquals(0, libMagpie.EditUserInfo(login.sessionID, "Annie").errorCode.type);
		assertEquals(0, libMagpie.ChangePassword(login.sessionID, "secret2").errorCode.type);
		assertEquals(0, libMagpie.Logout(login.sessionID).errorCode.type);
		// After Logout the old session is rejected with subCode 5.
		assertEquals(5, libMagpie.EditUserInfo(login.sessionID, "x").errorCode.subCode);

		// Only the password set by ChangePassword works now, and the nickname shows the
		// EditUserInfo change.
		ResponseLogin again = libMagpie.Login("13800000001", "secret2");
		assertEquals(0, again.errorCode.type);
		assertEquals("Annie", again.nickName);
		// The new user's own home, which the guide after registering expects.
		assertEquals(1, libMagpie.ListHomeShare(again.sessionID, 0, 1000).homeShareList.size());
	}

	@Test
	public void badPasswordAndUnknownNumberRefused() {
		// newUser registers this number with password "pw13800000002", so "nope" is a wrong
		// password.
		newUser("13800000002");
		ResponseLogin bad = libMagpie.Login("13800000002", "nope");
		assertEquals(2, bad.errorCode.type);
		assertEquals(4, bad.errorCode.subCode);
		assertNull(bad.sessionID);
		// The login screen reads the version even from a failed login.
		assertEquals(server.versionCode, bad.versionCode);
		// An unregistered number gets subCode 32, and registering an existing number again gets
		// 19.
		assertEquals(32, libMagpie.Login("13899999999", "x").errorCode.subCode);
		assertEquals(19, libMagpie.Register("13800000002", "a", "b").errorCode.subCode);
	}
}
