// Stand-in for the framework's JschExecTool (the maker's framework is not available): one SSH session
// through JSch, for shell commands and SFTP channels.
package com.hh.frame.ssh.jsch;

import com.hh.frame.common.util.SleepUtil;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class JschExecTool {
	private final String host;
	private final String user;
	private final String pass;
	private final int port;
	private Session session;

	public JschExecTool(String host, String user, String pass, int port) {
		this.host = host;
		this.user = user;
		this.pass = pass;
		this.port = port;
	}

	/** 密码登录，不校验主机密钥 */
	public void connect() throws JSchException {
		session = new JSch().getSession(user, host, port);
		session.setPassword(pass);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect(30000);
	}

	public void close() {
		session.disconnect();
	}

	/** 在远程 shell 中执行命令，返回其标准输出与标准错误 */
	public JschMessage run(String command) throws JSchException, IOException {
		ChannelExec channel = (ChannelExec) session.openChannel("exec");
		try {
			channel.setCommand(command);
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			channel.setErrStream(err);
			InputStream in = channel.getInputStream();
			channel.connect();
			String out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			while (!channel.isClosed()) {
				SleepUtil.sleep10();
			}
			return new JschMessage(out, err.toString(StandardCharsets.UTF_8));
		} finally {
			channel.disconnect();
		}
	}

	/** 新的已连接 SFTP 通道，由调用者断开 */
	public ChannelSftp getChannelSftp() throws JSchException {
		ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
		channel.connect();
		return channel;
	}

	public Vector<ChannelSftp.LsEntry> ls(String path) throws JSchException, SftpException {
		ChannelSftp channel = getChannelSftp();
		try {
			return channel.ls(path);
		} finally {
			channel.disconnect();
		}
	}

	/** path 已按 shell 格式引用 */
	public boolean fileExist(String path) throws JSchException, IOException {
		return run("test -e " + path + " && echo 1").getOutMsg().trim().equals("1");
	}

	/** path 已按 shell 格式引用 */
	public void mkDir(String path) throws JSchException, IOException {
		JschMessage msg = run("mkdir -p " + path);
		if (!StringUtils.isBlank(msg.getErrMsg())) {
			throw new IOException(msg.getErrMsg());
		}
	}

	public void uploadStream(InputStream in, String remotePath, SftpProgressMonitor monitor) throws JSchException, SftpException {
		ChannelSftp channel = getChannelSftp();
		try {
			channel.put(in, remotePath, monitor, ChannelSftp.OVERWRITE);
		} finally {
			channel.disconnect();
		}
	}
}
