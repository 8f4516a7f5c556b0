/*
 * Deletes files and directories on an FTP server on a background thread, using the FTPClient of
 * the first source for every request. CountFiles first walks the listings to total the entries and
 * bytes. The worker then deletes each source, and deleteFiles removes files depth-first while
 * appending each directory it enters to dirs, so parents come before their children. deleteDirs
 * then removes the emptied directories. The worker writes the done counters and info, getProgress
 * and getInfo read them, and cancel sets a flag that is checked between entries.
 */
package com.hh.frame.fmtask.taskImp;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.SleepUtil;
import com.hh.frame.file_client.BaseFile;
import com.hh.frame.file_client.FtpFile;
import com.hh.frame.file_client.IFile;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.FmTaskType;
import com.hh.frame.fmtask.common.PosPathUtil;
import com.hh.frame.swingui.view.container.HFrame;
import com.hh.frame.swingui.view.ui.HHSwingUi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * 删除ftp上的文件
 * 
 */
public class FileDeleteFtp extends FmTask {
	private List<BaseFile> srcs;
	private String info;
	private String errorMsg;
	private boolean isRecStop;
	private long doneFileSize;
	private int doneFDCount;
	private long srcFileSize;
	private int srcFDCount;
	private boolean isAllFile;
	private CountFiles countFiles;
	private List<BaseFile> dirs;
	/**
	 * Counting and deleting share this client, so every source is taken to be on the same
	 * connection as the first one.
	 */
	private FTPClient tool;

	public FileDeleteFtp(List<BaseFile> bs) {
		super(FmTaskType.FTPFILEDELETE);
		this.srcs = bs;
		this.tool = ((FtpFile) bs.get(0).getIfile()).getFtpClient();
		this.countFiles = new CountFiles();
		dirs = new ArrayList<>();
		this.isAllFile = bs.stream().filter(file -> file.isDir()).collect(Collectors.toList()).isEmpty();
	}

	@Override
	public String getInfo() {
		return info;
	}

	@Override
	public int getProgress() {
		// srcFDCount stays 0 until counting finishes, so progress is 0 until then. Directories
		// count as entries in both the total and doneFDCount, so a source with 2 files and 1
		// folder reaches 100 only after the folder is removed.
		if (srcFDCount != 0) {
			long size = srcFileSize;
			if (this.isAllFile) {
				return size == 0 ? 0 : (int) ((doneFileSize * 100) / size);
			}
			int countPro = (doneFDCount * 100) / srcFDCount;
			int sizePro = size == 0 ? 0 : (int) ((doneFileSize * 100) / size);
			if (size == 0) {
				return countPro;
			} else {
				return (countPro + sizePro) / 2;
			}
		}
		return 0;
	}

	@Override
	public String getName() {
		if(srcs.size() == 1) {
			return "删除 " + srcs.get(0).getName();
		} else {
			// For the sources a.txt, b and c this gives "删除 a.txt等3个文件，".
			return "删除 " + srcs.get(0).getName() + "等" + srcs.size() + "个文件，";
		}
	}

