// Stand-in for the framework's FtpFile (the maker's framework is not available): an FTP file system
// reached through commons-net.
package com.hh.frame.file_client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpFile implements IFile {
	private final String host;
	private final int port;
	private final String user;
	private final String pass;
	/** 匿名登录 */
	private final boolean nmdl;
	private final FTPClient ftpClient;
	private String path;

	public FtpFile(String host, int port, String user, String pass, boolean nmdl) throws IOException {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pass = pass;
		this.nmdl = nmdl;
		this.ftpClient = getFtp(true);
		this.path = ftpClient.printWorkingDirectory();
	}

	/** 新建客户端，connect 为 true 时连接并登录（被动模式，二进制传输） */
	public FTPClient getFtp(boolean connect) throws IOException {
		FTPClient client = new FTPClient();
		client.setControlEncoding("UTF-8");
		if (connect) {
			client.connect(host, port);
			boolean ok = nmdl ? client.login("anonymous", "") : client.login(user, pass);
			if (!ok) {
				String reply = client.getReplyString();
				client.disconnect();
				throw new IOException("FTP login failed: " + reply);
			}
			client.enterLocalPassiveMode();
			client.setFileType(FTP.BINARY_FILE_TYPE);
		}
		return client;
	}

	public FTPClient getFtpClient() {
		return ftpClient;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}

	public boolean isNmdl() {
		return nmdl;
	}

	/** 当前远程目录 */
	public String getPath() {
		return path;
	}

	public void cd(String dir) throws IOException {
		if (!ftpClient.changeWorkingDirectory(dir)) {
			throw new IOException(ftpClient.getReplyString());
		}
		path = ftpClient.printWorkingDirectory();
	}

	/** 当前目录下的条目 */
	public List<BaseFile> ls() throws IOException {
		List<BaseFile> list = new ArrayList<>();
		for (FTPFile f : ftpClient.listFiles(path)) {
			if (f.getName().equals(".") || f.getName().equals("..")) {
				continue;
			}
			BaseFile bf = new BaseFile(this);
			bf.setName(f.getName());
			bf.setDir(f.isDirectory());
			bf.setSize(f.getSize());
			bf.setAbsolutePath(path.endsWith("/") ? path + f.getName() : path + "/" + f.getName());
			list.add(bf);
		}
		return list;
	}

	public BaseFile getChildFile(String name) throws IOException {
		for (BaseFile f : ls()) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	public void close() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.logout();
			ftpClient.disconnect();
		}
	}
}
