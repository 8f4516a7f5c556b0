/*
 * Uploads local files and directory trees over SFTP through a JschExecTool passed in, on a
 * background thread started by start. Source directories are rebuilt remotely and their files
 * uploaded, then top-level files, and then files that already existed are passed one by one to
 * SameNameConfirm. The worker advances doneFDCount and doneFileSize, which getProgress compares
 * with CountLocalFile totals. cancel raises isRecStop for the loops and closes the open streams.
 */
package com.hh.frame.fmtask.taskImp;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.SleepUtil;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.FmTaskType;
import com.hh.frame.fmtask.common.PosPathUtil;
import com.hh.frame.fmtask.common.confirm.ConfirmResult;
import com.hh.frame.fmtask.common.confirm.SameNameConfirm;
import com.hh.frame.fmtask.common.countFile.CountLocalFile;
import com.hh.frame.ssh.jsch.JschExecTool;
import com.hh.frame.swingui.view.container.HFrame;
import com.hh.frame.swingui.view.ui.HHSwingUi;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

public class FileUploadSftp extends FmTask{
	private List<File> srcs;
	private String info;
	private String errorMsg;
	private boolean isRecStop;

	private long doneFileSize;
	private int doneFDCount;
	private CountLocalFile countFile;
	private SameNameConfirm confirm;
	private boolean isAllFile;
	private List<String> skipDirs = new ArrayList<>();
	/**
	 * Maps a local absolute path to the full remote file path, for uploads deferred because the
	 * target already exists.
	 */
	private HashMap<String, String> existedPaths = new HashMap<>();
	private String remoteDir;
	private JschExecTool tool;
	private List<InputStream> streamList = new ArrayList<>();
	public FileUploadSftp(List<File> srcs, JschExecTool tool, String remoteDir, SameNameConfirm confirm) {
		super(FmTaskType.SFTPFILEUPLOAD);
		this.srcs = srcs;
		this.confirm = confirm;
		this.remoteDir = remoteDir;
		countFile = new CountLocalFile(srcs);
		isAllFile = this.srcs.stream().filter((file) -> {
			return !file.isFile();
		}).collect(Collectors.toList()).isEmpty();
		this.tool = tool;
	}

	@Override
	public String getInfo() {
		return info;
	}

	@Override
	public int getProgress() {
		// The result stays zero until counting is done. Mixed sources average two percentages: 3
		// of 12 entries is 25 and 900 of 1200 bytes is 75, so 50 is shown. With no bytes at all,
		// only the entry count is used.
		if(countFile.getStatus()==JobStatus.DONE) {
			long size = countFile.getSize();
			if(isAllFile) {
				return size==0? 0:(int) (doneFileSize * 100 / size);
			}else {
				int countPro = (int) (doneFDCount * 100L / countFile.getCount());
				int sizePro = size==0? 0:(int) (doneFileSize * 100 / size);
				if(size==0) {
					return countPro;
				}
				return (countPro +sizePro) / 2;
			}
		}
		return 0;
	}

	@Override
	public String getName() {
		if(srcs.size()==1) {
			return "上传 " +srcs.get(0).getName() +" 到 " + remoteDir;
		}
		return "上传 " + srcs.get(0).getName() +"等" + srcs.size()+ "个文件， 到 " + remoteDir;
	}

	@Override
	public void cancel() {
		// isRecStop stops every loop before its next item; closing the streams breaks off the
		// upload already in progress.
		isRecStop = true;
		try {
			synchronized (streamList) {
				for(InputStream stream : streamList) {
					IOUtils.closeQuietly(stream);
				}
			}
		}catch(Exception e) {
			
		}
	}

	@Override
	public String getErrMsg() {
		// A cancelled task reports no error, whatever the interrupted upload left in errorMsg.
		return isRecStop ? null : errorMsg;
	}
	
	@Override
	protected void start() {
		Thread t = new Thread() {
			public void run() {
				try {
					// There is no connect step; the tool passed in is used as it stands and is not
					// closed here.
					countFile.startCount();
					for (File src : srcs) {
						if(isRecStop) {
							return;
						}
						// A missing source ends the whole run, so no later source is handled, and
						// its path goes into errorMsg.
						if(!src.exists()) {
							throw new Exception("File not exist:"+ src.getAbsolutePath());
						}
						if(src.isDirectory()) {
							createDirectory(src, remoteDir);
							processFile(src, remoteDir);
						}	
					}
					for (File src : srcs) {
						if(isRecStop) {
							return;
						}
						if(src.isFile()) {
							uploadFileConfirm(src, remoteDir);
						}
					}
					if(confirm!=null) {
						for(Map.Entry<String, String> path : existedPaths.entrySet()) {
							if(isRecStop) {
								return;
							}
							confirm.resolveFile(path.getKey());
							// CANCEL stops the remaining conflicts; SKIP leaves the remote file;
							// REPLACE uploads over the stored full remote path.
							if(confirm.getLastFileResult().getOption() == ConfirmResult.Options.CANCEL) {
								cancelTask();
								return;
							}
							if(confirm.getLastFileResult().getOption() == ConfirmResult.Options.SKIP) {
								continue;
							}else if(confirm.getLastFileResult().getOption() == ConfirmResult.Options.REPLACE) {
								uploadFile(new File(path.getKey()), path.getValue());
							}
						}
					}
					
					// The counters are set to the totals so progress ends at 100 after a complete
					// run.
					doneFDCount = countFile.getCount();
					doneFileSize = countFile.getSize();
				} catch (Exception e) {
					errorMsg = e.getMessage();
				}finally {
					// The task ends here, not cancelled, so that getErrMsg still reports an error.
					countFile.cancelCount();
					status = JobStatus.DONE;
				}
			}
		};
		t.start(); 
	}
	
