// Stand-in for the framework's CompressException (the maker's framework is not available).
package com.hh.frame.common.util.compress.base;

public class CompressException extends Exception {
	private static final long serialVersionUID = 1L;
	/** 任务被取消时的错误码 */
	public static final int TASK_CANCEL_ERROR = 1;
	private final int code;
	private final String error;

	public CompressException(String error) {
		this(0, error);
	}

	public CompressException(int code, String error) {
		super(error);
		this.code = code;
		this.error = error;
	}

	public int getCode() {
		return code;
	}

	public String getError() {
		return error;
	}
}
