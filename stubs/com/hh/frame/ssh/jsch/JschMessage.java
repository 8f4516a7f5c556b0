// Stand-in for the framework's JschMessage (the maker's framework is not available): what a remote
// command wrote to standard output and standard error.
package com.hh.frame.ssh.jsch;

public class JschMessage {
	private final String outMsg;
	private final String errMsg;

	public JschMessage(String outMsg, String errMsg) {
		this.outMsg = outMsg;
		this.errMsg = errMsg;
	}

	public String getOutMsg() {
		return outMsg;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
