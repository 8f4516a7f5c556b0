package com.hh.frame.fmtask.taskImp;

import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.SshTestServer;
import com.hh.frame.fmtask.common.confirm.SameNameConfirm;
import com.hh.frame.ssh.jsch.JschExecTool;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Uploads through the connected tool of an SFtpFile into a remote folder given by its path. */
class FileUploadSftpTest extends UploadTestCases {
	@RegisterExtension
	SshTestServer ssh = new SshTestServer();
	JschExecTool tool;

	@BeforeEach
	void login() throws Exception {
		remote = new File(ssh.dir, "up");
		remote.mkdirs();
		tool = ssh.login().getTool();
	}

	@Override
	FmTask upload(List<File> srcs, SameNameConfirm confirm) {
		return new FileUploadSftp(srcs, tool, remote.getAbsolutePath(), confirm);
	}
}
