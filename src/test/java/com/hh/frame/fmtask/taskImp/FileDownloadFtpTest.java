/*
 * Tests FileDownloadFtp, which copies entries listed from an FTP test server's home folder into a
 * JUnit temporary folder. A null SameNameConfirm is passed where no names clash; where local files
 * already share names, a real one owned by an HFrame is passed and Dialogs answers the dialogs it
 * shows. The last two cases change the server after the listing is taken, so the task meets a
 * refused login or a file that has vanished.
 */
package com.hh.frame.fmtask.taskImp;

import static com.hh.frame.fmtask.FmTask.getLang;
import static com.hh.frame.fmtask.TestFiles.assertSameTree;
import static com.hh.frame.fmtask.TestFiles.read;
import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hh.frame.file_client.BaseFile;
import com.hh.frame.fmtask.Dialogs;
import com.hh.frame.fmtask.FtpTestServer;
import com.hh.frame.fmtask.common.confirm.SameNameConfirm;
import com.hh.frame.swingui.view.container.HFrame;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class FileDownloadFtpTest {
	@RegisterExtension
	FtpTestServer ftp = new FtpTestServer();
	@TempDir
	File dest;
	/**
	 * Owner of the SameNameConfirm dialogs; one is made per test instance and disposed in
	 * closeFrame after each case.
	 */
	HFrame frame = new HFrame();

	@AfterEach
	void closeFrame() {
		frame.dispose();
	}

	/**
	 * Builds and starts the task in one step; callers still have to wait on its status before
	 * asserting.
	 */
	private FileDownloadFtp download(List<BaseFile> srcs, SameNameConfirm confirm) throws Exception {
		FileDownloadFtp download = new FileDownloadFtp(srcs, dest, confirm);
		download.startTask();
		return download;
	}

	@Test
	void downloadsFoldersAndFilesOfTheListing() throws Exception {
		write(new File(ftp.home, "x/one.txt"), "one");
		write(new File(ftp.home, "x/deep/two.txt"), "two");
		// An empty folder on the server checks that folders with no files are still created in
		// dest.
		new File(ftp.home, "x/empty").mkdirs();
		write(new File(ftp.home, "a.txt"), "a");
		FileDownloadFtp download = download(ftp.login().ls(), null);
		waitDone(download::getStatus);
		assertNull(download.getErrMsg());
		assertEquals(100, download.getProgress());
		// The whole home folder must match dest, so nested files and the empty folder must arrive
		// too.
		assertSameTree(ftp.home, dest);
	}

	@Test
	void asksAboutSameNameLocalFiles() throws Exception {
		write(new File(ftp.home, "a.txt"), "a");
		write(new File(ftp.home, "b.txt"), "b");
		write(new File(dest, "a.txt"), "olda");
		write(new File(dest, "b.txt"), "oldb");
		FileDownloadFtp download = download(ftp.login().ls(), new SameNameConfirm(frame));
		// After this answer, the asserts expect a.txt to hold the server's copy and b.txt to keep
		// its old local text.
		Dialogs.replaceOnly("a.txt", 2);
		waitDone(download::getStatus);
		assertNull(download.getErrMsg());
		assertEquals("a", read(new File(dest, "a.txt")));
		assertEquals("oldb", read(new File(dest, "b.txt")));
	}

	@Test
	void cancelInTheFolderDialogEndsTheTask() throws Exception {
		write(new File(ftp.home, "x/one.txt"), "one");
		write(new File(ftp.home, "a.txt"), "a");
		new File(dest, "x").mkdirs();
		write(new File(dest, "a.txt"), "olda");
		download(ftp.login().ls(), new SameNameConfirm(frame));
		// Both a folder and a file clash here; cancelling the folder question must end the task,
		// so no further dialog shows and a.txt keeps its old text.
		Dialogs.click(Dialogs.await(getLang("dirReplaceConfirm")), getLang("cancel"));
		Dialogs.assertNoneShows();
		assertEquals("olda", read(new File(dest, "a.txt")));
	}

	@Test
	void aRefusedLoginIsAnError() throws Exception {
		write(new File(ftp.home, "x/one.txt"), "one");
		List<BaseFile> srcs = ftp.login().ls();
		// The listing's own login stays open, so deleting the user only refuses logins made after
		// this point, and the task is expected to report the login-failure message.
		ftp.users.delete("test");
		FileDownloadFtp download = download(srcs, null);
		waitDone(download::getStatus);
		assertEquals("登录失败", download.getErrMsg());
	}

	@Test
	void reportsAFileThatIsGoneFromTheServer() throws Exception {
		write(new File(ftp.home, "a.txt"), "a");
		List<BaseFile> srcs = ftp.login().ls();
		// The file is deleted after the listing, so the task tries to fetch an entry that no
		// longer exists and must report the download-failure message.
		new File(ftp.home, "a.txt").delete();
		FileDownloadFtp download = download(srcs, null);
		waitDone(download::getStatus);
		assertEquals("下载文件失败", download.getErrMsg());
	}
}
