/*
 * Covers live casting and the accelerated line. A cast goes from the access id, to source and
 * program ids, to StartUGL, and the home's TV box sees it through TVBoxListHomeUGL until StopUGL.
 * The line test spends free seconds between StartUseODVLL and StopUseODVLL, then reads them back
 * from GetODVLLInfo and from the use log.
 */
package com.lantaria.magpie.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LiveAndLineTest extends MagpieTestBase {

	@Test
	public void liveCastAccessSourceStartStop() {
		server.liveIp = "127.0.0.1";
		server.livePort = "18080";
		String session = newUser("13800000041");
		String code = newHomeWithBox(session, "00:11:22:33:44:41", "Home");

		ResponseGetBelmerexAccessid access = libMagpie.GetBelmerexAccessid(session);
		assertEquals(0, access.errorCode.type);
		assertEquals("18080", access.port);
		// The accessID from GetBelmerexAccessid must be passed back; an unknown one gets subCode
		// 36.
		ResponseGetCastingSourceProgramID source = libMagpie.GetCastingSourceProgramID(session, "", access.accessID);
		assertEquals(0, source.errorCode.type);
		assertEquals("1280*720", source.highDefinition.resolution);
		assertEquals(36, libMagpie.GetCastingSourceProgramID(session, "", "forged").errorCode.subCode);

		ResponseStartUGL start = libMagpie.StartUGL(session, code, source.sourceID, source.programID, "party", 0);
		assertEquals(0, start.errorCode.type);
		// A second StartUGL for the same source and program while the first is running gets 33.
		assertEquals(33, libMagpie.StartUGL(session, code, source.sourceID, source.programID, "again", 0).errorCode.subCode);
		// The TV box logs in by its MAC alone and lists the casts of its home.
		String tv = libMagpie.TVBoxLogin("00:11:22:33:44:41").sessionID;
		ResponseListHomeUGL casts = libMagpie.TVBoxListHomeUGL(tv, code, 0, 10);
		assertEquals(1, casts.uglTotal);
		assertEquals(start.uglid, casts.homeUGList.get(0).uglid);

		assertEquals(0, libMagpie.StopUGL(session, code, source.sourceID, source.programID, false).errorCode.type);
		assertEquals(0, libMagpie.TVBoxListHomeUGL(tv, code, 0, 10).uglTotal);
		// Stopping again after the cast has ended gets 34.
		assertEquals(34, libMagpie.StopUGL(session, code, source.sourceID, source.programID, false).errorCode.subCode);
	}

	@Test
	public void acceleratedLineInfoStartStopLog() {
		server.freeLineSeconds = 600;
		server.lineClientUrl = "http://127.0.0.1:18081/";
		String session = newUser("13800000042");
		ResponseGetODVLLInfo info = libMagpie.GetODVLLInfo(session);
		assertEquals(600, info.availableTime);
		assertEquals("http://127.0.0.1:18081/", info.VNetServerClientURL);

		ResponseStartUseODVLL use = libMagpie.StartUseODVLL(session, info.bandWith, 0, "live");
		assertEquals(0, use.errorCode.type);
		assertNotNull(use.uuid);
		// Stopping with 450 seconds used leaves 600 - 450 = 150. A second stop of the same uuid
		// gets 46 and changes nothing.
		assertEquals(0, libMagpie.StopUseODVLL(session, use.uuid, 450).errorCode.type);
		assertEquals(46, libMagpie.StopUseODVLL(session, use.uuid, 10).errorCode.subCode);
		assertEquals(150, libMagpie.GetODVLLInfo(session).availableTime);

		// This date range covers any day the test runs. The log holds the single finished use with
		// its useFor and an end time.
		ResponseListUseOdvllLog log = libMagpie.MobileListUseOdvllLog(session, -1, "2000-01-01", "2999-12-31", 0, 10000);
		assertEquals(1, log.total);
		assertEquals("live", log.useOdvllLogList.get(0).useFor);
		assertNotNull(log.useOdvllLogList.get(0).endTime);

		// Spending the remaining 150 seconds brings available time to 0, so the next StartUseODVLL
		// is refused with 94.
		libMagpie.StopUseODVLL(session, libMagpie.StartUseODVLL(session, info.bandWith, 0, "live").uuid, 150);
		assertEquals(94, libMagpie.StartUseODVLL(session, info.bandWith, 0, "live").errorCode.subCode);
	}
}
