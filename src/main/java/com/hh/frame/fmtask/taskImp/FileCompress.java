/*
 * Adapts an archive tool to the FmTask interface. The constructor picks a zip or tar tool from the
 * destination file name. Start, cancel, status, progress, info and errors are all forwarded to
 * that tool, so the tool's state is the task's state.
 */
package com.hh.frame.fmtask.taskImp;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.SleepUtil;
import com.hh.frame.common.util.compress.TarTool;
import com.hh.frame.common.util.compress.ZipTool;
import com.hh.frame.common.util.compress.base.AbsCompressTool;
import com.hh.frame.common.util.compress.base.CompressException;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.FmTaskType;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class FileCompress extends FmTask {
	private File destFile;
	private File[] sourceFiles;
	private AbsCompressTool tool;

	public FileCompress(File destFile, File... sourceFiles) {
		super(FmTaskType.COMPRESS);
		this.destFile = destFile;
		this.sourceFiles = sourceFiles;
		// For "a.tar.gz" the extension is "gz", so that name reaches only the third branch below.
		String suffix = FilenameUtils.getExtension(destFile.getName()).toLowerCase();

		if (suffix.equals("zip")) {
			tool = new ZipTool(destFile, sourceFiles);
		} else if (suffix.equals("tar")) {
			tool = new TarTool(destFile, sourceFiles);
		} else if (destFile.getName().toLowerCase().endsWith("tar.gz")) {
			tool = new TarTool(destFile, sourceFiles);
		} 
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
		// The first source names the task: one source fills a two-argument title, and several fill
		// a three-argument title that includes the count.
		File file = sourceFiles[0];
		if (sourceFiles.length == 1) {
			return String.format(getLang("compressTitle"), file.getName(), destFile.getName());
		} else {
			return String.format(getLang("compressMultTitle"), file.getName(), sourceFiles.length, destFile.getName());
		}
	}

	@Override
	public String getErrMsg() {
		// A cancellation is reported as an empty message rather than as an error, and so is the
		// case with no exception.
		if (tool.getException()!=null&&tool.getException().getCode()!=CompressException.TASK_CANCEL_ERROR ){
			return tool.getException().getError();
		}else {
			return "";
		}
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

	/**
	 * Demo that prints the tool's info once a second until DONE, then prints any error.
	 */
	public static void main(String[] args) {

		FileCompress compress=new FileCompress(new File("D:\\test\\test.zip"), new File("D:\\test\\test1"));
		compress.start();
		while (compress.getStatus()!=JobStatus.DONE) {
			System.out.println(compress.getInfo());
			SleepUtil.sleep1000();
		}
		System.out.println(compress.getErrMsg());
	}
	public AbsCompressTool getCompressTool() {
		return tool;
	}
}
