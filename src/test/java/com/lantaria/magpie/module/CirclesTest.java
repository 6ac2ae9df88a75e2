/*
 * Exercises home share circles: creating a virtual home, join requests and their approval, renames
 * by owner and member, member removal and deletion, and the member and virtual-home limits set on
 * the server. find scans up to 1000 homes of a session and picks one by share code. It returns
 * null once that session no longer sees the home, which proves a member has left. Every user
 * already owns one home from registration, and the counts below include it.
 */
package com.lantaria.magpie.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class CirclesTest extends MagpieTestBase {

	private HomeShare find(String session, String shareCode) {
		for (HomeShare h : libMagpie.ListHomeShare(session, 0, 1000).homeShareList)
			if (h.shareCode.equals(shareCode))
				return h;
		return null;
	}

	@Test
	public void createApplyApproveRenameQuitDelete() {
		String owner = newUser("13800000011");
		String member = newUser("13800000012");
		ResponseCreateVirtualHome created = libMagpie.MobileCreateVirtualHome(owner, "Family");
		assertEquals(0, created.errorCode.type);
		String code = created.shareCode;

		// With a null share code and the owner's number, the first application succeeds. The same
		// application repeated while the first is pending gets subCode 91.
		assertEquals(0, libMagpie.ApplyJoinHomeShare(member, null, "13800000011").errorCode.type);
		assertEquals(91, libMagpie.ApplyJoinHomeShare(member, null, "13800000011").errorCode.subCode);
		// The applicant sees its own pending request in requestJoinHomeList, and that requestid is
		// what ApproveJoinRequest takes.
		String requestId = libMagpie.ListHomeShare(member, 0, 1000).requestJoinHomeList.get(0).requestid;
		// The owner has two homes, the one from registration and Family. Index 1 shows isJoin
		// false because the member has not been approved yet.
		ResponseListHomeShare withMember = libMagpie.ListHomeShareWithMember(owner, "13800000012");
		assertEquals(2, withMember.homeShareList.size());
		assertFalse(withMember.homeShareList.get(1).isJoin);
		assertEquals(0, libMagpie.ApproveJoinRequest(owner, code, "13800000012", true, requestId).errorCode.type);

		// Joined members come back with the owner first, then the approved member under the
		// nickname newUser gave it.
		ResponseListHomeShareMembers members = libMagpie.ListHomeShareMembers(owner, code, null, 0, 100, 1);
		assertEquals(2, members.joinedMemberList.size());
		assertTrue(members.joinedMemberList.get(0).isOwner);
		assertEquals("nick13800000012", members.joinedMemberList.get(1).nickName);

		// The owner's rename changes shareName for everyone. The member's rename only sets
		// CustomShareName for that member, so the member sees both names.
		assertEquals(0, libMagpie.ManageHomeShareRename(owner, code, "Home").errorCode.type);
		assertEquals(0, libMagpie.ManageHomeShareRename(member, code, "Parents").errorCode.type);
		assertEquals("Home", find(member, code).shareName);
		assertEquals("Parents", find(member, code).CustomShareName);
		assertEquals(2, find(owner, code).memeberCount);

		// A member may not remove the owner (subCode 43) but may remove itself, after which find
		// returns null for that member.
		assertEquals(43, libMagpie.ManageHomeShareMembersDel(member, 1, code, Arrays.asList("13800000011"), 0).errorCode.subCode);
		assertEquals(0, libMagpie.ManageHomeShareMembersDel(member, 1, code, Arrays.asList("13800000012"), 0).errorCode.type);
		assertEquals(null, find(member, code));
		// Only the owner deletes a home; the member gets 41. After deletion the share code is
		// unknown, so a rename gets 35.
		assertEquals(41, libMagpie.ManageHomeShareDel(member, code).errorCode.subCode);
		assertEquals(0, libMagpie.ManageHomeShareDel(owner, code).errorCode.type);
		assertEquals(35, libMagpie.ManageHomeShareRename(owner, code, "x").errorCode.subCode);
		// The home made at registration stays.
		assertEquals(1, libMagpie.ListHomeShare(owner, 0, 1000).homeShareList.size());
	}

	@Test
	public void memberLimitAndVirtualHomeLimitRefused() {
		// Both limits count what exists already. The registration home plus "Small" make 2, so
		// "Third" is refused with 96. The owner plus one approved member make 2, which fills the
		// home.
		server.memberLimit = 2;
		server.virtualHomeLimit = 2;
		String owner = newUser("13800000021");
		String code = libMagpie.MobileCreateVirtualHome(owner, "Small").shareCode;
		assertEquals(96, libMagpie.MobileCreateVirtualHome(owner, "Third").errorCode.subCode);
		String second = newUser("13800000022");
		String third = newUser("13800000023");
		libMagpie.ApplyJoinHomeShare(second, code, "13800000021");
		libMagpie.ApplyJoinHomeShare(third, code, "13800000021");
		// Both applications reach the owner through MobileFindJoinHomeApply. Each carries the
		// applicant's mobile and the applyId that approval needs.
		ResponseFindJoinHomeApply applies = libMagpie.MobileFindJoinHomeApply(owner, code, 0, 10);
		assertEquals(2, applies.total);
		JoinHomeApply a = applies.joinHomeApplyList.get(0), b = applies.joinHomeApplyList.get(1);
		assertEquals(0, libMagpie.ApproveJoinRequest(owner, code, a.applyUserMobile, true, a.applyId).errorCode.type);
		// With memberLimit 2 already reached, the second approval fails with type 2 and subCode
		// 87, and the member count stays 2.
		ResponseErrorCode full = libMagpie.ApproveJoinRequest(owner, code, b.applyUserMobile, true, b.applyId);
		assertEquals(2, full.errorCode.type);
		assertEquals(87, full.errorCode.subCode);
		assertEquals(2, libMagpie.ListHomeShareMembers(owner, code, null, 0, 100, 1).joinedMemberList.size());
	}
}
