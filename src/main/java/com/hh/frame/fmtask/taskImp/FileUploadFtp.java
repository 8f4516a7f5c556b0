/*
 * Uploads local files and directory trees to an FTP server through a commons-net FTPClient, on a
 * background thread started by start. The run first rebuilds each source directory's tree remotely
 * and uploads its files, then uploads top-level plain files. Last, it passes files that already
 * existed remotely through SameNameConfirm. getProgress compares the counters the worker advances,
 * doneFDCount and doneFileSize, with totals from CountLocalFile. cancel raises isRecStop, which
 * every loop polls, and closes the open input streams.
 */
package com.hh.frame.fmtask.taskImp;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.SleepUtil;
import com.hh.frame.file_client.FtpFile;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.FmTaskType;
import com.hh.frame.fmtask.common.PosPathUtil;
import com.hh.frame.fmtask.common.confirm.ConfirmResult;
import com.hh.frame.fmtask.common.confirm.SameNameConfirm;
import com.hh.frame.fmtask.common.countFile.CountLocalFile;
import com.hh.frame.swingui.view.container.HFrame;
import com.hh.frame.swingui.view.ui.HHSwingUi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

public class FileUploadFtp extends FmTask {
	private List<File> srcs;
	private String info;
	private String errorMsg;
	private boolean isRecStop;

	private long doneFileSize;
	private int doneFDCount;
	private CountLocalFile countFile;
	private SameNameConfirm confirm;
	/**
	 * True when every source is a plain file; getProgress then uses byte progress alone.
	 */
	private boolean isAllFile;
	/**
	 * Absolute local paths of directories the user chose to skip; processFile leaves them and
	 * their contents out.
	 */
	private List<String> skipDirs = new ArrayList<>();
	/**
	 * Maps a local absolute path to a remote directory, for files found already present remotely;
	 * these are resolved only after all other uploads.
	 */
	private HashMap<String, String> existedPaths = new HashMap<>();
	private String remoteDir;
	private FTPClient tool;
	private FtpFile ftpFile;
	private boolean isConnected = false;
	/**
	 * Every input stream opened for upload, guarded by its own monitor so cancel can close them
	 * from another thread.
	 */
	private List<InputStream> streamList = new ArrayList<>();

