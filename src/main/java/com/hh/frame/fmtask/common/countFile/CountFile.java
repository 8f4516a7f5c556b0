/*
 * Abstract base for a background count of files and bytes. startCount marks the job RUNNING and
 * calls start, and subclasses report running totals through getSize and getCount. cancelCount sets
 * DONE and raises isStop, which subclass walks poll to end early.
 */
package com.hh.frame.fmtask.common.countFile;

import com.hh.frame.common.base.JobStatus;

/**
 * 文件统计
 *
 */
public abstract class CountFile {
    /**
     * 是否停止
     */
    protected volatile boolean isStop = false;
    /**
     * 是否统计结束
     */
    private volatile JobStatus status = JobStatus.PREPARE;

    /**
     * 开始统计
     */
    public void startCount() {
        status = JobStatus.RUNNING;
        start();
    }

    /**
     * 取消统计
     */
    public void cancelCount() {
        status = JobStatus.DONE;
        isStop = true;
    }

    public JobStatus getStatus() {
        return status;
    }

    /**
     * 主线程
     */
    protected abstract void start();

    /**
     * 统计总大小
     */
    public abstract long getSize();

    /**
     * 统计个数
     */
    public abstract int getCount();

    /**
     * 获取错误信息
     */
    public abstract String getErrMsg();

}
