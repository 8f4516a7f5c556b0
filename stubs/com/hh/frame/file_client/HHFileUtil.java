// Stand-in for the framework's HHFileUtil (the maker's framework is not available).
package com.hh.frame.file_client;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.io.IOException;

public class HHFileUtil {
	public static IFile newFtpFile(String host, int port, String user, String pass) throws IOException {
		return new FtpFile(host, port, user, pass, false);
	}

	public static IFile newSFtpFile(String host, int port, String user, String pass) throws JSchException, SftpException {
		return new SFtpFile(host, port, user, pass);
	}
}
