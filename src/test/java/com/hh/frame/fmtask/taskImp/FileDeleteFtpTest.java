/*
 * Deletes entries on a real FTP server and checks the error message for failures. The sources come
 * from a listing of the home folder, so each one is a remote file. Each task runs to DONE and
 * reports a failure as a fixed text followed by the server path of the entry it could not remove.
 */
package com.hh.frame.fmtask.taskImp;

import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hh.frame.file_client.BaseFile;
import com.hh.frame.fmtask.FmTaskType;
import com.hh.frame.fmtask.FtpTestServer;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class FileDeleteFtpTest {
	@RegisterExtension
	FtpTestServer ftp = new FtpTestServer();

	@Test
	void deletesFilesAndNestedFolders() throws Exception {
		write(new File(ftp.home, "x/one.txt"), "one");
		write(new File(ftp.home, "x/deep/two.txt"), "two");
		write(new File(ftp.home, "x/deep/deeper/three.txt"), "three");
		new File(ftp.home, "x/empty").mkdirs();
		write(new File(ftp.home, "a.txt"), "a");
		write(new File(ftp.home, "keep.txt"), "keep");
		// Everything listed except keep.txt is deleted, including x with folders nested three
		// levels deep and an empty one. Only keep.txt must remain on disk.
		List<BaseFile> srcs = ftp.login().ls().stream().filter(f -> !f.getName().equals("keep.txt")).collect(Collectors.toList());
		FileDeleteFtp delete = new FileDeleteFtp(srcs);
		assertEquals(FmTaskType.FTPFILEDELETE, delete.getTaskType());
		delete.startTask();
		waitDone(delete::getStatus);
		assertNull(delete.getErrMsg());
		assertEquals(100, delete.getProgress());
		assertArrayEquals(new String[] { "keep.txt" }, ftp.home.list());
	}

	@Test
	void aFolderTheServerKeepsIsAnError() throws Exception {
		// The listing leaves out hidden files, so x is still not empty when it is removed.
		write(new File(ftp.home, "x/.hidden"), "h");
		FileDeleteFtp delete = new FileDeleteFtp(ftp.login().ls());
		delete.startTask();
		waitDone(delete::getStatus);
		assertEquals("删除失败/x", delete.getErrMsg());
	}

	@Test
	void reportsAFileThatCannotBeDeleted() throws Exception {
		write(new File(ftp.home, "a.txt"), "a");
		List<BaseFile> srcs = ftp.login().ls();
		// The listing is taken first and the file is then removed on disk behind the server's
		// back, so the delete of a.txt fails.
		new File(ftp.home, "a.txt").delete();
		FileDeleteFtp delete = new FileDeleteFtp(srcs);
		delete.startTask();
		waitDone(delete::getStatus);
		assertEquals("删除失败/a.txt", delete.getErrMsg());
	}
}
