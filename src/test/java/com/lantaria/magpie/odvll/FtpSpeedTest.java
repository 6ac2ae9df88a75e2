package com.lantaria.magpie.odvll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The FTP speed test against a served FTP server (Apache FtpServer) on 127.0.0.1, holding the
 * folders and the download file the speed test expects.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpSpeedTest {
	private static final int SIZE = 8 * 1024 * 1024;
	private final TemporaryFolder root = new TemporaryFolder();
	private FtpServer ftp;
	private int port;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		root.create();
		File data = new File(root.getRoot(), "ftp/vnet/data");
		data.mkdirs();
		Files.write(new File(data, "test.jpg").toPath(), randomBytes());
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("secret");
		user.setHomeDirectory(root.getRoot().getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		port = ((DefaultFtpServer) ftp).getListener("default").getPort();
	}

	@After
	public void tearDown() {
		ftp.stop();
		root.delete();
	}

	private static byte[] randomBytes() {
		byte[] bytes = new byte[SIZE];
		new Random(1).nextBytes(bytes);
		return bytes;
	}

	@Test
	public void speedCheckScreenOpensAndWritesItsUploadFile() throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), "iSharing");
		folder.mkdirs();
		Activity check = AppStart.show(new Intent(app, FtpSpeedCheckActivity.class));
		assertNotNull(check.findViewById(R.id.speed_upload));
		assertNotNull(check.findViewById(R.id.speed_download));
		assertEquals(511500, new File(folder, "cesu").length());
	}

	@Test
	public void uploadAndDownloadAreMeasured() throws Exception {
		File upload = root.newFile("cesu");
		FileOutputStream out = new FileOutputStream(upload);
		out.write(randomBytes());
		out.close();
		FTPUtils speed = FTPUtils.getInstance();
		assertTrue(speed.initFTPSetting(app, "127.0.0.1", port, "ftpuser", "secret"));
		assertTrue(speed.uploadFile(upload, "cesu") > 0);
		assertEquals(SIZE, ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics().getTotalUploadSize());
		assertFalse(new File(root.getRoot(), "ftp/vnet/cesu").exists());
		assertTrue(speed.downLoadFile("test.jpg") > 0);
		assertEquals(SIZE, ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics().getTotalDownloadSize());
	}

	@Test
	public void aRefusedLoginMeasuresNothing() throws Exception {
		FTPUtils speed = FTPUtils.getInstance();
		assertFalse(speed.initFTPSetting(app, "127.0.0.1", port, "ftpuser", "wrong"));
		assertEquals(0, speed.downLoadFile("test.jpg"));
	}
}