	@Override
	public void cancel() {
		isRecStop = true;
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
					// Counting runs before any deletion so that the totals are fixed. A cancel
					// during counting leaves partial totals, and the loop then returns at once.
					countFiles.countFiles();
					srcFileSize = countFiles.getTotalSize();
					srcFDCount = countFiles.getFileCount();
					for (BaseFile src : srcs) {
						if (isRecStop) {
							return;
						}
						if (src.isDir()) {
							deleteFiles(src);
						} else {
							deleteFile(src);
						}
					}
					deleteDirs();
					// The totals overwrite the counters so that a finished task reports 100.
					doneFDCount = srcFDCount;
					doneFileSize = srcFileSize;
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = e.getMessage();
					return;
				} finally {
					cancelTask();

				}
			}
		};
		t.start();
	}

	private void deleteDirs() throws Exception {
		boolean flag = true;
		// Passes repeat until the list is empty or the task is cancelled, and a pass that removes
		// nothing is an error. A parent is listed before its children, so it fails while they
		// exist. For a and a/b, pass 1 removes only a/b and pass 2 removes a.
		while (flag) {
			if (isRecStop) {
				return;
			}
			if (dirs.isEmpty()) {
				flag = false;
				break;
			}
			Iterator<BaseFile> iterator = dirs.iterator();
			int left = dirs.size();
			while (iterator.hasNext()) {
				BaseFile f = iterator.next();
				boolean delete = tool.removeDirectory(f.getAbsolutePath());
				// A failed removal is retried on the next pass.
				if (!delete) {
					continue;
				}
				info = f.getAbsolutePath();
				doneFDCount++;
				iterator.remove();
			}
			// The last folder left has no subfolders left, so it is the one the server keeps.
			if (dirs.size() == left) {
				throw new Exception("删除失败" + dirs.get(left - 1).getAbsolutePath());
			}
		}
	}

	private void deleteFiles(BaseFile srcDir) throws Exception {
		// The folder is added before its children are listed, which is the order deleteDirs relies
		// on.
		dirs.add(srcDir);
		FTPFile[] files = tool.listFiles(srcDir.getAbsolutePath());
		for (FTPFile f : files) {
			if (isRecStop) {
				break;
			}
			String path=PosPathUtil.getPath(srcDir.getAbsolutePath(), f.getName());
			if (f.isDirectory()) {
				
				deleteFiles(toBaseFile(srcDir.getIfile(), path, f));
			} else {
				deleteFile(toBaseFile(srcDir.getIfile(), path, f));
			}

		}
	}

	private void deleteFile(BaseFile bf) throws Exception {
		info = bf.getAbsolutePath();
		// FTPClient.deleteFile returns false on failure, so the counters advance only after a
		// successful removal.
		boolean delete=tool.deleteFile(bf.getAbsolutePath());
		if(!delete) {
			throw new Exception("删除失败"+bf.getAbsolutePath());
		}
		doneFileSize += bf.getSize();
		doneFDCount++;

	}

	private BaseFile toBaseFile(IFile f, String path, FTPFile ftpFile) {
		BaseFile file = new BaseFile(f);
		file.setName(ftpFile.getName());
		file.setDir(ftpFile.isDirectory());
		file.setSize(ftpFile.getSize());
		file.setAbsolutePath(path);
		// The access time and the create time both come from the single listing timestamp.
		file.setAccessTime(ftpFile.getTimestamp().getTimeInMillis());
		file.setCreateTime(ftpFile.getTimestamp().getTimeInMillis());
		// The first whitespace-separated token of the formatted listing line is used as the
		// permission string.
		String[] ss= ftpFile.toFormattedString().split("\\s+");
		if(ss.length>0) {
			file.setPermissionsString(ss[0]);
		}
		
		file.setType(ftpFile.isDirectory() ? BaseFile.fileType.dir : BaseFile.fileType.file);
		return file;
	}

	/**
	 * Totals what the deletion will remove. Each regular file adds one to the count and its size
	 * to the total, and each directory adds one for itself plus its contents. A folder holding two
	 * files of 10 and 20 bytes gives a count of 3 and a size of 30.
	 */
	private class CountFiles {
		private int fileCount = 0;
		private long totalSize = 0;

		private void countFiles() throws Exception {
			for (BaseFile f : srcs) {
				if (!f.isDir()) {
					this.fileCount++;
					this.totalSize += f.getSize();
				} else {
					countFilesInDir(f);
				}
			}
		}

		private void countFile(FTPFile f) {
			this.totalSize += f.getSize();
			this.fileCount++;
		}

		private void countFilesInDir(BaseFile f) throws Exception {
			fileCount++;
			FTPFile[] files = tool.listFiles(f.getAbsolutePath());
			for (FTPFile fs : files) {
				if (isRecStop) {
					return;
				}
				if (!fs.isDirectory()) {
					countFile(fs);
				} else {
				
					// A minimal BaseFile holding only the path is enough to list the subfolder.
					BaseFile ff =new BaseFile(f.getIfile());
					ff.setAbsolutePath(PosPathUtil.getPath(f.getAbsolutePath(), fs.getName()));
					countFilesInDir(ff);
				}
			}
		}

		public int getFileCount() {
			return fileCount;
		}

		public long getTotalSize() {
			return totalSize;
		}
	}
	/**
	 * Demo: connects, deletes everything listed at the root directory, polls until the task leaves
	 * RUNNING, then prints any error and the final progress.
	 */
	public static void main(String[] args) {
		try {
			HHSwingUi.init();
			FtpFile ftpFile=new FtpFile("192.168.2.189", 21, "test", "<password>",false);
			ftpFile.cd("/");
			HFrame frame=new HFrame();
			FileDeleteFtp delete =new FileDeleteFtp(ftpFile.ls());
			delete.startTask();
			while(delete.getStatus()==JobStatus.RUNNING) {
				System.out.println("progress:"+delete.getProgress()+",info:"+delete.getInfo());
				SleepUtil.sleep100();
			}
			frame.dispose();
			if(!StringUtils.isBlank(delete.getErrMsg())) {
				System.out.println(delete.getErrMsg());
			}
			System.out.println("progress:"+delete.getProgress()+",info:"+delete.getInfo());
			ftpFile.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
