/*
 * Builds the panel shown when the destination already holds a folder of the same name: a message,
 * an apply-to-all checkbox, and merge, skip and cancel buttons that record the choice into one
 * ConfirmResult. The panel is built up front. showDialog attaches it to the caller's dialog and
 * shows it, and getResult is read afterwards.
 */
package com.hh.frame.fmtask.common.confirm;

import com.hh.frame.fmtask.FmTask;
import com.hh.frame.swingui.view.container.HBarPanel;
import com.hh.frame.swingui.view.container.HDialog;
import com.hh.frame.swingui.view.container.HPanel;
import com.hh.frame.swingui.view.ctrl.HButton;
import com.hh.frame.swingui.view.input.CheckBoxInput;
import com.hh.frame.swingui.view.layout.HDivLayout;
import com.hh.frame.swingui.view.tab_files.common.HArea;

/** 同名文件夹处理 */
class DirConfirm {
	private ConfirmResult result;
	private CheckBoxInput input;
	private HDialog dialog;
	private HPanel panel;

	public DirConfirm(String sourceName, int count) {
		HDivLayout layout = new HDivLayout();
		layout.setTopHeight(15);
		layout.setLeftWidth(15);
		layout.setBottomHeight(15);
		this.panel = new HPanel(layout);
		String info = String.format(FmTask.getLang("destDirContains"), sourceName);
		result = new ConfirmResult();
		
		input = new CheckBoxInput("op");
		input.setText(FmTask.getLang("sameDirOp"));
		
		HArea label = new HArea();
		label.setValue(info);
		panel.add(label);
		panel.add(input);
		
		HBarPanel barPanel = new HBarPanel();
		// Merge is recorded as OVERRIDE. Each button stores the checkbox state and its option on
		// the shared result, then hides the dialog saved by showDialog, so showDialog must run
		// before any click.
		barPanel.add(new HButton(FmTask.getLang("merge")) {
			protected void onClick() {
				result.setAllTheSame(input.isChecked());
				result.setOption(ConfirmResult.Options.OVERRIDE);
				dialog.hide();
			};
		});
		barPanel.add(new HButton(FmTask.getLang("skip")) {
			protected void onClick() {
				result.setAllTheSame(input.isChecked());
				result.setOption(ConfirmResult.Options.SKIP);
				dialog.hide();
			};
		});
		barPanel.add(new HButton(FmTask.getLang("cancel")) {
			protected void onClick() {
				result.setAllTheSame(input.isChecked());
				result.setOption(ConfirmResult.Options.CANCEL);
				dialog.hide();
			};
		});
		panel.add(barPanel);
	}
	
	public void showDialog(HDialog dialog){
		this.dialog = dialog;
		dialog.setRootPanel(this.panel);
		dialog.setWindowTitle(FmTask.getLang("dirReplaceConfirm"));
		dialog.setSize(500, 180);
		dialog.show();
	}
	
	public ConfirmResult getResult() {
		return result;
	}

}
