// Stand-in for the framework's SFtpFile (the maker's framework is not available): an SFTP file system
// reached through a JschExecTool.
package com.hh.frame.file_client;

import com.hh.frame.ssh.jsch.JschExecTool;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.util.ArrayList;
import java.util.List;

public class SFtpFile implements IFile {
	private final JschExecTool tool;
	private String path;

	public SFtpFile(String host, int port, String user, String pass) throws JSchException, SftpException {
		tool = new JschExecTool(host, user, pass, port);
		tool.connect();
		cd(".");
	}

	public JschExecTool getTool() {
		return tool;
	}

	public void cd(String dir) throws JSchException, SftpException {
		ChannelSftp channel = tool.getChannelSftp();
		try {
			if (path != null) {
				channel.cd(path);
			}
			channel.cd(dir);
			path = channel.pwd();
		} finally {
			channel.disconnect();
		}
	}

	/** 当前目录下的条目 */
	public List<BaseFile> ls() throws JSchException, SftpException {
		List<BaseFile> list = new ArrayList<>();
		for (ChannelSftp.LsEntry entry : tool.ls(path)) {
			String name = entry.getFilename();
			if (name.equals(".") || name.equals("..")) {
				continue;
			}
			BaseFile bf = new BaseFile(this);
			bf.setName(name);
			bf.setDir(entry.getAttrs().isDir());
			bf.setSize(entry.getAttrs().getSize());
			bf.setAbsolutePath(path.endsWith("/") ? path + name : path + "/" + name);
			list.add(bf);
		}
		return list;
	}

	public BaseFile getChildFile(String name) throws JSchException, SftpException {
		for (BaseFile f : ls()) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	public void close() {
		tool.close();
	}
}
