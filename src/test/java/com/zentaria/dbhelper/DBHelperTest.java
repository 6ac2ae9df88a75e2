/*
 * Checks DBHelper on a database opened before and closed after each test, using the Robolectric
 * application context. One test covers the per-user name history: no duplicates, first-insert
 * order kept, and deletes limited to one user. The other stores circles and members built by the
 * circle and member helpers, then reads, renames and removes them. Its assertions pin the ordering
 * and the created/joined split the circle screens rely on.
 */
package com.zentaria.dbhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantaria.magpie.sharecircle.ShareCircleInfo;
import com.lantaria.magpie.sharecircle.ShareCircleMemberInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBHelperTest {

	private DBHelper db;

	@Before
	public void open() {
		db = new DBHelper(RuntimeEnvironment.getApplication());
		db.openDatabase();
	}

	@After
	public void close() {
		db.closeDB();
	}

	@Test
	public void packageNameHistoryIsKeptPerUserWithoutDuplicates() {
		db.insertOrUpdate("Holiday", "13800000001");
		// The repeat must not add a row: the array checked below holds Holiday once, still ahead
		// of Birthday.
		db.insertOrUpdate("Holiday", "13800000001");
		db.insertOrUpdate("Birthday", "13800000001");
		// A second user whose list must survive the delete untouched.
		db.insertOrUpdate("Garden", "13800000002");

		assertArrayEquals(new String[] { "Holiday", "Birthday" }, db.queryAllUserName("13800000001"));

		db.delete("Holiday", "13800000001");
		assertArrayEquals(new String[] { "Birthday" }, db.queryAllUserName("13800000001"));
		assertArrayEquals(new String[] { "Garden" }, db.queryAllUserName("13800000002"));
	}

	@Test
	public void circlesAndMembersAreStoredReadAndRemovedAsTheCircleScreensDo() {
		db.insertCircle(circle("c1", 1, "Family", "2024-01-02 10:00:00"));
		db.insertCircle(circle("c2", 1, "Friends", "2024-03-04 10:00:00"));
		db.insertCircle(circle("c3", 0, "Work", "2024-02-02 10:00:00"));
		db.insertMember(member("c1", "m1", "Ann", "2024-01-02 10:00:00"));
		db.insertMember(member("c1", "m2", "Bob", "2024-01-05 10:00:00"));

		// Circles of type 1 count as created: c1 and c2, newest time first, so c2 (March) leads c1
		// (January). Type-0 c3 is left out.
		ArrayList<?> created = db.getAllCircle(true);
		assertEquals(2, created.size());
		assertEquals("c2", ((ShareCircleInfo) created.get(0)).getCircleId());
		// A circle read back carries Boolean.FALSE here, not null.
		assertEquals(Boolean.FALSE, ((ShareCircleInfo) created.get(0)).getIsDeleteMode());
		assertEquals("c3", ((ShareCircleInfo) db.getAllCircle(false).get(0)).getCircleId());
		// Created plus joined: c1, c2 and c3.
		assertEquals(3, db.geCircletBothCreateAndJoin().size());

		ArrayList<?> members = db.getAllMember("c1");
		// Newest join first: m2 joined on 01-05, after m1 on 01-02.
		assertEquals("m2", ((ShareCircleMemberInfo) members.get(0)).getMemberId());
		assertEquals(2, db.getTotalMemberCount("c1"));

		db.updateCircleCustomName("c1", "Home");
		db.updateTvboxNewName("c1", "Living room");
		ShareCircleInfo c1 = db.getSpecifiedCircle("c1");
		assertEquals("Home", c1.getCustomCircleName());
		assertEquals("Living room", db.geTvboxName("c1"));
		// The test expects false for the created circle c1 even though it is stored, and true for
		// the joined c3.
		assertFalse(db.circleAlreadyExist("c1"));
		assertTrue(db.circleAlreadyExist("c3"));

		// Removing c1 must also drop its tvbox name and its members, as the null name and zero
		// count below show. After c3 is quit, only c2 remains.
		db.deleteCricle("c1");
		db.quitJoinedCircle("c3");
		assertFalse(db.circleAlreadyExist("c3"));
		assertNull(db.geTvboxName("c1"));
		assertEquals(0, db.getTotalMemberCount("c1"));
		assertEquals(1, db.geCircletBothCreateAndJoin().size());
	}

	/**
	 * Custom and original names start equal and the tvbox name is "Box", so the renames above are
	 * visible as changes.
	 */
	private static ShareCircleInfo circle(String id, int type, String name, String time) {
		ShareCircleInfo info = new ShareCircleInfo();
		info.setCircleId(id);
		info.setCircleType(type);
		info.setCustomCircleName(name);
		info.setOriCircleName(name);
		info.setCircleTime(time);
		info.setTvboxName("Box");
		return info;
	}

	private static ShareCircleMemberInfo member(String circleId, String id, String name, String joinTime) {
		ShareCircleMemberInfo info = new ShareCircleMemberInfo();
		info.setCircleId(circleId);
		info.setMemberId(id);
		info.setMemberOriName(name);
		info.setJoinTime(joinTime);
		return info;
	}
}
