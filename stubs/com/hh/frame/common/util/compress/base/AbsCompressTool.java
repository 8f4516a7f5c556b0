// Stand-in for the framework's AbsCompressTool (the maker's framework is not available): runs one
// compress or uncompress job on its own thread and reports status, progress and the current entry.
package com.hh.frame.common.util.compress.base;

import com.hh.frame.common.base.JobStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.io.FileUtils;

public abstract class AbsCompressTool {
	private volatile JobStatus status = JobStatus.PREPARE;
	private volatile int progress;
	private volatile String info;
	private volatile CompressException exception;
	private volatile boolean cancelled;

	/** 立即返回，在自己的线程中工作 */
	public void start() {
		status = JobStatus.RUNNING;
		new Thread(() -> {
			try {
				work();
				progress = 100;
			} catch (CompressException e) {
				exception = e;
			} catch (Exception e) {
				e.printStackTrace();
				exception = new CompressException(e.getMessage() == null ? e.toString() : e.getMessage());
			} finally {
				status = JobStatus.DONE;
			}
		}).start();
	}

	public void cancel() {
		cancelled = true;
	}

	public JobStatus getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}

	public String getInfo() {
		return info;
	}

	public CompressException getException() {
		return exception;
	}

	protected abstract void work() throws Exception;

	/** 开始处理一个条目：已取消则抛出，否则记录条目与进度 */
	protected void step(String entry, long done, long total) throws CompressException {
		if (cancelled) {
			throw new CompressException(CompressException.TASK_CANCEL_ERROR, "任务已取消");
		}
		info = entry;
		progress = total == 0 ? 0 : (int) (done * 100 / total);
	}

	/** 把 sources（目录连同其内容）写入 out，条目名从各自的名称开始 */
	protected <E extends ArchiveEntry> void pack(ArchiveOutputStream<E> out, File... sources) throws IOException, CompressException {
		long total = 0;
		for (File f : sources) {
			total += FileUtils.sizeOf(f);
		}
		long done = 0;
		for (File f : sources) {
			done = add(out, f, f.getName(), done, total);
		}
		out.finish();
	}

	private <E extends ArchiveEntry> long add(ArchiveOutputStream<E> out, File file, String name, long done, long total) throws IOException, CompressException {
		step(name, done, total);
		out.putArchiveEntry(out.createArchiveEntry(file, name));
		if (file.isFile()) {
			done += Files.copy(file.toPath(), out);
		}
		out.closeArchiveEntry();
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				done = add(out, child, name + "/" + child.getName(), done, total);
			}
		}
		return done;
	}
}
