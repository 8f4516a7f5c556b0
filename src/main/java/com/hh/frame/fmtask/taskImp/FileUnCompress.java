/*
 * Wraps an UnCompressTool, built from the archive and the target directory, so it can run as an
 * FmTask. Start, cancel, status, progress and info all pass straight through to the tool; only the
 * display name and the error text are shaped here.
 */
package com.hh.frame.fmtask.taskImp;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.compress.UnCompressTool;
import com.hh.frame.common.util.compress.base.CompressException;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.FmTaskType;

import java.io.File;

public class FileUnCompress extends FmTask {
	private UnCompressTool tool;
	private File compressedFile;
	private File destDir;

	public FileUnCompress(File compressedFile, File destDir) {
		super(FmTaskType.UNCOMPRESS);
		this.compressedFile = compressedFile;
		this.destDir = destDir;
		this.tool = new UnCompressTool(compressedFile, destDir);
	}

	@Override
	public String getInfo() {
		return tool.getInfo();
	}

	@Override
	public int getProgress() {
		return tool.getProgress();
	}

	@Override
	public String getName() {
		return "解压 " + compressedFile.getName() + " 到  " + destDir.getName();
	}

	@Override
	public String getErrMsg() {
		// A cancelled run leaves an exception with TASK_CANCEL_ERROR on the tool. That code is
		// filtered out so a user cancel shows an empty error, while any other code returns the
		// tool's error text.
		if (tool.getException() != null && tool.getException().getCode() != CompressException.TASK_CANCEL_ERROR) {
			return tool.getException().getError();
		}
		return "";
	}

	@Override
	protected void start() {
		tool.start();

	}

	@Override
	protected void cancel() {
		tool.cancel();
	}

	@Override
	public JobStatus getStatus() {
		return tool.getStatus();
	}

	public UnCompressTool getCompressTool() {
		return tool;
	}
}
