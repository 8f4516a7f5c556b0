package com.hh.frame.fmtask;

import com.hh.frame.file_client.FtpFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** A real Apache FtpServer for each test: 127.0.0.1, a free port, one user with write rights over a temporary home. */
public final class FtpTestServer implements BeforeEachCallback, AfterEachCallback {
	/** The user's home folder on disk, the server's "/". */
	public File home;
	/** The server's accounts; deleting "test" makes the server refuse every later login. */
	public UserManager users;
	private FtpServer server;
	private int port;

	@Override
	public void beforeEach(ExtensionContext context) throws Exception {
		home = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("test");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(List.of(new WritePermission()));
		users = factory.getUserManager();
		users.save(user);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	@Override
	public void afterEach(ExtensionContext context) throws Exception {
		server.stop();
		FileUtils.deleteDirectory(home);
	}

	/** A new logged-in FtpFile, as the file-manager window opens one. */
	public FtpFile login() throws IOException {
		return new FtpFile("127.0.0.1", port, "test", "secret", false);
	}
}
