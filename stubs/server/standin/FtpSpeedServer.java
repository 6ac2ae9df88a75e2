package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the line's FTP speed-test server that odvll.FTPUtils measures against: the served
 * Apache FtpServer on 127.0.0.1, free port, one user (USER, PASSWORD) whose home holds /ftp/vnet,
 * where the upload test writes, and in /ftp/vnet/data the files the download tests read: test.jpg
 * (the speed check screen's) and mobilespeedtest.jpg (the live's), SIZE random bytes each.
 */
public class FtpSpeedServer {
	public static final String USER = "ftpuser", PASSWORD = "speedtest";
	public static final int SIZE = 8 * 1024 * 1024;
	private final DefaultFtpServer server;
	private final Path home;

	public FtpSpeedServer() throws Exception {
		home = Files.createTempDirectory("ftp");
		File data = new File(home.toFile(), "ftp/vnet/data");
		data.mkdirs();
		byte[] file = new byte[SIZE];
		new Random(1).nextBytes(file);
		Files.write(new File(data, "test.jpg").toPath(), file);
		Files.write(new File(data, "mobilespeedtest.jpg").toPath(), file);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.toString());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		server = (DefaultFtpServer) factory.createServer();
		server.start();
	}

	public int port() {
		return server.getListener("default").getPort();
	}

	/** Bytes moved so far: uploaded and downloaded totals. */
	public FtpStatistics statistics() {
		return server.getServerContext().getFtpStatistics();
	}

	/** The file under the user's home at path, as uploads leave it. */
	public File file(String path) {
		return new File(home.toFile(), path);
	}

	public void stop() throws IOException {
		server.stop();
		Files.walk(home).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}
}
