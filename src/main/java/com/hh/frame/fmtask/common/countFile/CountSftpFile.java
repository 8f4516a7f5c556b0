/*
 * Counts files and bytes on a remote host through SSH commands instead of walking the tree in
 * Java. A plain input file adds its size and one to the count. An input directory adds the byte
 * total reported by du and the number of file and directory lines from a recursive ls. The
 * background thread ends with cancelCount, so status becomes DONE after success or failure.
 */
package com.hh.frame.fmtask.common.countFile;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.OtherUtil;
import com.hh.frame.common.util.SleepUtil;
import com.hh.frame.file_client.BaseFile;
import com.hh.frame.file_client.HHFileUtil;
import com.hh.frame.file_client.SFtpFile;
import com.hh.frame.ssh.jsch.JschExecTool;
import com.hh.frame.ssh.jsch.JschMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CountSftpFile extends CountFile {
    private final List<BaseFile> files;
    private final JschExecTool sshTool;
    protected String errorMsg;
    private int fileCount;
    private long totalSize;

    /**
     * Expects a non-empty list; the SSH tool comes from the first entry and runs the commands for
     * every path.
     */
    public CountSftpFile(List<BaseFile> list) {
        this.files = list;
        SFtpFile sFtpFile = (SFtpFile) list.get(0).getIfile();
        this.sshTool = sFtpFile.getTool();
    }

    @Override
    protected void start() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    for (BaseFile f : files) {
                        // Each input entry counts once here, which for a directory covers the
                        // directory itself, since the ls count covers only its contents.
                        fileCount++;
                        if (!f.isDir()) {//文件
                            totalSize += f.getSize();
                        } else {
                            countFilesInDir(f);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                } finally {
                    cancelCount();
                }
            }
        };
        t.start();
    }

    @Override
    public String getErrMsg() {
        return errorMsg;
    }

    @Override
    public long getSize() {
        return totalSize;
    }

    @Override
    public int getCount() {
        return fileCount;
    }

    /**
     * Wraps the path in single quotes and turns each embedded quote into '\'' so the shell sees
     * one word; for example a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    private void countFilesInDir(BaseFile f) throws Exception {
        JschMessage message = sshTool.run(String.format("du -b --max-depth=0 %s", shellQuote(f.getAbsolutePath())));
        // Any text on standard error aborts the whole count, with that text as the error message.
        if (!StringUtils.isBlank(message.getErrMsg())) {
            throw new Exception(message.getErrMsg());
        }
        String msg = message.getOutMsg();
        // du prints the byte total followed by the path, so the first whitespace-separated token
        // is the size, for example 4096 from "4096 /data".
        String len = msg.trim().split("\\s+")[0];
        if (!StringUtils.isBlank(len)) {
            totalSize += Long.parseLong(len);
        }

        // The newline splits cd and the listing into two commands run in one shell. grep keeps
        // lines starting with -, | or d, which in ls -l output are regular files and directories,
        // and wc counts them.
        JschMessage fileCountMsg = sshTool.run(String.format("cd %s \n ls -lR|grep \"^[-|d]\"| wc -l ", shellQuote(f.getAbsolutePath())));
        if (!StringUtils.isBlank(fileCountMsg.getErrMsg())) {
            throw new Exception(fileCountMsg.getErrMsg());
        }
        String fileCountStr = fileCountMsg.getOutMsg();
        if (!StringUtils.isBlank(fileCountStr)) {
            String count = fileCountStr.trim().split("\\s+")[0];
            fileCount += Integer.parseInt(count);
        }
    }

    public static void main(String[] args) throws Exception {
        SFtpFile f = (SFtpFile) HHFileUtil.newSFtpFile("192.168.2.189", 22, "root", "<password>");
        f.cd("/");
        System.out.println(f.ls().size());
        List<BaseFile> bs = new ArrayList<>();
        bs.add(f.getChildFile("linux.x64_11gR2_database_2of2.zip"));
        bs.add(f.getChildFile("linux.x64_11gR2_database_1of2.zip"));
        CountSftpFile count = new CountSftpFile(bs);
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
