/*
 * Counts files and total bytes on an FTP server on a separate thread. Plain input files add their
 * size directly, while each input directory is walked recursively through listFiles on one
 * FTPClient taken from the first list entry. Every directory visited also adds one to the count.
 * The thread always ends with cancelCount, so getStatus reads DONE after success, failure or
 * cancellation.
 */
package com.hh.frame.fmtask.common.countFile;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.OtherUtil;
import com.hh.frame.common.util.SleepUtil;
import com.hh.frame.file_client.BaseFile;
import com.hh.frame.file_client.FtpFile;
import com.hh.frame.file_client.HHFileUtil;
import com.hh.frame.fmtask.common.PosPathUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class CountFtpFile extends CountFile {
    private final List<BaseFile> files;
    private final FTPClient client;
    private String errorMsg;
    private volatile int fileCount;
    private volatile long totalSize;

    /**
     * Expects a non-empty list whose first entry wraps an FtpFile, because every path is listed
     * through that one client.
     */
    public CountFtpFile(List<BaseFile> list) {
        this.files = list;
        FtpFile ftpFile = (FtpFile) list.get(0).getIfile();
        this.client = ftpFile.getFtpClient();
    }

    @Override
    protected void start() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    for (BaseFile f : files) {
                        if (!f.isDir()) {//文件
                            fileCount++;
                            totalSize += f.getSize();
                        } else {
                            countFilesInDir(f);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                } finally {
                    // Runs on both success and exception, so a caller polling getStatus for DONE
                    // always stops; after a failure errorMsg holds the exception message.
                    cancelCount();
                }
            }
        };
        t.start();
    }

    @Override
    public long getSize() {
        return totalSize;
    }

    @Override
    public int getCount() {
        return fileCount;
    }

    private void countFile(FTPFile f) {
        totalSize += f.getSize();
        fileCount++;
    }

    @Override
    public String getErrMsg() {
        return errorMsg;
    }

    private void countFilesInDir(BaseFile f) throws Exception {
        if (isStop) {
            return;
        }
        // The directory itself is counted, so a folder holding two plain files adds 3 to the
        // count.
        fileCount++;
        FTPFile[] files = client.listFiles(f.getAbsolutePath());
        for (FTPFile fs : files) {
            if (isStop) break;
            if (!fs.isDirectory()) {
                countFile(fs);
            } else {
                // A child directory reuses the parent's file handle with only its path replaced,
                // so the recursion keeps listing through the same FTP client.
                BaseFile ff = new BaseFile(f.getIfile());
                ff.setAbsolutePath(PosPathUtil.getPath(f.getAbsolutePath(), fs.getName()));
                countFilesInDir(ff);
            }
        }
    }

    /**
     * Demo that counts one file and one directory, printing running totals at each polling
     * interval until the job is DONE.
     */
    public static void main(String[] args) throws Exception {
        FtpFile f = (FtpFile) HHFileUtil.newFtpFile("192.168.2.189", 21, "test", "<password>");
        System.out.println(f);
        f.cd("/");
        List<BaseFile> bs = new ArrayList<>();
        bs.add(f.getChildFile("linux.x64_11gR2_database_2of2.zip"));
        bs.add(f.getChildFile("test"));
        CountFtpFile count = new CountFtpFile(bs);
        count.startCount();
        while (count.getStatus() != JobStatus.DONE) {
            System.out.println("----------------------统计中-------------------------------------");
            System.out.println("总大小：" + OtherUtil.formatFileSize(count.getSize()));
            System.out.println("总个数：" + count.getCount());
            SleepUtil.sleep100();
        }
        System.out.println("--------------------------统计完成---------------------------------");
        System.out.println("总大小：" + OtherUtil.formatFileSize(count.getSize()));
        System.out.println("总个数：" + count.getCount());
        f.close();
    }
}
