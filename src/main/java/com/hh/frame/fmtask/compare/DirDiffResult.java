/*
 * Holds a directory comparison's outcome in six public lists, created empty: files only in A, only
 * in B, and parallel A/B lists for equal and for differing contents, matched by index.
 */
package com.hh.frame.fmtask.compare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirDiffResult {

    public List<File> aOnly;
    public List<File> bOnly;
    public List<File> aSame;
    public List<File> bSame;
    public List<File> aDiff;
    public List<File> bDiff;

    public DirDiffResult() {
        this.aOnly = new ArrayList<>();
        this.bOnly = new ArrayList<>();
        this.aSame = new ArrayList<>();
        this.bSame = new ArrayList<>();
        this.aDiff = new ArrayList<>();
        this.bDiff = new ArrayList<>();
    }

}