	public FileUploadFtp(List<File> srcs, FtpFile ftpFile, SameNameConfirm confirm) {
		super(FmTaskType.FTPFILEUPLOAD);
		this.srcs = srcs;
		this.confirm = confirm;
		this.remoteDir = ftpFile.getPath();
		this.ftpFile = ftpFile;
		countFile = new CountLocalFile(srcs);
		isAllFile = this.srcs.stream().filter((file) -> {
			return !file.isFile();
		}).collect(Collectors.toList()).isEmpty();
		try {
			this.tool = ftpFile.getFtp(false);
			isConnected = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public String getInfo() {
		return info;
	}

	@Override
	public int getProgress() {
		// Nothing is reported until the totals are known. With only files, 250 of 1000 bytes gives
		// 25. Otherwise counts and bytes are averaged: 4 of 10 entries is 40, 600 of 1000 bytes is
		// 60, so the result is 50. When the total size is 0, the count alone is used.
		if (countFile.getStatus() == JobStatus.DONE) {
			long size = countFile.getSize();
			if (isAllFile) {
				return size == 0 ? 0 : (int) (doneFileSize * 100 / size);
			} else {
				int countPro = (int) (doneFDCount * 100L / countFile.getCount());
				int sizePro = size == 0 ? 0 : (int) (doneFileSize * 100 / size);
				if (size == 0) {
					return countPro;
				}
				return (countPro + sizePro) / 2;
			}
		}
		return 0;
	}

	@Override
	public String getName() {
		if (srcs.size() == 1) {
			return "上传 " + srcs.get(0).getName() + " 到 " + remoteDir;
		}
		return "上传 " + srcs.get(0).getName() + "等" + srcs.size() + "个文件， 到 " + remoteDir;
	}
	
	
	@Override
	public void cancel() {
		isRecStop = true;
		try {
			synchronized (streamList) {
				// Closing a stream makes the next read by storeFile fail, so the current transfer
				// stops early instead of running to its end.
				for (InputStream stream : streamList) {
					IOUtils.closeQuietly(stream);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getErrMsg() {
		// After cancel no error is reported, since closing the streams can make the worker record
		// an I/O error.
		return isRecStop ? null : errorMsg;
	}

	private FTPFile[] listDir(String remoteDir) throws IOException {
		return tool.listFiles(remoteDir);
	}
	
	//延迟连接
	private void connect() throws IOException {
		if (!isConnected) {
			tool.connect(ftpFile.getHost(), ftpFile.getPort());
			if (ftpFile.isNmdl()) {
				tool.login("anonymous", "");
			} else {
				tool.login(ftpFile.getUser(), ftpFile.getPass());
			}
			if (!FTPReply.isPositiveCompletion(tool.getReplyCode())) {
				throw new IOException("登录失败");
			}
			
			// Applied on the logged-in session: passive data connections, binary transfer, a
			// 2048-byte buffer and a 60000 ms data timeout.
			tool.enterLocalPassiveMode();
			tool.setFileType(FTP.BINARY_FILE_TYPE);
			tool.setBufferSize(2048);
			tool.setDataTimeout(60000);
			tool.setConnectTimeout(60000);
			isConnected = true;
		}
	}

	@Override
	protected void start() {
		Thread t = new Thread() {
			public void run() {
				try {
					countFile.startCount();
					connect();
					for (File src : srcs) {
						if (isRecStop) {
							return;
						}
						if(!src.exists()) {
							throw new Exception("File not exist:"+ src.getAbsolutePath());
						}
						// Directories go first: createDirectory builds the whole remote tree and
						// may mark branches skipped, which processFile then honours while
						// uploading files.
						if (src.isDirectory()) {
							createDirectory(src, remoteDir);
							processFile(src, remoteDir);
						}
					}
					for (File src : srcs) {
						if (isRecStop) {
							return;
						}
						if (src.isFile()) {
							uploadFileConfirm(src, remoteDir);
						}
					}
					// Without a confirm dialog, files that already exist remotely are never
					// uploaded.
					if (confirm != null) {
						for (Map.Entry<String, String> path : existedPaths.entrySet()) {
							if (isRecStop) {
								return;
							}
							confirm.resolveFile(path.getKey());
							if (confirm.getLastFileResult().getOption() == ConfirmResult.Options.CANCEL) {
								cancelTask();
								return;
							}
							// SKIP, and any option other than REPLACE, leaves the remote file as
							// it is; REPLACE uploads again into the stored directory.
							if (confirm.getLastFileResult().getOption() == ConfirmResult.Options.SKIP) {

							} else if (confirm.getLastFileResult().getOption() == ConfirmResult.Options.REPLACE) {
								uploadFile(new File(path.getKey()), path.getValue());
							}
						}
					}
					// The counters are set to the totals so getProgress reports 100 after a full
					// run.
					doneFDCount = countFile.getCount();
					doneFileSize = countFile.getSize();
				} catch (Exception e) {
					errorMsg = e.getMessage();
				} finally {
					// Runs on success, error and cancel alike: the session is closed and the task
					// ended, not cancelled, so that getErrMsg still reports an error.
					try {
						tool.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
					countFile.cancelCount();
					status = JobStatus.DONE;
				}
			}
		};
		t.start();
	}

	private void processFile(File srcFile, String remoteDir) throws Exception {
		if (skipDirs.contains(srcFile.getAbsolutePath())) {
			return;
		}
		// Remote counterpart of this directory: files inside it are uploaded there, and
		// subdirectories recurse with it as their parent.
		String path = PosPathUtil.getPath(remoteDir, srcFile.getName());
		File[] files = srcFile.listFiles();
		if (files != null && files.length > 0) {
			for (File fd : files) {
				if (isRecStop) {
					return;
				}
				if (fd.isFile()) {
					uploadFileConfirm(fd, path);
				} else if (fd.isDirectory()) {
					processFile(fd, path);
				}
			}
		}
	}

	private void createDirectory(File srcFile, String remoteDir) throws Exception {
		String path = PosPathUtil.getPath(remoteDir, srcFile.getName());
		info = srcFile.getAbsolutePath();

		// Each directory counts once toward doneFDCount, whether it is created, kept or skipped.
		doneFDCount++;
		if (!isFileExist(path)) {
			tool.makeDirectory(path);
		} else if (confirm != null) {
			confirm.resolveDir(srcFile.getAbsolutePath());
			if (confirm.getLastDirResult() != null && confirm.getLastDirResult().getOption() == ConfirmResult.Options.CANCEL) {
				cancelTask();
				return;
			}
			// REPLACE keeps the existing remote directory and continues into its subdirectories;
			// its files are handled later like any others.
			if (confirm.getLastDirResult().getOption() == ConfirmResult.Options.REPLACE) {

			} else if (confirm.getLastDirResult().getOption() == ConfirmResult.Options.SKIP) {
				skipDirs.add(srcFile.getAbsolutePath());
				return;
			}
		}

		// Only subdirectories recurse here; files are uploaded later by processFile, once the tree
		// exists.
		File[] files = srcFile.listFiles();
		if (files != null && files.length > 0) {
			for (File fd : files) {
				if (isRecStop) {
					return;
				}
				if (fd.isDirectory()) {
					createDirectory(fd, path);
				}
			}
		}
	}

	private void uploadFileConfirm(File srcFile, String remotePath) throws Exception {
		String path = PosPathUtil.getPath(remotePath, srcFile.getName());
		// Existing targets are deferred rather than asked about now, so all confirmations come
		// after the non-conflicting uploads.
		if (isFileExist(path)) {
			// uploadFile expects the target directory, not the file path
			existedPaths.put(srcFile.getAbsolutePath(), remotePath);
			return;
		}
		uploadFile(srcFile, remotePath);
	}

	private void uploadFile(File srcFile, String remotePath) throws Exception {
		info = srcFile.getAbsolutePath();
		if (!isRecStop) {
			BufferedInputStream inStream = null;
			try {
				UploadProgressMonitor monitor = new UploadProgressMonitor();
				// A fresh listener is set per file, but each one adds to the shared doneFileSize,
				// so byte progress accumulates across files.
				tool.setCopyStreamListener(monitor);
				// storeFile takes only the file name, so the target directory must be the working
				// directory first.
				tool.changeWorkingDirectory(remotePath);
				synchronized (streamList) {
					inStream = new BufferedInputStream(new FileInputStream(srcFile));
					streamList.add(inStream);
				}
				boolean success = tool.storeFile(srcFile.getName(), inStream);
				if (!success) {
					// A refused store becomes an exception carrying the server's reply text, which
					// ends the run and becomes errorMsg.
					throw new Exception(tool.getReplyString());
				}
			} finally {
				if (inStream != null) {
					IOUtils.closeQuietly(inStream);
				}
			}
		}
		doneFDCount++;
	}

	private boolean isFileExist(String path) throws IOException {
		// Existence is checked by listing the parent that PosPathUtil gives and comparing names:
		// for a path ending in b.txt, an entry named b.txt must be present.
		FTPFile[] file = listDir(PosPathUtil.getParentPath(path));
		for (FTPFile f : file) {
			if (f.getName().equals(FilenameUtils.getName(path))) {
				return true;
			}
		}
		return false;
	}

	class UploadProgressMonitor extends CopyStreamAdapter {

		@Override
		public void bytesTransferred(long totalTransferred, int bytesTransferred, long streamSize) {
			doneFileSize = doneFileSize + bytesTransferred;
		}

	}

	/**
	 * Manual run: uploads one directory with a same-name dialog and prints progress every 100 ms
	 * while the status is RUNNING.
	 */
	public static void main(String[] args) {
		try {
			HHSwingUi.init();
			List<File> fs = new ArrayList<File>();
			File f1 = new File("c:\\Users\\demo\\Desktop\\test\\copy\\temp\\resources - 副本");
			fs.add(f1);
			FtpFile ftpFile = new FtpFile("192.168.2.189", 21, "test", "<password>", false);
			ftpFile.cd("/");
			HFrame frame = new HFrame();
			SameNameConfirm confirm = new SameNameConfirm(frame);
			FileUploadFtp upload = new FileUploadFtp(fs, ftpFile, confirm);
			upload.startTask();
			while (upload.getStatus() == JobStatus.RUNNING) {
				System.out.println("progress:" + upload.getProgress() + ",info:" + upload.getInfo());
				SleepUtil.sleep100();
			}
			frame.dispose();
			System.out.println("progress:" + upload.getProgress() + ",info:" + upload.getInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
