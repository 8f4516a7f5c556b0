/*
 * Copies a list of files and directories into a target directory on a background thread. A
 * CountLocalFile counts the sources alongside the copy so that getProgress can compare done counts
 * and bytes with the totals. Directory sources go first: copyDirectory builds the target tree and
 * asks about existing directories, then processFile copies their files. Plain file sources follow.
 * Files whose destination already exists are held in existedPaths and, when a confirm object is
 * given, are resolved one by one at the end as cancel, skip or replace. The isRecStop flag set by
 * cancel is checked throughout.
 */
package com.hh.frame.fmtask.taskImp;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.SleepUtil;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.FmTaskType;
import com.hh.frame.fmtask.common.FmTaskUtil;
import com.hh.frame.fmtask.common.confirm.ConfirmResult;
import com.hh.frame.fmtask.common.confirm.SameNameConfirm;
import com.hh.frame.fmtask.common.countFile.CountLocalFile;
import com.hh.frame.swingui.view.container.HFrame;
import com.hh.frame.swingui.view.ui.HHSwingUi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class FileCopy extends FmTask {

    private List<File> srcs;
    private File dir;
    private String info;
    private String errorMsg;
    /**
     * Set by cancel and checked by every copy loop and before each chunk.
     */
    private boolean isRecStop;
    /**
     * Bytes written so far over all files; together with doneFDCount it feeds getProgress.
     */
    private long doneFileSize;
    /**
     * Counts each directory reached by copyDirectory and each file passed to copyFile.
     */
    private int doneFDCount;
    private CountLocalFile countFile;
    /**
     * An empty or blank value means the source's own name is kept at the destination.
     */
    private String newName;
    /**
     * May be null. Existing directories are then merged into, and existing destination files are
     * left untouched.
     */
    private SameNameConfirm confirm;
    private boolean isAllFile;
    /**
     * Absolute source paths of directories the user chose to skip; processFile does not enter
     * them.
     */
    private List<String> skipDirs = new ArrayList<>();
    /**
     * Maps a source file's absolute path to its existing destination path, deferred until after
     * the main copy.
     */
    private HashMap<String, String> existedPaths = new HashMap<>();

    public FileCopy(List<File> srcs, File dir, SameNameConfirm confirm) {
        super(FmTaskType.FILECOPY);
        this.srcs = srcs;
        this.dir = dir;
        this.confirm = confirm;
        this.newName = "";
        this.countFile = new CountLocalFile(srcs);
        // True only when every source is a regular file; an empty list also gives true.
        isAllFile = this.srcs.stream().filter(file -> !file.isFile()).collect(Collectors.toList()).isEmpty();
    }

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public int getProgress() {
        // Reports 0 until the background count has finished, since the totals are not known before
        // then.
        if (countFile.getStatus() == JobStatus.DONE) {
            long size = countFile.getSize();
            if (isAllFile) {
                return size == 0 ? 0 : (int) (doneFileSize * 100 / size);
            } else {
                // With directories involved, progress averages count and byte ratios. For example,
                // 3 of 10 entries and 50 of 200 bytes give (30 + 25) / 2 = 27.
                int countPro = (int) (doneFDCount * 100L /  countFile.getCount());
                int sizePro = size == 0 ? 0 : (int) (doneFileSize * 100 / size);
                if (size == 0) {
                    return countPro;
                } else {
                    return (countPro + sizePro) / 2;
                }
            }
        }
        return 0;
    }

    @Override
    public String getName() {
        if (srcs.size() == 1) {
            File file = srcs.get(0);
            return "复制 " + srcs.get(0).getName() + "从 " + FmTaskUtil.getFileName(file.getParentFile()) + " 到 " + FmTaskUtil.getFileName(dir);
        } else {
            File file = srcs.get(0);
            return "复制 " + srcs.get(0).getName() + "等" + srcs.size() + "个文件，从 " + FmTaskUtil.getFileName(file.getParentFile()) + " 到 " + FmTaskUtil.getFileName(dir);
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
                    // The count runs alongside the copy; start waits for it at the end.
                    countFile.startCount();
                    // This loop handles directory sources only, so every directory is copied
                    // before any plain file source.
                    for (File src : srcs) {
                        if (isRecStop) {
                            return;
                        }
                        if (!src.exists()) {
                            throw new Exception("File not exist:" + src.getAbsolutePath());
                        }
                        // Refuses a destination that is the source itself or lies inside it.
                        if (isParentPathContain(dir.getAbsolutePath(), src.getAbsolutePath())) {
                            throw new Exception("Cannot copy to a subdirectory:" + src.getAbsolutePath());
                        }
                        newName = "";
                        // When copying into the source's own parent, a name from
                        // FmTaskUtil.genFileName replaces the source name.
                        if (src.getParent().equals(dir.getAbsolutePath())) {
                            newName = FmTaskUtil.genFileName(src.getName(), src.isDirectory(), dir);
                        }
                        if (src.isDirectory()) {
                            // The directory tree is created first, with any replace or skip
                            // choices recorded, and only then are its files copied.
                            copyDirectory(src, dir, newName);
							processFile(src,dir,newName);
						}
					}
					for (File src : srcs) {
						if (isRecStop) {
							return;
						}
						if (src.isFile()) {
							newName = "";
							if (src.getParent().equals(dir.getAbsolutePath())) {
								newName = FmTaskUtil.genFileName(src.getName(), src.isDirectory(), dir);
							}
							copyFileConfirm(src, dir, newName);
						}
					}
					// Prompts come only after all other copying. HashMap iteration order is
					// unspecified, so files are not asked about in the order they were met.
					if (confirm != null) {
						for (Map.Entry<String, String> path : existedPaths.entrySet()) {
							if (isRecStop) {
								return;
							}
							confirm.resolveFile(path.getKey());
							// CANCEL ends the whole task, SKIP keeps the existing destination, and
							// REPLACE copies over it, since FileOutputStream truncates the file.
							if (confirm.getLastFileResult().getOption() == ConfirmResult.Options.CANCEL) {
								cancelTask();
								return;
							} else if (confirm.getLastFileResult().getOption() == ConfirmResult.Options.SKIP) {

							} else if (confirm.getLastFileResult().getOption() == ConfirmResult.Options.REPLACE) {
								copyFile(new File(path.getKey()), new File(path.getValue()));
							}
						}
					}
					// Once the count has finished, progress is set to the counted totals so it
					// reads 100 at the end, even when files were skipped.
					while (countFile.getStatus() != JobStatus.DONE) {
						SleepUtil.sleep10();
					}
					doneFDCount = countFile.getCount();
					doneFileSize=countFile.getSize();
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = e.getMessage();
				} finally {
					// Stops the background count if it is still running after a stop or a failure.
					countFile.cancelCount();
					cancelTask();
				}
			}
		};
        t.start();
    }

    /**
     * Returns true when childPath equals 'parent' or has it as an ancestor. It compares absolute path
     * strings with no normalisation, and a filesystem root is never matched as a parent.
     */
    private boolean isParentPathContain(String childPath, String parent) {
        File path = new File(childPath);
        if (childPath.equals(parent)) {
            return true;
        }
        while (path.getParent() != null) {
            if (path.getAbsolutePath().equals(parent)) {
                return true;
            }
            path = path.getParentFile();
        }
        return false;
    }

    /**
     * Recreates the source directory tree under destFile, named newName when that is not blank. It
     * copies no files, only directories; processFile copies the files later along the same paths.
     */
    private void copyDirectory(File srcFile, File destFile, String newName) throws IOException {
        info = srcFile.getAbsolutePath();
        File destDir;
        if (StringUtils.isBlank(newName)) {
            destDir = new File(destFile, srcFile.getName());
        } else {
            destDir = new File(destFile, newName);
        }
        doneFDCount++;
        if (!destDir.exists()) {
            FileUtils.forceMkdir(destDir);
		} else if (confirm!=null){
			confirm.resolveDir(srcFile.getAbsolutePath());
			if (confirm.getLastDirResult() != null && confirm.getLastDirResult().getOption() == ConfirmResult.Options.CANCEL) {
				cancelTask();
				return;
			} else if (confirm.getLastDirResult().getOption() == ConfirmResult.Options.REPLACE) {
				// REPLACE deletes the existing destination directory with its contents and
				// recreates it empty.
				FileUtils.forceDelete(destDir);
				destDir.mkdirs();
			} else if (confirm.getLastDirResult().getOption() == ConfirmResult.Options.SKIP) {
				// SKIP leaves the existing destination untouched and stops descending; processFile
				// checks this list.
				skipDirs.add(srcFile.getAbsolutePath());
				return;
			}
		}

		File[] files = srcFile.listFiles();
		for (File f : files) {
			if (isRecStop) {
				break;
			}

			if (f.isDirectory()) {
				// Nested directories always keep their own names; only the top level may be
				// renamed.
				copyDirectory(f, destDir, "");
			}
		}
    }

    /**
     * Walks the source tree a second time and copies its files into the directories copyDirectory
     * made, using the same naming rule so the paths line up.
     */
    private void processFile(File srcFile, File destFile, String newName) throws IOException {
        // Skipping a directory also skips everything below it, because the walk never enters it.
        if (skipDirs.contains(srcFile.getAbsolutePath())) {
            return;
        }
        info = srcFile.getAbsolutePath();
        File destDir;
        if (StringUtils.isBlank(newName)) {
            destDir = new File(destFile, srcFile.getName());
        } else {
            destDir = new File(destFile, newName);
        }
        File[] files = srcFile.listFiles();
        for (File f : files) {
            if (isRecStop) {
                break;
            }
            if (f.isDirectory()) {
                processFile(f, destDir, "");
            } else if (f.isFile()) {
                // Nested files keep their own names at the destination.
                copyFileConfirm(f, destDir, "");
            }
        }
    }

    /**
     * Copies straight away when the destination is free. Otherwise it records the pair for the
     * end-of-task confirmation and copies nothing now.
     */
    private void copyFileConfirm(File srcFile, File destDir, String newName) throws IOException {
        File destFile;
        if (StringUtils.isBlank(newName)) {
            destFile = new File(destDir, srcFile.getName());
        } else {
            destFile = new File(destDir, newName);
        }
        if (destFile.exists()) {
            existedPaths.put(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
            return;
        } else {
            destFile.createNewFile();
            copyFile(srcFile, destFile);
        }
    }

    /**
     * Copies one file through FileChannels in chunks, adding each chunk to doneFileSize so
     * progress moves during large files. It then checks the lengths and copies the modification
     * time.
     */
    private void copyFile(File srcFile, File destFile) throws IOException {
        info = srcFile.getAbsolutePath();
        doneFDCount++;

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        long doneSize = 0;
        try {
            // A stop request returns here and inside the loop before the length check, so a file
            // stopped midway stays partly written.
            if (isRecStop) {
                return;
            }
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long srcLen = input.size();
            // 30 MiB, which is 31,457,280 bytes; for example, a 70 MiB file is sent as 30, 30 and
            // 10 MiB.
            long chunkSize = 30 * 1024 * 1024;
            // 文件过大时通过切片的方法读取写入文件
            while (doneSize < srcLen) {
                if (isRecStop) {
                    return;
                }
                long remain = srcLen - doneSize;
                long count = remain < chunkSize ? remain : chunkSize;
                // Transfers from the source channel at position doneSize into the destination at
                // the same offset.
                long bytesCopied = output.transferFrom(input, doneSize, count);
                doneSize += bytesCopied;
                doneFileSize += bytesCopied;
                // A zero-byte transfer ends the loop, and the length check below then reports the
                // shortfall.
                if (bytesCopied == 0) {
                    break;
                }
            }
            // Compares on-disk lengths after the loop, so any short copy raises an IOException and
            // is not marked as finished.
            srcLen = srcFile.length();
            doneSize = destFile.length();
            if (srcLen != doneSize) {
                throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "' Expected length: " + srcLen + " Actual: " + doneSize);
            } else {
                destFile.setLastModified(srcFile.lastModified());
            }
        } finally {
            // Closes both channels and both streams, ignoring close errors, whether the copy
            // succeeded, stopped or failed.
            IOUtils.closeQuietly(output, fos, input, fis);
        }
    }

    /**
     * Demo that copies two folders into their parent folder, asking about existing names through
     * SameNameConfirm. It prints progress every 100 ms while the task is RUNNING.
     */
    public static void main(String[] args) {
        try {
            HHSwingUi.init();
            List<File> fs = new ArrayList<>();
            File f1 = new File("c:\\Users\\demo\\Desktop\\test\\hh_frame_2020");
            File f3 = new File("c:\\Users\\demo\\Desktop\\test\\hh_frame_8888");
            File f2 = new File("c:\\Users\\demo\\Desktop\\test");
            fs.add(f1);
			fs.add(f3);
			HFrame frame=new HFrame();
			SameNameConfirm confirm=new SameNameConfirm(frame);
			FileCopy copy=new FileCopy(fs,f2,confirm);
			copy.startTask();
			while (copy.getStatus()==JobStatus.RUNNING){
				System.out.println("progress:"+copy.getProgress()+",info:"+copy.getInfo());
				SleepUtil.sleep100();
			}
			frame.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
