/*
 * Drives the FTP speed check screen and FTPUtils against a local FTP server that is made new
 * before each test and stopped after it, with AppStart pointing the app's FTP settings at that
 * server. Results are read in two ways: from the server's transfer statistics, and from the speed
 * figure the screen writes to the log, which speed() parses.
 */
package com.lantaria.magpie.odvll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.FtpSpeedServer;

/** The FTP speed test against the FTP speed-test stand-in (the served Apache FtpServer) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpSpeedTest {
	/**
	 * Made new in setUp for every test, so the upload and download totals asserted below count
	 * only that test's transfers.
	 */
	private FtpSpeedServer ftp;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ftp = new FtpSpeedServer();
		AppStart.pointFtpAt(ftp);
	}

	@After
	public void tearDown() throws Exception {
		ftp.stop();
	}

	/** The speed the screen logged for flag. */
	private static long speed(String flag) {
		// Scans the lines logged under the screen's tag in order and parses the text after the
		// first ": " of the first line that matches; for "speed_start ===>>downloadFlag: 42" it
		// returns 42. It returns 0 when no line matches, so a missing log line fails the "> 0"
		// check instead of throwing.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FtpSpeedCheckActivity")) {
			if (item.msg.startsWith("speed_start ===>>" + flag))
				return Long.parseLong(item.msg.substring(item.msg.indexOf(": ") + 2));
		}
		return 0;
	}

	@Test
	public void bothButtonsMeasureARealTransfer() throws Exception {
		// Made before the screen is shown; mkdirs does nothing if the folder is already there.
		new File(Environment.getExternalStorageDirectory(), "iSharing").mkdirs();
		Activity check = AppStart.show(new Intent(app, FtpSpeedCheckActivity.class));
		check.findViewById(R.id.speed_upload).performClick();
		assertEquals(511500, ftp.statistics().getTotalUploadSize());
		// the screen's 500 KB can go up within the millisecond FTPUtils counts as no measure: only the transfer is checked
		assertFalse(ftp.file("ftp/vnet/cesu").exists());

		check.findViewById(R.id.speed_download).performClick();
		// Compared with FtpSpeedServer.SIZE exactly, so the click must have read the whole served
		// file.
		assertEquals(FtpSpeedServer.SIZE, ftp.statistics().getTotalDownloadSize());
		assertTrue(speed("downloadFlag") > 0);
	}

	@Test
	public void aRefusedLoginMeasuresNothing() throws Exception {
		FTPUtils speed = FTPUtils.getInstance();
		// With the wrong password initFTPSetting returns false, and downLoadFile then gives 0, the
		// same value speed() returns for "no measure".
		assertFalse(speed.initFTPSetting(app, "127.0.0.1", ftp.port(), FtpSpeedServer.USER, "wrong"));
		assertEquals(0, speed.downLoadFile("test.jpg"));
	}
}
