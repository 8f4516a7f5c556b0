/*
 * Deletes a list of local files and directories on a background thread while reporting progress. A
 * CountLocalFile first totals the number and size of everything under the sources. The worker
 * polls until that count is DONE, then deletes each source, walking directories to remove their
 * files one by one so that doneFDCount and doneFileSize advance. getProgress reads those counters
 * from another thread, and cancel sets a flag that the walk checks between entries.
 */
package com.hh.frame.fmtask.taskImp;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.SleepUtil;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.FmTaskType;
import com.hh.frame.fmtask.common.countFile.CountLocalFile;
import com.hh.frame.swingui.view.ui.HHSwingUi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public class FileDelete extends FmTask {
	private List<File> srcs;
	private String info;
	private String errorMsg;
	private boolean isRecStop;
	private long doneFileSize;
	private int doneFDCount;
	private CountLocalFile countFile;
	private boolean isAllFile;

	public FileDelete(List<File> srcs) {
		super(FmTaskType.FILEDELETE);
		this.srcs = srcs;
		this.countFile = new CountLocalFile(srcs);
		// True only when every source is a regular file, including for an empty list; progress
		// then uses bytes alone.
		this.isAllFile =  this.srcs.stream().filter(file -> !file.isFile()).collect(Collectors.toList()).isEmpty();
	}

	@Override
	public String getInfo() {
		return info;

	}

	@Override
	public int getProgress() {
		// Until the count is DONE the totals are not final, so progress stays 0. After that the
		// entry and byte percentages are averaged: 5 of 10 entries is 50 and 300 of 1000 bytes is
		// 30, giving 40.
		if (countFile.getStatus() == JobStatus.DONE) {
			long size=countFile.getSize();
			if(this.isAllFile){
				return size==0?0:(int)((doneFileSize*100)/size);
			}
			int countPro =(doneFDCount*100)/countFile.getCount();
			int sizePro = size==0?0:(int)((doneFileSize*100)/size);
			if(size==0){
				return countPro;
			}else{
				return (countPro+sizePro)/2;
			}
		}
		return 0;
	}

	@Override
	public String getName() {
		if(srcs.size() == 1) {
			File file = srcs.get(0);
			return "删除 " + file.getName();
		} else {
			File file = srcs.get(0);
			return "删除 " + file.getName() + "等" + srcs.size() + "个文件";
		}
	}

	@Override
	public String getErrMsg() {

		return errorMsg;
	}

	@Override
	protected void start() {
		Thread t = new Thread() {
			@Override
			public void run() {

				try {
					countFile.startCount();
					// Deletion waits for the full count so that progress has fixed totals to
					// divide by.
					while (countFile.getStatus() != JobStatus.DONE) {
						SleepUtil.sleep100();
					}
					for (File src : srcs) {
						if (isRecStop) {
							return;
						}
						if (!src.exists()) {
							throw new Exception("File not exist:" + src.getAbsolutePath());
						}
						if (src.isDirectory()) {
							deleteFiles(src);
							// The walk deletes the files and advances progress; unless it was
							// cancelled, forceDelete then removes the directory with what is left.
							if (isRecStop) {
								return;
							}
							FileUtils.forceDelete(src);
						} else if (src.isFile()) {
							// The length is read before deletion, because File.length reports 0
							// for a file that no longer exists.
							doneFileSize += src.length();
							FileUtils.forceDelete(src);
							doneFDCount++;
						} 

					}
					// The totals overwrite the counters so that a finished task reports 100.
					doneFDCount = countFile.getCount();
					doneFileSize = countFile.getSize();
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg=e.getMessage();
					return;
				} finally {
					// Finally blocks run on every exit path, so cancelCount and cancelTask are
					// also reached after a cancel or an error.
					countFile.cancelCount();
					cancelTask();
				}
			}
		};
		t.start();
	}

	@Override
	public void cancel() {

		isRecStop = true;
	}

	private void deleteFiles(File srcFile) throws IOException {
		// Only directories are recorded in info, so it shows the folder being emptied; subfolders
		// stay in place for the caller's forceDelete.
		info = srcFile.getAbsolutePath();
		File[] files = srcFile.listFiles();
		for (File f : files) {
			if(isRecStop){
				break;
			}
			if (f.isFile()) {
				doneFileSize += f.length();
				FileUtils.forceDelete(f);
				doneFDCount++;
			} else if (f.isDirectory()) {
				deleteFiles(f);
			}

		}

	}
	public static void main(String[] args) {
		try {
			HHSwingUi.init();
			List<File> fs = new ArrayList<>();
			File f1 = new File("c:\\Users\\demo\\Desktop\\test\\copy\\hh_frame_2020");
			File f3 = new File("c:\\Users\\demo\\Desktop\\test\\copy\\hh_frame_8888");
			fs.add(f1);
			fs.add(f3);

			FileDelete delete = new FileDelete(fs);
			delete.startTask();
			while(delete.getStatus()==JobStatus.RUNNING) {
				System.out.println("progress:"+delete.getProgress()+",info:"+delete.getInfo());
				SleepUtil.sleep100();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
