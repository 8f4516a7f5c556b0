/*
 * Dialog asking whether an existing file should be replaced by an incoming one, answered with an
 * UnCompressTool.ClientReply. It lists the existing file's absolute path and the incoming path,
 * each beside a file icon. Below them are two button rows: yes, yes to all and auto rename, then
 * no, no to all and cancel. Each button stores its reply and disposes the dialog, and the caller
 * reads getReply once the dialog is gone.
 */
package com.hh.frame.fmtask.common.confirm;

import com.hh.frame.common.base.AlignEnum;
import com.hh.frame.common.util.compress.UnCompressTool;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.swingui.view.abs.AbsInput;
import com.hh.frame.swingui.view.container.HBarPanel;
import com.hh.frame.swingui.view.container.HDialog;
import com.hh.frame.swingui.view.container.HGridPanel;
import com.hh.frame.swingui.view.container.HPanel;
import com.hh.frame.swingui.view.container.HWindow;
import com.hh.frame.swingui.view.ctrl.HButton;
import com.hh.frame.swingui.view.ctrl.HImage;
import com.hh.frame.swingui.view.input.LabelInput;
import com.hh.frame.swingui.view.layout.GridSplitEnum;
import com.hh.frame.swingui.view.layout.HDivLayout;
import com.hh.frame.swingui.view.layout.HGridLayout;
import com.hh.frame.swingui.view.layout.bar.HBarLayout;
import com.hh.frame.swingui.view.util.FileIconUtil;
import com.hh.frame.swingui.view.util.WindowUtil;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class FileReplaceConfirm extends HDialog {
	private HPanel panel;
	/**
	 * Starts as skip, so closing the window without pressing a button counts as skipping this
	 * file.
	 */
	private UnCompressTool.ClientReply reply = UnCompressTool.ClientReply.skip;

	public FileReplaceConfirm(HWindow parentWin, File file, String filePath) {
		super(parentWin, 540, 360, true);
		this.setWindowTitle(FmTask.getLang("fileReplaceConfirm"));

		// The parent's icon is copied only when the parent has icon images; otherwise the dialog
		// keeps its default icon.
		if (parentWin.getWindow().getIconImages() != null && !parentWin.getWindow().getIconImages().isEmpty()) {
			this.setIconImage(WindowUtil.getImageFromWindow(parentWin));
		}

		HDivLayout layout = new HDivLayout(0, 15);

		layout.setTopHeight(15);
		layout.setLeftWidth(15);
		layout.setBottomHeight(15);
		this.panel = new HPanel(layout);

		String info = String.format(FmTask.getLang("sameNameFileExist"));

		LabelInput input = new LabelInput();
		input.setAlign(AlignEnum.LEFT);
		input.setValue(info);
		panel.add(input);

		panel.add(new LabelInput(FmTask.getLang("replaceExistFile"), AlignEnum.LEFT));
		// The first path comes from the File argument made absolute; the second is the filePath
		// string as given.
		panel.add(getFilePanel(file.getAbsolutePath()));

		panel.add(new LabelInput(FmTask.getLang("tofollowingFile"), AlignEnum.LEFT));
		panel.add(getFilePanel(filePath));

		HGridPanel gridPanel = getGridPanel();
		// Slots 1 to 3 of a three-column grid put the replace-style choices on the first row, and
		// the skip-style ones plus cancel on the second.
		gridPanel.setComp(1, new HButton(FmTask.getLang("yes")) {
			protected void onClick() {
				reply = UnCompressTool.ClientReply.replace;
				FileReplaceConfirm.this.dispose();
			};
		});
		gridPanel.setComp(2, new HButton(FmTask.getLang("allYes")) {
			protected void onClick() {
				reply = UnCompressTool.ClientReply.all_replace;
				FileReplaceConfirm.this.dispose();
			};
		});
		gridPanel.setComp(3, new HButton(FmTask.getLang("autoRename")) {
			protected void onClick() {
				reply = UnCompressTool.ClientReply.autoRename;
				FileReplaceConfirm.this.dispose();
			}
		});

		HGridPanel gridPanel2 = getGridPanel();
		gridPanel2.setComp(1, new HButton(FmTask.getLang("no")) {
			protected void onClick() {
				reply = UnCompressTool.ClientReply.skip;
				FileReplaceConfirm.this.dispose();
			};
		});
		gridPanel2.setComp(2, new HButton(FmTask.getLang("allNo")) {
			protected void onClick() {
				reply = UnCompressTool.ClientReply.all_skip;
				FileReplaceConfirm.this.dispose();
			};
		});
		gridPanel2.setComp(3, new HButton(FmTask.getLang("cancel")) {
			protected void onClick() {
				// Cancel maps to stop, which is distinct from both skip replies.
				reply = UnCompressTool.ClientReply.stop;
				FileReplaceConfirm.this.dispose();
			};
		});

		panel.add(gridPanel);
		panel.add(gridPanel2);

		this.setRootPanel(panel);
	}
	
	public UnCompressTool.ClientReply getReply() {
		return reply;
	}

	/**
	 * Places a 32-pixel file icon and then the path in a wrapping, read-only text area, so long
	 * paths break onto further lines.
	 */
	private HBarPanel getFilePanel(String info) {
		HBarLayout layout = new HBarLayout();
		layout.setAlign(AlignEnum.LEFT);
		HBarPanel sourceFilePanel = new HBarPanel(layout);
		sourceFilePanel.add(new HImage(FileIconUtil.getIcon("file", FileIconUtil.IconSize.S_32)));
		sourceFilePanel.setLastHComp(new HArea(info));
		return sourceFilePanel;
	}

	/**
	 * Three equal C4 columns with 20-pixel gaps, capped at 500 wide, inside the 540-wide dialog.
	 */
	private HGridPanel getGridPanel() {
		HGridLayout layout = new HGridLayout(GridSplitEnum.C4, GridSplitEnum.C4, GridSplitEnum.C4);
		layout.setxGap(20);
		layout.setMaxWidth(500);
		return new HGridPanel(layout);
	}

	/**
	 * Local text area wrapper with line wrapping on, editing off and an empty border, so the path
	 * reads like a label; getValue and setValue go straight to the JTextArea.
	 */
	private class HArea extends AbsInput {

		private final JTextArea area = new JTextArea();

		public HArea(String value) {
			area.setLineWrap(true);
			area.setEditable(false);
			area.setText(value);
			area.setBorder(BorderFactory.createEmptyBorder());
			this.comp = area;
		}

		@Override
		public String getValue() {
			return area.getText();
		}

		@Override
		public void setValue(String value) {
			area.setText(value);
		}

	}
}
