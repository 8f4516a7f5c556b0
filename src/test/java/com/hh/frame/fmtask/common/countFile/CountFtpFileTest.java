/*
 * Counts entries over a real FTP server. Only a.txt and folder x are passed in, so other.txt is
 * left out. The six entries are x, deep, empty, one.txt, two.txt and a.txt, and the size adds only
 * file bytes: 5 + 3 + 2 = 10.
 */
package com.hh.frame.fmtask.common.countFile;

import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hh.frame.file_client.FtpFile;
import com.hh.frame.fmtask.FtpTestServer;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class CountFtpFileTest {
	@RegisterExtension
	FtpTestServer ftp = new FtpTestServer();

	@Test
	void countsFilesAndFoldersAndTheirSize() throws Exception {
		write(new File(ftp.home, "x/one.txt"), "12345");
		write(new File(ftp.home, "x/deep/two.txt"), "123");
		new File(ftp.home, "x/deep/empty").mkdirs();
		write(new File(ftp.home, "a.txt"), "12");
		write(new File(ftp.home, "other.txt"), "not counted");
		FtpFile ftpFile = ftp.login();
		// The children are built from the logged-in root, which is the user's home folder on disk.
		CountFtpFile count = new CountFtpFile(List.of(ftpFile.getChildFile("a.txt"), ftpFile.getChildFile("x")));
		count.startCount();
		waitDone(count::getStatus);
		assertNull(count.getErrMsg());
		// x, deep, empty, one.txt, two.txt and a.txt
		assertEquals(6, count.getCount());
		assertEquals(10, count.getSize());
	}
}
