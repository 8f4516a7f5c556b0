/*
 * Counts local files and directories and their total bytes on a background thread. Each input file
 * records its length directly. Each input directory is walked level by level, with a ten-thread
 * pool listing every directory of the current level at once. Results go into two concurrent maps
 * keyed by the input entry, so getSize and getCount can sum them at any time and see running
 * totals while the walk proceeds.
 */
package com.hh.frame.fmtask.common.countFile;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.OtherUtil;
import com.hh.frame.common.util.SleepUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 统计文件夹或文件的总大小和数量
 *
 */
public class CountLocalFile extends CountFile {
    private final List<File> files;
    /**
     * Holds the cumulative byte total for each input entry; each update overwrites that entry's
     * value, and a File listed twice is stored once.
     */
    private final ConcurrentHashMap<File, Long> sizeMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<File, Integer> countMap = new ConcurrentHashMap<>();
    private String errorMsg;

    public CountLocalFile(List<File> files) {
        this.files = files;
        this.isStop = false;
    }

    @Override
    protected void start() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    for (File f : files) {
                        // Checked before each input entry, so a cancel stops the loop, and the
                        // finally block still marks the job DONE.
                        if (isStop) {
                            return;
                        }
                        if (!f.isDirectory()) {//文件
                            countMap.put(f, 1);
                            sizeMap.put(f, f.length());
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
    public long getSize() {
        // Sums the per-entry values; with nothing recorded yet it returns 0.
        return sizeMap.values().stream().reduce(Long::sum).orElse(0L);
    }

    @Override
    public int getCount() {
        return countMap.values().stream().reduce(Integer::sum).orElse(0);
    }

    @Override
    public String getErrMsg() {
        return errorMsg;
    }

    //获取文件夹大小
    private SubDirectoriesAndSize getTotalAndSubDirs(File file) {
        long total = 0;
        int count = 0;
        int dirCount = 0;
        List<File> subDirectories = new ArrayList<>();
        // Anything that is not a regular file is queued as a subdirectory; a directory that cannot
        // be listed yields null children and contributes zeros.
        if (file.isDirectory()) {
            final File[] children = file.listFiles();
            if (children != null) {
                for (final File child : children) {
                    if (child.isFile()) {
                        total += child.length();
                        count++;
                    } else {
                        subDirectories.add(child);
                        dirCount++;
                    }
                }
            }
        }
        return new SubDirectoriesAndSize(total, count, dirCount, subDirectories);
    }

    //获取文件夹内文件总个数
    private void countFilesInDir(File file) throws InterruptedException, ExecutionException, TimeoutException {
        ExecutorService service = Executors.newFixedThreadPool(10);
        try {
            long total = 0;
            int count = 0;
            // Starts at 1 so the input directory itself is counted along with every subdirectory
            // found below it.
            int dirCount = 1;
            List<File> directories = new ArrayList<>();
            directories.add(file);
            while (!directories.isEmpty()) {
                if (isStop) {
                    return;
                }
                List<Future<SubDirectoriesAndSize>> partialResults = new ArrayList<>();
                for (File directory : directories) {
                    partialResults.add(service.submit(() -> getTotalAndSubDirs(directory)));
                }
                directories.clear();
                for (Future<SubDirectoriesAndSize> partialResultFuture : partialResults) {

                    // Waits up to 100 seconds per directory; a TimeoutException or task failure
                    // propagates to run, which stores its message and ends the job.
                    SubDirectoriesAndSize subDirectoriesAndSize = partialResultFuture.get(100, TimeUnit.SECONDS);
                    directories.addAll(subDirectoriesAndSize.subDirectories);
                    total += subDirectoriesAndSize.size;
                    count += subDirectoriesAndSize.fileCount;
                    dirCount += subDirectoriesAndSize.dirCount;
                    // The maps are updated after every directory so readers see progress. Example:
                    // a root with files of 10 and 20 bytes and one subfolder holding a 5-byte file
                    // gives count 2 + 2 = 4 and size 30 after the first level, then 3 + 2 = 5 and
                    // size 35 after the second.
                    countMap.put(file, dirCount + count);
                    sizeMap.put(file, total);
                }
            }
        } finally {
            // Shutdown also runs on cancel or error; a fresh pool is created for each input
            // directory.
            service.shutdown();
        }
    }

    /**
     * Immutable result of listing one directory: the bytes and count of its direct files, the
     * number of non-file children, and those children to visit next.
     */
    static class SubDirectoriesAndSize {
        public final long size;
        public final int fileCount;
        public final int dirCount;
        public final List<File> subDirectories;

        public SubDirectoriesAndSize(long totalSize, int count, int dirCount, List<File> theSubDirs) {
            this.size = totalSize;
            this.fileCount = count;
            this.dirCount = dirCount;
            this.subDirectories = Collections.unmodifiableList(theSubDirs);
        }
    }

    public static void main(String[] args) throws Exception {

        List<File> files = new ArrayList<>();
        files.add(new File("D:\\"));
        CountLocalFile count = new CountLocalFile(files);
        count.startCount();
        while (count.getStatus() != JobStatus.DONE) {
            System.out.println("----------------------统计中-------------------------------------");
            System.out.println("总大小：" + OtherUtil.formatFileSize(count.getSize()));
            System.out.println("总个数：" + count.getCount());
            SleepUtil.sleep10();
        }
        System.out.println("--------------------------统计完成---------------------------------");
        System.out.println("总大小：" + OtherUtil.formatFileSize(count.getSize()));
        System.out.println("总个数：" + count.getCount());

    }
}
