/*
 * Runs FileDeleteSftp against an SSH test server whose folder ssh.dir holds the remote tree. The
 * sources are the entries that login().ls() lists, and the first case expects them to be
 * everything in ssh.dir. Each case starts the task, waits on its status through waitDone, then
 * checks the error message, the progress and what is left on disk.
 */
package com.hh.frame.fmtask.taskImp;

import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.file_client.BaseFile;
import com.hh.frame.fmtask.SshTestServer;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class FileDeleteSftpTest {
	@RegisterExtension
	SshTestServer ssh = new SshTestServer();

	@Test
	void deletesFilesAndNestedFoldersWithHiddenFiles() throws Exception {
		write(new File(ssh.dir, "x/one.txt"), "one");
		// The hidden file sits beside a plain one, and a hidden folder sits deeper down, so the
		// case checks that names starting with a dot are removed at every level.
		write(new File(ssh.dir, "x/.hidden"), "h");
		write(new File(ssh.dir, "x/deep/.h/two.txt"), "two");
		// A folder with no files in it must go too, or ssh.dir would not end empty.
		new File(ssh.dir, "x/deep/empty").mkdirs();
		write(new File(ssh.dir, "a.txt"), "a");
		FileDeleteSftp delete = new FileDeleteSftp(ssh.login().ls());
		delete.startTask();
		waitDone(delete::getStatus);
		assertNull(delete.getErrMsg());
		assertEquals(100, delete.getProgress());
		assertArrayEquals(new String[0], ssh.dir.list());
	}

	@Test
	void reportsAFolderThatCannotBeCounted() throws Exception {
		write(new File(ssh.dir, "x/one.txt"), "one");
		List<BaseFile> srcs = ssh.login().ls();
		// The listing was taken before this delete, so the task gets an entry for a folder that is
		// gone from the server.
		FileUtils.deleteDirectory(new File(ssh.dir, "x"));
		FileDeleteSftp delete = new FileDeleteSftp(srcs);
		delete.startTask();
		waitDone(delete::getStatus);
		// The error is expected to begin with the remote du command's prefix; the message is also
		// the assertion text, so a failure shows what was reported.
		assertTrue(delete.getErrMsg().startsWith("du: "), delete.getErrMsg());
	}
}
