package com.hh.frame.fmtask;

/** 任务观察者 */
public interface FmTaskObserver {
	/**
	 * 通知任务状态改变
	 * @param isDone 是否完成
	 */
	public void inform(boolean isDone);
}
