/*
 * Deletes files and directories over SFTP on a background thread. The totals come from shell
 * commands run through the JschExecTool of the first source. A ChannelSftp is opened only after
 * counting and is disconnected when the worker ends. Files are removed depth-first while each
 * visited directory is appended to dirs, parent before children. deleteDirs then removes each
 * directory once its listing holds nothing but "." and "..". Cancel sets a flag that is checked
 * between entries.
 */
package com.hh.frame.fmtask.taskImp;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.SleepUtil;
import com.hh.frame.file_client.BaseFile;
import com.hh.frame.file_client.IFile;
import com.hh.frame.file_client.SFtpFile;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.FmTaskType;
import com.hh.frame.fmtask.common.PosPathUtil;
import com.hh.frame.ssh.jsch.JschExecTool;
import com.hh.frame.ssh.jsch.JschMessage;
import com.hh.frame.swingui.view.container.HFrame;
import com.hh.frame.swingui.view.ui.HHSwingUi;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 删除ssh上的文件
 * 
 */
public class FileDeleteSftp extends FmTask {
	private List<BaseFile> srcs;
	private String info;
	private String errorMsg;
	private boolean isRecStop;
	private long doneFileSize;
	private int doneFDCount;
	private long srcFileSize;
	private int srcFDCount;
	private boolean isAllFile;
	private JschExecTool tool;
	private CountFiles countFiles;
	private List<BaseFile> dirs;