	private void processFile(File srcFile, String remoteDir) throws Exception {
		// Skipped directories, recorded by createDirectory, are left out together with everything
		// below them.
		if(skipDirs.contains(srcFile.getAbsolutePath())) {
			return;
		}
		String path = PosPathUtil.getPath(remoteDir, srcFile.getName());
		File[] files = srcFile.listFiles();
		if(files!=null && files.length >0){
			for(File fd : files) {
				if(isRecStop) {
					return;
				}
				if(fd.isFile()) {
					uploadFileConfirm(fd, path);
				}else if(fd.isDirectory()){
					processFile(fd, path);
				}
			}
		}
	}
	
	private void createDirectory(File srcFile, String remoteDir) throws Exception {
		String path = PosPathUtil.getPath(remoteDir, srcFile.getName());
		info = srcFile.getAbsolutePath();
		
		doneFDCount ++;
		// Paths pass through getFormatePath before each remote existence check and mkDir.
		if(!tool.fileExist(PosPathUtil.getFormatePath(path))) {
			tool.mkDir(PosPathUtil.getFormatePath(path));
		}else if(confirm != null){
			confirm.resolveDir(srcFile.getAbsolutePath());
			if(confirm.getLastDirResult() != null && confirm.getLastDirResult().getOption() == ConfirmResult.Options.CANCEL) {
				cancelTask();
				return;
			}
			// REPLACE reuses the existing directory and still recurses into its subdirectories;
			// SKIP returns before recursion, so no subdirectory below it is created.
			if(confirm.getLastDirResult().getOption() == ConfirmResult.Options.REPLACE) {
				
			}else if(confirm.getLastDirResult().getOption() == ConfirmResult.Options.SKIP) {
				skipDirs.add(srcFile.getAbsolutePath());
				return;
			}
		}
		
		// Only directories are handled in this pass; their files wait for processFile, after the
		// whole tree exists.
		File[] files = srcFile.listFiles();
		if(files!=null && files.length >0){
			for(File fd : files) {
				if(isRecStop) {
					return;
				}
				if(fd.isDirectory()){
					createDirectory(fd, path);
				}
			}
		}
	}
	
	
	private void uploadFileConfirm(File srcFile, String remotePath) throws Exception {
		String path = PosPathUtil.getPath(remotePath, srcFile.getName());
		// An existing target is recorded with its full path and is uploaded only if the user later
		// picks REPLACE.
		if(tool.fileExist(PosPathUtil.getFormatePath(path))) {
			existedPaths.put(srcFile.getAbsolutePath(), path);
			return;
		}
		uploadFile(srcFile, path);
	}
		
	private void uploadFile(File srcFile, String remotePath) throws Exception {
		info = srcFile.getAbsolutePath();
		FileInputStream input = null;
		try {
			// The stream is opened and registered under the streamList lock, so cancel never
			// iterates the list while it is being added to.
			if(!isRecStop) {
				synchronized (streamList) {
					input = new FileInputStream(srcFile);
					streamList.add(input);
				}
				tool.uploadStream(input, remotePath, new UploadProgressMonitor());
			}
			// The entry is counted even when the upload was skipped because of isRecStop.
			doneFDCount ++;
		}finally {
			IOUtils.closeQuietly(input);
		}
	}
	
	class UploadProgressMonitor implements SftpProgressMonitor{

		@Override
		public boolean count(long count) {
			// count receives the bytes of each chunk; adding them to doneFileSize gives running
			// byte progress over all files, and returning true lets the transfer go on.
			doneFileSize = doneFileSize + count;
			return true;
		}

		@Override
		public void end() {	
		}

		@Override
		public void init(int type, String src, String dest, long max) {
		}
	}

	/**
	 * Manual run against an SSH host: connects the tool first, since the task does not, then polls
	 * progress every 100 ms.
	 */
	public static void main(String[] args) {
		try {
			HHSwingUi.init();
			List<File> fs = new ArrayList<File>();
			File f1 = new File("c:\\Users\\demo\\Desktop\\test\\copy\\temp\\resources");
			fs.add(f1);
			JschExecTool jtool = new JschExecTool("192.168.2.189","root","<password>",22);
			jtool.connect();
			HFrame frame = new HFrame();
			SameNameConfirm confirm = new SameNameConfirm(frame);
			FileUploadSftp upload = new FileUploadSftp(fs, jtool, "/home/demo/Desktop", confirm);
			upload.startTask();
			while(upload.getStatus()==JobStatus.RUNNING) {
				System.out.println("progress:"+upload.getProgress()+",info:" +upload.getInfo());
				SleepUtil.sleep100();
			}
			frame.dispose();
			System.out.println("progress:"+upload.getProgress()+",info:" +upload.getInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
