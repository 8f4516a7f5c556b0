/*
 * Compares two directory trees on a background thread and reports which entries exist only under
 * A, only under B, or under both with equal or different contents. start lists every entry under
 * each root as a path relative to that root, optionally filtered by a wildcard and limited to one
 * level. It then splits the names with listDiffName and compares the common regular files by
 * content, filling the shared DirDiffResult. The progress and info fields are updated along the
 * way for polling callers. cancel sets a flag that every loop checks, and an exception ends the
 * run with its message kept for getErrMsg.
 */
package com.hh.frame.fmtask.compare;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.FmTaskType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class DirCompare extends FmTask {

    /**
     * getResult hands out this same object while the worker is still filling it, so its lists are
     * complete only after the run has ended.
     */
    private DirDiffResult result;
    private String dirA;
    private String dirB;
    /**
     * A wildcard using * and ?; null or empty means every entry is listed. It is read when the
     * worker starts, so set it before start.
     */
    private String filter = null;
    private String info;
    private int progress;
    private String errorMsg;
    /**
     * Written by cancel on the caller's thread and read by the worker's loops, hence volatile.
     */
    private volatile boolean isRecStop;
    /**
     * Defaults to false, which lists only the root's direct children.
     */
    private boolean isRecursion;

    public DirCompare(String dirA, String dirB) {
        super(FmTaskType.DIRCOMPARE);
        this.dirA = dirA;
        this.dirB = dirB;
        result = new DirDiffResult();
    }

    public DirDiffResult getResult() {
        return result;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public String getName() {
        return "比较目录" + dirA + "和" + dirB;
    }

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public String getErrMsg() {
        return errorMsg;
    }

    public void setRecursion(boolean isRecursion) {
        this.isRecursion = isRecursion;
    }

    @Override
    protected void cancel() {
        isRecStop = true;
    }

    private void updateProgress(int percentage, String info) {
        this.progress = percentage;
        this.info = info;
    }

    @Override
    protected void start() {
        // start returns at once; all listing and comparing happens on this thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    File fileA = new File(dirA);
                    File fileB = new File(dirB);
                    if (!fileA.exists()) {
                        throw new FileNotFoundException(fileA.getAbsolutePath());
                    }
                    if (!fileB.exists()) {
                        throw new FileNotFoundException(fileB.getAbsolutePath());
                    }
                    List<String> allA = new ArrayList<>();
                    List<String> allB = new ArrayList<>();
                    List<String> aOnly = new ArrayList<>();
                    List<String> bOnly = new ArrayList<>();
                    List<String> abSame = new ArrayList<>();
                    List<String> abDiff = new ArrayList<>();
                    // Progress goes through stages 1, 2 and 3, and listDiffContent then carries it
                    // from 3 up to 100.
                    updateProgress(1, "读取文件列表");
                    Pattern pattern = getFilter(filter);
                    // Relative paths keep their leading separator, for example "\sub\a.txt". The
                    // root itself yields "" when it passes the filter.
                    listAllFiles(fileA, fileA.getAbsolutePath(), allA, pattern);
                    listAllFiles(fileB, fileB.getAbsolutePath(), allB, pattern);
                    updateProgress(2, "比较文件名称");
                    // This pass collects both the A-only names and the common names. The second
                    // pass passes null, so common names are not collected twice.
                    listDiffName(allA, allB, aOnly, abSame);
                    for (String name : aOnly) {
                        if (isRecStop) {
                            return;
                        }
                        // Appending the relative path, which starts with a separator, to the
                        // absolute root rebuilds the full path under A.
                        result.aOnly.add(new File(fileA.getAbsoluteFile() + name));
                    }
                    listDiffName(allB, allA, bOnly, null);
                    for (String name : bOnly) {
                        if (isRecStop) {
                            return;
                        }
                        result.bOnly.add(new File(fileB.getAbsoluteFile() + name));
                    }
                    updateProgress(3, "比较文件内容");
                    // Besides filling abDiff, this removes from abSame every name that is a
                    // directory on either side. Such entries therefore land in neither the same
                    // nor the diff lists.
                    listDiffContent(abSame, fileA.getAbsolutePath(), fileB.getAbsolutePath(), abDiff);
                    // Whatever remains after removing the differing files are regular files with
                    // equal contents.
                    abSame.removeAll(abDiff);
                    for (String name : abSame) {
                        if (isRecStop) {
                            return;
                        }
                        result.aSame.add(new File(fileA.getAbsoluteFile() + name));
                        result.bSame.add(new File(fileB.getAbsoluteFile() + name));
                    }
                    for (String name : abDiff) {
                        if (isRecStop) {
                            return;
                        }
                        result.aDiff.add(new File(fileA.getAbsoluteFile() + name));
                        result.bDiff.add(new File(fileB.getAbsoluteFile() + name));
                    }
                    updateProgress(100, "比较文件完毕");
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                } finally {
                    // Runs on success, on failure and on the early returns taken after a stop.
                    cancelTask();
                }
            }
        };
        t.start();
    }

    /**
     * Puts every item of 'more' that is absent from 'less' into diff, and every shared item into
     * same when same is not null. Each contains call scans the whole of 'less'.
     */
    private void listDiffName(List<String> more, List<String> less, List<String> diff, List<String> same) throws Exception {
        for (String item : more) {
            if (isRecStop) {
                return;
            }
            if (less.contains(item)) {
                if (same != null) {
                    same.add(item);
                }
            } else {
                diff.add(item);
            }
        }
    }

    private void listDiffContent(List<String> all, String dirA, String dirB, List<String> diff) throws Exception {
        int total = all.size();
        int progress = 0;
        // Offset so this stage continues from 3. The 97 share reaches exactly 100 at the last
        // item; for example, with 4 items, the second gives 2*97/4+3 = 51.
        int passed = 3;
        List<String> dirOnly = new ArrayList<>();
        for (String shortPath : all) {
            // Counted before the directory check, so directories advance the fraction without
            // updating the display.
            progress++;
            if (isRecStop) {
                return;
            }
            File fileA = new File(dirA + shortPath);
            File fileB = new File(dirB + shortPath);
            // A directory on either side, including a file in A facing a same-named directory in
            // B, skips the content comparison.
            if (fileA.isDirectory() || fileB.isDirectory()) {
                dirOnly.add(shortPath);
                continue;
            }
            updateProgress((progress * 97) / total + passed, "比较文件: " + fileA.getName());
            if (!FileUtils.contentEquals(fileA, fileB)) {
                diff.add(shortPath);
            }
        }
        // Removed after the loop because removing from the list inside a for-each over it would
        // throw ConcurrentModificationException.
        all.removeAll(dirOnly);
    }

    /**
     * Turns a wildcard into an anchored regex. For example, "*.txt" becomes "^.*?\.txt$" and
     * "a?.log" becomes "^a.\.log$". It returns null for null or empty text, which the listing
     * treats as no filter.
     */
    private Pattern getFilter(String filterText) {
        if (filterText == null || filterText.equals("")) {
            return null;
        }
        // Dots must be escaped before '?' becomes '.', or the dots added for '?' would be escaped
        // into literal dots too.
        String noDot = filterText.replace(".", "\\.");
        String s = noDot.replace('?', '.').replace("*", ".*?");
        System.out.println(s);
        return Pattern.compile("^" + s + "$");
    }

    private void listAllFiles(File file, String parent, List<String> out, Pattern pattern) throws Exception {
        // Only the entry's own name is tested, and the ^...$ anchors make find require a
        // whole-name match.
        if (pattern == null || pattern.matcher(file.getName()).find()) {
            out.add(file.getAbsolutePath().substring(parent.length()));
        }
        // A directory that fails the filter is still descended, so matching files below it are
        // listed.
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, which leaves it with no
            // children.
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (isRecStop) {
                        return;
                    }
                    // With recursion off, subdirectories are listed as entries but never entered.
                    if (f.isDirectory() && !isRecursion) {
                        if (pattern == null || pattern.matcher(f.getName()).find()) {
                            out.add(f.getAbsolutePath().substring(parent.length()));
                        }
                        continue;
                    }
                    listAllFiles(f, parent, out, pattern);
                }
            }
        }
    }

    /**
     * Demo that polls every 10 ms until the status is DONE and then prints each result list.
     */
    public static void main(String[] args) {
        String dirA = "C:\\Users\\demo\\Desktop\\file_mgr";
        String dirB = "C:\\Users\\demo\\Desktop";
        DirCompare task = new DirCompare(dirA, dirB);
        task.startTask();
        while (task.getStatus() != JobStatus.DONE) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DirDiffResult ret = task.getResult();
        for (File item : ret.aOnly) {
            System.out.println("aOnly:" + item.getAbsolutePath());
        }
        for (File item : ret.bOnly) {
            System.out.println("bOnly:" + item.getAbsolutePath());
        }
        for (File item : ret.aSame) {
            System.out.println("aSame:" + item.getAbsolutePath());
        }
        for (File item : ret.bSame) {
            System.out.println("bSame:" + item.getAbsolutePath());
        }
        for (File item : ret.aDiff) {
            System.out.println("aDiff:" + item.getAbsolutePath());
        }
        for (File item : ret.bDiff) {
            System.out.println("bDiff:" + item.getAbsolutePath());
        }
    }
}