	public FileDeleteSftp(List<BaseFile> bs) {
		super(FmTaskType.SFTPFILEDELETE);
		this.srcs = bs;
		this.tool = ((SFtpFile) bs.get(0).getIfile()).getTool();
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
		// Progress stays 0 until counting sets srcFDCount. After that the entry and byte
		// percentages are averaged: 3 of 4 entries and 500 of 1000 bytes give (75 + 50) / 2 = 62.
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
				ChannelSftp channel = null;
				try {
					// Counting happens before the channel is opened, so a failed count leaves
					// channel null and the finally block skips the disconnect.
					countFiles.countFiles();
					srcFileSize = countFiles.getTotalSize();
					srcFDCount = countFiles.getFileCount();
					channel = tool.getChannelSftp();
					for (BaseFile src : srcs) {
						if (isRecStop) {
							return;
						}
						if (src.isDir()) {
							deleteFiles(src, channel);
						} else {

							deleteFile(channel, src);
						}
					}
					deleteDirs(channel);
					// The totals overwrite the counters so that a finished task reports 100.
					doneFDCount = srcFDCount;
					doneFileSize = srcFileSize;
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = e.getMessage();
					return;
				} finally {
					cancelTask();
					if (channel != null) {
						channel.disconnect();
					}

				}
			}
		};
		t.start();
	}

	@SuppressWarnings("rawtypes")
	private void deleteDirs(ChannelSftp channel) throws Exception {
		boolean flag = true;
		while (flag) {
			if (isRecStop) {
				return;
			}
			if (dirs.isEmpty()) {
				flag = false;
				break;
			}
			// Each pass removes every listed directory that is now empty. A parent comes before
			// its child in dirs, so it is removed on a later pass once the child is gone. The
			// outer loop stops when dirs is empty or when cancel is set.
			Iterator<BaseFile> iterator = dirs.iterator();
			while (iterator.hasNext()) {
				BaseFile f = iterator.next();

				Vector ls = tool.ls(f.getAbsolutePath());
				if (ls == null) {
					throw new Exception("文件读取错误");
				}
				// An SFTP listing of a directory includes "." and "..", so a size of 2 means it
				// has no other entries.
				if (ls.isEmpty() || ls.size() == 2) {
					channel.rmdir(f.getAbsolutePath());
					info = f.getAbsolutePath();
					doneFDCount++;
					iterator.remove();
				}

			}
		}
	}

	@SuppressWarnings("rawtypes")
	private void deleteFiles(BaseFile srcDir, ChannelSftp channel) throws Exception {
		dirs.add(srcDir);
		Vector ls = tool.ls(srcDir.getAbsolutePath());
		for (Object obj : ls) {
			if (isRecStop) {
				return;
			}
			ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) obj;
			// The self and parent entries are skipped so that the walk does not climb back up.
			if (entry.getFilename().equals(".") || entry.getFilename().equals("..")) {
				continue;
			}
			String path = PosPathUtil.getPath(srcDir.getAbsolutePath(), entry.getFilename());
			BaseFile bf = toBaseFile(srcDir.getIfile(), path, entry.getAttrs());
			// Entries without attributes cannot be classed as file or directory, so they are
			// skipped.
			if (bf == null) {
				continue;
			}
			if (bf.isDir()) {
				deleteFiles(bf, channel);
			} else {
				deleteFile(channel, bf);
			}
		}
	}

	private void deleteFile(ChannelSftp channel, BaseFile bf) throws SftpException {
		// Paths that contain "/.", such as hidden files or anything under a hidden folder, are
		// removed without advancing the counters; the ls -lR used for the total omits them too.
		// The counters advance before rm, so a failing rm leaves the entry counted.
		if (!bf.getAbsolutePath().contains("/.")) {
			doneFileSize += bf.getSize();
			doneFDCount++;
		}
		info = bf.getAbsolutePath();
		channel.rm(bf.getAbsolutePath());
	}

	private BaseFile toBaseFile(IFile f, String path, SftpATTRS attr) {
		if (attr == null) {
			return null;
		}
		BaseFile file = new BaseFile(f);
		file.setName(FilenameUtils.getName(path));
		file.setDir(attr.isDir());
		file.setAbsolutePath(path);
		file.setSize(attr.getSize());
		file.setType(attr.isDir() ? BaseFile.fileType.dir : BaseFile.fileType.file);
		// SFTP times are in seconds, so multiplying by 1000 gives milliseconds: 1000 s becomes
		// 1000000 ms. The create time is filled from the modification time.
		file.setAccessTime(attr.getATime() * 1000L);
		file.setCreateTime(attr.getMTime() * 1000L);
		file.setPermissionsString(attr.getPermissionsString());
		return file;
	}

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

		private void countFilesInDir(BaseFile f) throws Exception {
			// du -b --max-depth=0 prints the apparent size in bytes followed by the path, and the
			// first token is taken as that size. Any text on stderr aborts the count.
			JschMessage message = tool
					.run(String.format("du -b --max-depth=0 %s", PosPathUtil.getFormatePath(f.getAbsolutePath())));
			if (!StringUtils.isBlank(message.getErrMsg())) {
				throw new Exception(message.getErrMsg());
			}
			String msg = message.getOutMsg();
			String len = msg.trim().split("\\s+")[0];
			if (!StringUtils.isBlank(len)) {
				this.totalSize += Long.parseLong(len);
			}
			// Both commands run in one call, so ls runs inside the directory. grep keeps
			// long-listing lines that start with -, | or d, which leaves out total and header
			// lines. The count therefore covers every file and subdirectory below the directory.
			JschMessage fileCountMsg = tool.run(String.format("cd %s \n ls -lR|grep \"^[-|d]\"| wc -l ",
					PosPathUtil.getFormatePath(f.getAbsolutePath())));
			if (!StringUtils.isBlank(fileCountMsg.getErrMsg())) {
				throw new Exception(fileCountMsg.getErrMsg());
			}
			String fileCountStr = fileCountMsg.getOutMsg();
			if (!StringUtils.isBlank(fileCountStr)) {
				// 从fileCountStr中提取文件数
				String count = fileCountStr.trim().split("\\s+")[0];
				this.fileCount += Integer.parseInt(count);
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
	 * Demo: connects, lists a test directory, deletes everything in it, waits until the task
	 * leaves RUNNING, then prints any error and the final progress.
	 */
	public static void main(String[] args) {
		try {
			HHSwingUi.init();
			SFtpFile ftpFile=new SFtpFile("192.168.2.189", 22, "root", "<password>");
			ftpFile.cd("/home/demo/Desktop/test");
			HFrame frame=new HFrame();
			FileDeleteSftp delete =new FileDeleteSftp(ftpFile.ls());
			delete.startTask();
			while(delete.getStatus()==JobStatus.RUNNING) {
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
