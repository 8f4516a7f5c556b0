/*
 * Holds the choice from a same-name dialog: which option was clicked, and whether it applies to
 * all later conflicts of that kind.
 */
package com.hh.frame.fmtask.common.confirm;

public class ConfirmResult {
	private Options option;
	private boolean isAllTheSame;
	
	/**
	 * Leaves option null and isAllTheSame false until a button sets them.
	 */
	public ConfirmResult() {
	}

	public ConfirmResult(Options option,boolean isAllTheSame) {
		this.option = option;
		this.isAllTheSame = isAllTheSame;
	}

	public Options getOption() {
		return option;
	}

	public void setOption(Options option) {
		this.option = option;
	}

	public boolean isAllTheSame() {
		return isAllTheSame;
	}

	public void setAllTheSame(boolean isAllTheSame) {
		this.isAllTheSame = isAllTheSame;
	}

	public enum Options{
		CANCEL,SKIP,OVERRIDE,REPLACE,
	}
}
