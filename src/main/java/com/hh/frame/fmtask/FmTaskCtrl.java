package com.hh.frame.fmtask;

import java.util.List;

/**
 * Holds tasks and looks them up by the ID from FmTask.getTaskID().
 */
public interface FmTaskCtrl {
	/**
	 * 添加任务
	 * @param task 任务FmTask的子类
	 */
	public void addTask(FmTask task);
	
	/**
	 * 删除任务
	 * @param taskId 任务id
	 */
	public void removeTask(String taskId);
	
	/**
	 * 刷新该任务
	 * @param taskId 任务id
	 */
	public void refreshTask(String taskId);
	
	/**
	 * 返回所有任务
	 * @return 任务列表
	 */
	public List<FmTask> getTasks();
}
