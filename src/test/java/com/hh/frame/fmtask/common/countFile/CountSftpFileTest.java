/*
 * Checks the SFTP count against the shell tools on the same machine, which works because the SSH
 * test server makes remote and local paths the same. One test compares the size with du. The other
 * deletes the folder after the list is built, so the count's du call fails and its shell error
 * becomes the message.
 */
package com.hh.frame.fmtask.common.countFile;

import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.file_client.SFtpFile;
import com.hh.frame.fmtask.SshTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class CountSftpFileTest {
	@RegisterExtension
	SshTestServer ssh = new SshTestServer();

	@Test
	void countsAsDuAndLsReport() throws Exception {
		File x = new File(ssh.dir, "x");
		write(new File(x, "one.txt"), "12345");
		write(new File(x, "deep/two.txt"), "123");
		new File(x, "deep/empty").mkdirs();
		write(new File(ssh.dir, "a.txt"), "12");
		write(new File(ssh.dir, "other.txt"), "not counted");
		SFtpFile sftp = ssh.login();
		CountSftpFile count = new CountSftpFile(List.of(sftp.getChildFile("a.txt"), sftp.getChildFile("x")));
		count.startCount();
		waitDone(count::getStatus);
		assertNull(count.getErrMsg());
		// a.txt and x, then one.txt, deep, two.txt and empty from ls -lR
		assertEquals(6, count.getCount());
		// du -b reports apparent bytes for x as a whole, folder entries included, and the first
		// field of its output is that number. Adding a.txt's 2 bytes gives the expected total.
		Process du = new ProcessBuilder("du", "-b", "--max-depth=0", x.getAbsolutePath()).start();
		String duSize = new String(du.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\\s+")[0];
		assertEquals(2 + Long.parseLong(duSize), count.getSize());
	}

	@Test
	void reportsTheShellErrorForAMissingFolder() throws Exception {
		File x = new File(ssh.dir, "x");
		write(new File(x, "one.txt"), "12345");
		SFtpFile sftp = ssh.login();
		CountSftpFile count = new CountSftpFile(List.of(sftp.getChildFile("x")));
		// Deleting x after getChildFile but before startCount makes the remote command meet a
		// missing path.
		FileUtils.deleteDirectory(x);
		count.startCount();
		waitDone(count::getStatus);
		assertTrue(count.getErrMsg().startsWith("du: ") && count.getErrMsg().contains(x.getAbsolutePath()), count.getErrMsg());
	}
}
