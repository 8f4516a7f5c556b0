package com.hh.frame.fmtask;

import com.hh.frame.file_client.SFtpFile;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * A real Apache MINA SSHD server for each test: 127.0.0.1, a free port, password login, SFTP over
 * this machine's files, and exec commands run by /bin/sh -c, so remote and local paths are one.
 */
public final class SshTestServer implements BeforeEachCallback, AfterEachCallback {
	/** A temporary folder for the test, reached by its absolute path. */
	public File dir;
	private SshServer server;

	@Override
	public void beforeEach(ExtensionContext context) throws Exception {
		dir = Files.createTempDirectory("ssh").toFile();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, pass, session) -> user.equals("test") && pass.equals("secret"));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
		server.start();
	}

	@Override
	public void afterEach(ExtensionContext context) throws Exception {
		server.stop(true);
		FileUtils.deleteDirectory(dir);
	}

	/** A new SFtpFile in the test's folder, as the file-manager window opens one. */
	public SFtpFile login() throws Exception {
		SFtpFile sftp = new SFtpFile("127.0.0.1", server.getPort(), "test", "secret");
		sftp.cd(dir.getAbsolutePath());
		return sftp;
	}
}
