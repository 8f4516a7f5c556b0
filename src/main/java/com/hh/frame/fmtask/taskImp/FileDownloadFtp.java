/*
 * Downloads a selection of FTP entries into a local directory on a background thread, exposing
 * progress and the path being handled. The worker logs in once and runs CountFiles to get the
 * totals that progress divides by. It then rebuilds each selected remote directory tree locally
 * and downloads its contents, and after that the selected plain files. Local files that already
 * exist are not written on the first pass; they are collected and offered afterwards, one by one,
 * to the SameNameConfirm. Every listing and retrieval goes through the single FTPClient on the
 * worker thread, while cancel runs on the caller's thread and only sets a flag and closes streams.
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
import com.hh.frame.fmtask.common.confirm.ConfirmResult;
import com.hh.frame.fmtask.common.confirm.SameNameConfirm;
import com.hh.frame.swingui.view.container.HFrame;
import com.hh.frame.swingui.view.ui.HHSwingUi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

public class FileDownloadFtp extends FmTask {
	private List<BaseFile> srcs;
	private String info;
	private String errorMsg;
	/**
	 * Set by cancel and polled by every loop, so work stops at the next entry; it also makes
	 * getErrMsg return null.
	 */
	private boolean isRecStop;// 是否已停止读取

	/**
	 * Running byte total, raised by DownloadProgressMonitor across all files.
	 */
	private long doneFileSize;
	/**
	 * Counts created directories and downloaded files alike, matching how CountFiles counts
	 * srcFDCount.
	 */
	private int doneFDCount;
	private long srcFileSize;
	private int srcFDCount;
	private SameNameConfirm confirm;// 同名确认
	private boolean isAllFile;

	/**
	 * 因跳过而不用继续往下复制的目录
	 */
	private List<String> skipDirs = new ArrayList<String>();

	/**
	 * 已被确认存在的文件路径
	 */
	private HashMap<String, String> existedPaths = new HashMap<String, String>();

	private File dir;
	private FTPClient tool;
	private CountFiles countFiles;
	/**
	 * Output streams currently open, guarded by their own monitor so cancel can close them from
	 * another thread.
	 */
	private List<OutputStream> streamList = new ArrayList<OutputStream>();

	private boolean isConnected;

	private FtpFile ftpFile;

	/**
	 * The first source's IFile must be an FtpFile; its client is fetched here but connect performs
	 * the login once the worker starts.
	 */
	public FileDownloadFtp(List<BaseFile> bs, File dir, SameNameConfirm confirm) {
		super(FmTaskType.FTPFILEDOWNLOAD);
		srcs = bs;
		this.confirm = confirm;
		ftpFile = (FtpFile) bs.get(0).getIfile();

		try {
			tool = ftpFile.getFtp(false);
			this.isConnected = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.dir = dir;
		countFiles = new CountFiles();
	}

	@Override
	public String getInfo() {
		return info;
	}

	@Override
	public int getProgress() {
		// Before counting finishes srcFDCount is 0, so progress reads 0.
		if (srcFDCount != 0) {
			long size = this.srcFileSize;
			if (isAllFile) {
				return size == 0 ? 0 : (int) (doneFileSize * 100 / size);
			} else {
				// Example: 4 of 10 entries and 500 of 1000 bytes done give countPro 40 and sizePro
				// 50, so the result is 45. The 100L keeps the product in long arithmetic.
				int countPro = (int) (doneFDCount * 100L / srcFDCount);
				int sizePro = size == 0 ? 0 : (int) (doneFileSize * 100 / size);
				// When every counted file is empty or only directories were chosen, only the entry
				// fraction is used.
				if (size == 0) {
					return countPro;
				} else {
					return (countPro + sizePro) / 2;
				}
			}
		} else {
			return 0;
		}
	}

	@Override
	public String getName() {
		if (srcs.size() == 1) {
			return "下载 " + srcs.get(0).getName() + " 到 " + dir.getAbsolutePath();
		} else {
			return "下载 " + srcs.get(0).getName() + "等" + srcs.size() + "个文件， 到 " + dir.getAbsolutePath();
		}
	}

	@Override
	public void cancel() {
		// The flag is set first so no loop starts new work while the streams are closed.
		isRecStop = true;
		try {

			synchronized (streamList) {
				for (OutputStream stream : streamList) {
					IOUtils.closeQuietly(stream);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public String getErrMsg() {
		return isRecStop ? null : errorMsg;
	}

	@Override
	protected void start() {
		Thread t = new Thread() {
			public void run() {
				try {
					connect();
					// Counting walks every remote directory before anything is transferred, so the
					// totals exist before the first byte arrives.
					countFiles.countFiles();
					srcFileSize = countFiles.getTotalSize();
					srcFDCount = countFiles.getFileCount();

					// Directories go first: createDirectory builds the local tree and settles
					// conflicts, then processFile fills it.
					for (BaseFile src : srcs) {
						if (isRecStop) {
							return;
						}
						if (src.isDir()) {
							createDirectory(src, dir);
							processFile(src, dir);
						}
					}

					for (BaseFile src : srcs) {
						if (isRecStop) {
							return;
						}
						if (!src.isDir()) {
							downloadFileConfirm(src, dir);
						}
					}

					// 处理已存在的文件
					if (confirm != null) {
						// Deferred conflicts are resolved only after all new files are in. The key
						// is the remote path and the value is the local path; HashMap order is
						// unspecified.
						for (Map.Entry<String, String> path : existedPaths.entrySet()) {
							if (isRecStop) {
								return;
							}
							confirm.resolveFile(path.getKey());
							if (confirm.getLastFileResult().getOption() == ConfirmResult.Options.CANCEL) {
								cancelTask();
								return;
							} else if (confirm.getLastFileResult().getOption() == ConfirmResult.Options.SKIP) {
								continue;
							} else if (confirm.getLastFileResult().getOption() == ConfirmResult.Options.REPLACE) {
								// Replacing reopens the local file with FileOutputStream, which
								// truncates it.
								downloadFile(path.getKey(), new File(path.getValue()));
							}
						}
					}
					// Forced to the totals because skipped or cancelled entries never add to the
					// done counters.
					doneFDCount = srcFDCount;
					doneFileSize = srcFileSize;
				} catch (Exception e) {
					// The first exception ends the whole task and its message is kept for
					// getErrMsg.
					errorMsg = e.getMessage();
					return;
				} finally {
					try {
						tool.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Runs on success, error and cancel alike. The task always ends here after
					// disconnecting, not cancelled, so that getErrMsg still reports an error.
					status = JobStatus.DONE;
				}
			}
		};
		t.start();
	}

	/**
	 * Skipped directories are dropped before listing, so their whole subtree is left out. Nested
	 * skips are caught when the recursion reaches them.
	 */
	private void processFile(BaseFile srcFile, File dir) throws Exception {
		if (skipDirs.contains(srcFile.getAbsolutePath())) {
			return;
		}
		info = srcFile.getAbsolutePath();
		// The local folder already exists here, either from createDirectory or from the earlier
		// check.
		File destDir = resolveDest(dir, srcFile.getName());
		FTPFile[] files = tool.listFiles(srcFile.getAbsolutePath());
		for (FTPFile f : files) {
			if (isRecStop) {
				break;
			}
			String path = PosPathUtil.getPath(srcFile.getAbsolutePath(), f.getName());
			BaseFile baseFile = toBaseFile(srcFile.getIfile(), path, f);
			if (f.isDirectory()) {
				processFile(baseFile, destDir);
			} else {
				downloadFileConfirm(baseFile, destDir);
			}
		}
	}

	/**
	 * Mirrors only the directory structure and adds one to doneFDCount per directory, as
	 * countFilesInDir does. REPLACE deletes the existing local directory with all its content and
	 * recreates it empty.
	 */
	private void createDirectory(BaseFile srcFile, File dir) throws Exception {
		info = srcFile.getAbsolutePath();
		File destDir = resolveDest(dir, srcFile.getName());
		doneFDCount++;
		if (!destDir.exists()) {
			FileUtils.forceMkdir(destDir);
		} else {// 若已存在的目录，提醒用户，是否覆盖
			if (confirm != null) {
				confirm.resolveDir(srcFile.getAbsolutePath());
				if (confirm.getLastDirResult() != null
						&& confirm.getLastDirResult().getOption() == ConfirmResult.Options.CANCEL) {
					cancelTask();
					return;
				} else if (confirm.getLastDirResult().getOption() == ConfirmResult.Options.REPLACE) {
					FileUtils.forceDelete(destDir);
					destDir.mkdirs();
				} else if (confirm.getLastDirResult().getOption() == ConfirmResult.Options.SKIP) {
					skipDirs.add(srcFile.getAbsolutePath());
					return;
				}
			}
		}
		// Only subdirectories recurse here; files are left to processFile.
		FTPFile[] files = tool.listFiles(srcFile.getAbsolutePath());
		for (FTPFile f : files) {
			if (isRecStop) {
				break;
			}
			if (f.isDirectory()) {
				String path = PosPathUtil.getPath(srcFile.getAbsolutePath(), f.getName());
				createDirectory(toBaseFile(srcFile.getIfile(), path, f), destDir);
			}
		}
	}

	/**
	 * An existing destination is recorded for the later confirm pass and not counted now.
	 */
	private void downloadFileConfirm(BaseFile baseFile, File destDir) throws Exception {
		File dest = resolveDest(destDir, baseFile.getName());
		if (dest.exists()) {
			existedPaths.put(baseFile.getAbsolutePath(), dest.getAbsolutePath());
		} else {
			downloadFile(baseFile.getAbsolutePath(), dest);
		}
	}

	/**
	 * doneFDCount rises once per call, even when isRecStop skips the transfer.
	 */
	private void downloadFile(String path, File destFile) throws Exception {
		info = path;
		if (!isRecStop) {
			BufferedOutputStream outStream = null;
			try {
				DownloadProgressMonitor monitor = new DownloadProgressMonitor();
				// A new monitor is attached per file, but all of them add to the shared
				// doneFileSize.
				tool.setCopyStreamListener(monitor);
				// Creation and registration happen under one lock so cancel either sees the stream
				// or runs before it exists.
				synchronized (streamList) {
					outStream = new BufferedOutputStream(new FileOutputStream(destFile));
					streamList.add(outStream);
				}
				// retrieveFile returns false on a negative server reply. That becomes an exception
				// which ends the task in start's catch.
				boolean success = tool.retrieveFile(path, outStream);
				if (!success) {
					throw new Exception("下载文件失败");
				}

			} finally {
				if (outStream != null) {
					IOUtils.closeQuietly(outStream);
				}
			}
		}
		doneFDCount++;
	}

	/**
	 * Every destination is checked against the root this.dir, not just its parent. Example: root
	 * /save with name "../x" resolves to /x, which lacks the prefix "/save/", so it is rejected.
	 */
	private File resolveDest(File parent, String name) throws IOException {
		File dest = new File(parent, name);
		String base = this.dir.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		String target = dest.getCanonicalPath();
		if (!target.startsWith(prefix) || target.length() == prefix.length()) {
			throw new IOException("非法文件名: " + name);
		}
		return dest;
	}

	/**
	 * Both time fields take the single listing timestamp. The permission string is the first
	 * whitespace-separated token of the formatted listing line.
	 */
	private BaseFile toBaseFile(IFile f, String path, FTPFile ftpFile) {
		BaseFile file = new BaseFile(f);
		file.setName(ftpFile.getName());
		file.setDir(ftpFile.isDirectory());
		file.setSize(ftpFile.getSize());
		file.setAbsolutePath(path);
		file.setAccessTime(ftpFile.getTimestamp().getTimeInMillis());
		file.setCreateTime(ftpFile.getTimestamp().getTimeInMillis());
		String[] ss = ftpFile.toFormattedString().split("\\s+");
		if (ss.length > 0) {
			file.setPermissionsString(ss[0]);
		}
		file.setType(ftpFile.isDirectory() ? BaseFile.fileType.dir : BaseFile.fileType.file);
		return file;
	}

	/**
	 * commons-net calls this per copied chunk; bytes is that chunk's size.
	 */
	class DownloadProgressMonitor extends CopyStreamAdapter {
		public void bytesTransferred(long totalBytes, int bytes, long streamSize) {
			doneFileSize = doneFileSize + bytes;
		}

	}

	/**
	 * Each directory adds one to fileCount but nothing to totalSize.
	 */
	private class CountFiles {
		private int fileCount = 0;

		private long totalSize = 0;

		private void countFiles() throws Exception {
			// 计算文件数量
			for (BaseFile f : srcs) {
				if (!f.isDir()) {
					fileCount++;
					totalSize += f.getSize();
				} else {
					countFilesInDir(f);
				}
			}
		}

		private void countFile(FTPFile f) {
			totalSize += f.getSize();
			fileCount++;
		}

		private void countFilesInDir(BaseFile f) throws Exception {
			fileCount++;
			FTPFile[] files = tool.listFiles(f.getAbsolutePath());
			for (FTPFile fs : files) {
				// Cancelling returns early and leaves the totals partial.
				if (isRecStop) {
					return;
				}
				if (!fs.isDirectory()) {
					countFile(fs);
				} else {
					// The child only needs a path, since it is used for listing alone.
					BaseFile ff = new BaseFile(f.getIfile());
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

	private void connect() throws IOException {
		// The isConnected flag keeps a single login per task.
		if (!this.isConnected) {
			tool.connect(ftpFile.getHost(), ftpFile.getPort());
			if (ftpFile.isNmdl()) {
				this.tool.login("anonymous", "");// 设置匿名登陆
			} else {
				tool.login(ftpFile.getUser(), ftpFile.getPass());// 设置用户名和密码
			}
			// The reply code checked is the one from the login command.
			if (!FTPReply.isPositiveCompletion(tool.getReplyCode())) {
				throw new IOException("登录失败");
			}
			// Passive mode makes the client open the data connections, and binary type keeps file
			// bytes unchanged.
			tool.enterLocalPassiveMode();// 设置被动模式
			tool.setFileType(FTPClient.BINARY_FILE_TYPE);// 设置传输的模式，FTP.BINARY_FILE_TYPE 二进制
															// ，FTP.ASCII_FILE_TYPE 文本
			tool.setBufferSize(1024 * 2);// 设置缓冲区
			tool.setDataTimeout(60 * 1000);// 设置超时时间
			tool.setConnectTimeout(60 * 1000);// 设置连接超时时间
			this.isConnected = true;
		}
	}

	/**
	 * Manual run: downloads the remote root listing into a local folder and polls every 100 ms
	 * until the worker sets the status to DONE.
	 */
	public static void main(String[] args) {
		try {
			HHSwingUi.init();

			File f1 = new File("c:\\Users\\demo\\Desktop\\test\\copy\\save");
			FtpFile ftpFile = new FtpFile("192.168.2.189", 21, "test", "<password>", false);
			ftpFile.cd("/");

			if (!f1.exists()) {
				f1.mkdirs();
			}
			HFrame frame = new HFrame();
			SameNameConfirm confirm = new SameNameConfirm(frame);
			FileDownloadFtp download = new FileDownloadFtp(ftpFile.ls(), f1, confirm);

			download.startTask();
			while (download.getStatus() == JobStatus.RUNNING) {
				System.out.println("progress:" + download.getProgress() + ",info:" + download.getInfo());
				SleepUtil.sleep100();
			}
			frame.dispose();
			System.out.println("progress:" + download.getProgress() + ",info:" + download.getInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
