/*
 * Base class for background file-manager tasks. The constructor tags each instance with its type
 * and a sequential ID. startTask and cancelTask set the shared status before handing off to the
 * subclass's start and cancel. getLang resolves localized text from resources merged in when the
 * class loads.
 */
package com.hh.frame.fmtask;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.lang.LangMgr2;

import java.io.IOException;

public abstract class FmTask {
	/** 任务状态 */
	protected JobStatus status = JobStatus.PREPARE;
	protected FmTaskType taskType;
	private String taskID;
	
	private static int seq = 0;

	private static final String DOMAIN_NAME = FmTask.class.getName();
	
	static {
		try {
			// Runs once when the class loads, so getLang works for every subclass and for the
			// confirm dialogs; a failure is only printed, so the class still loads.
			LangMgr2.loadMerge(FmTask.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public FmTask(FmTaskType taskType) {
		this.taskType = taskType;
		this.taskID = genId();
	}

	/** 获取任务状态 */
	public JobStatus getStatus() {
		return status;
	}

	/** 获取任务类型 */
	public FmTaskType getTaskType() {
		return taskType;
	}

	public String getTaskID() {
		return taskID;
	}

	/** 获取任务信息 */
	public abstract String getInfo();

	/** 获取任务进度 */
	public abstract int getProgress();

	/** 启动任务，任务状态设为运行中 */
	public void startTask() {
		status = JobStatus.RUNNING;
		start();
	}

	/** 取消任务，任务状态设为结束 */
	public void cancelTask() {
		status = JobStatus.DONE;
		cancel();
	}

	protected abstract void start();

	protected abstract void cancel();

	/** 获取任务名称 */
	public abstract String getName();

	/** 获取错误信息 */
	public abstract String getErrMsg();
	
	public static String getLang(String key) {
		return LangMgr2.getValue(DOMAIN_NAME, key);
	}

	private static synchronized String genId() {
		// Static and synchronized, so concurrent constructors get distinct IDs (TASK_1, TASK_2,
		// and so on) within one JVM.
		seq++;
		return "TASK_" + seq;
	}
}
