/*
 * Supplies the FTP side of UploadTestCases. Before each case it creates the up folder under the
 * server's home, logs in and moves the FtpFile into /up. upload then builds a FileUploadFtp from
 * that FtpFile. One extra case covers a login that the task itself is refused.
 */
package com.hh.frame.fmtask.taskImp;

import static com.hh.frame.fmtask.TestFiles.waitDone;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.file_client.FtpFile;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.FtpTestServer;
import com.hh.frame.fmtask.common.confirm.SameNameConfirm;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Uploads into the FTP folder chosen by cd. */
class FileUploadFtpTest extends UploadTestCases {
	@RegisterExtension
	FtpTestServer ftp = new FtpTestServer();
	FtpFile ftpFile;

	@BeforeEach
	void login() throws Exception {
		// remote is the folder on disk that the shared cases inspect, and /up is the same folder
		// as the server sees it, so mkdirs must run before the cd.
		remote = new File(ftp.home, "up");
		remote.mkdirs();
		ftpFile = ftp.login();
		ftpFile.cd("/up");
	}

	@Test
	void aRefusedLoginIsAnError() throws Exception {
		// ftpFile is already logged in, so deleting the user only affects later logins, and the
		// task is expected to fail with the login-failure message.
		ftp.users.delete("test");
		FmTask upload = upload(List.of(new File(folder, "empty")), null);
		upload.startTask();
		waitDone(upload::getStatus);
		assertEquals("登录失败", upload.getErrMsg());
	}

	@Override
	FmTask upload(List<File> srcs, SameNameConfirm confirm) {
		return new FileUploadFtp(srcs, ftpFile, confirm);
	}
}
