/*
 * Same-name file version of the folder dialog: a message, an apply-to-all checkbox, and replace or
 * skip buttons that write into one ConfirmResult, with no cancel choice. showDialog swaps in the
 * caller's dialog, gives it the panel and shows it.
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

class FileConfirm {
	private ConfirmResult result;
	private HPanel panel;
	/**
	 * Placeholder until showDialog replaces it with the dialog actually shown, which the button
	 * handlers then hide.
	 */
	private HDialog dialog = new HDialog();
	private CheckBoxInput input;

	public FileConfirm(String fileName,int count) {
		HDivLayout layout = new HDivLayout(0, 15);
		
		layout.setTopHeight(15);
		layout.setLeftWidth(15);
		layout.setBottomHeight(15);
		panel = new HPanel(layout);
		String info;
		// A count of 1 picks the single-file message; any other count uses the message that also
		// takes the count, e.g. fileName and 3.
		if (count==1) {
			info = String.format(FmTask.getLang("destFileContains"), fileName);
		}else{
			 info = String.format(FmTask.getLang("destFileContainsCount"), fileName,count);
		}
		HArea label = new HArea();
		label.setValue(info);
		//处理所有文件
		input = new CheckBoxInput("op");
		input.setText(FmTask.getLang("samefileOp"));
		
		panel.add(label);
		panel.add(input);
		
		// If the dialog closes without a button press, the result keeps a null option.
		result = new ConfirmResult();
		HBarPanel barPanel = new HBarPanel();
		barPanel.add(new HButton(FmTask.getLang("replace")) {
			protected void onClick() {
				result.setAllTheSame(input.isChecked());
				result.setOption(ConfirmResult.Options.REPLACE);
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
		panel.add(barPanel);
	}

	public void showDialog(HDialog dialog) {
		this.dialog = dialog;
		dialog.setRootPanel(this.panel);
		dialog.setWindowTitle(FmTask.getLang("fileReplaceConfirm"));
		dialog.setSize(500, 180);
		dialog.show();
	}


	public ConfirmResult getResult() {
		return result;
	}
}
