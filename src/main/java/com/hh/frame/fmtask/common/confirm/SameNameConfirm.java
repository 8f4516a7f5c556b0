/*
 * Asks the user how to handle same-name folders and files, remembering the last answer of each
 * kind so an apply-to-all choice is reused without asking again. Each prompt builds a DirConfirm
 * or FileConfirm, shows it in a new dialog over the parent window and reads its result. Around the
 * show it fires a dialogIsShow property change, which a listener turns into the onDialogShow and
 * onDialogHide hooks.
 */
package com.hh.frame.fmtask.common.confirm;

import com.hh.frame.swingui.view.container.HDialog;
import com.hh.frame.swingui.view.container.HWindow;
import com.hh.frame.swingui.view.util.WindowUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

/** 处理文件夹与文件 */
public class SameNameConfirm {
	private HWindow window;
	private ConfirmResult lastDirResult;
	private ConfirmResult lastFileResult;
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);
	public static String PROPERTY_DIALOG_IS_SHOW = "dialogIsShow";

	public SameNameConfirm(HWindow parentWin) {
		this.window = parentWin;
		// PropertyChangeSupport delivers only when the old and new values differ, so the
		// false-to-true and true-to-false pairs fired here reach this listener.
		changes.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals(PROPERTY_DIALOG_IS_SHOW)) {
					if (Boolean.parseBoolean(evt.getNewValue().toString())) {
						onDialogShow();
					} else {
						onDialogHide();
					}
				}
			}
		});
	}

	/**
	 * Empty hooks for subclasses, called just before a confirm dialog is shown and just after
	 * showDialog returns.
	 */
	protected void onDialogShow() {

	}

	protected void onDialogHide() {

	}

	/** 处理文件夹 */
	public void resolveDir(String path) throws IOException {
		ConfirmResult result;
		// A remembered result with apply-to-all set skips the dialog. On the first call
		// lastDirResult is null, so the user is asked, and the count passed is 1.
		if (lastDirResult != null && lastDirResult.isAllTheSame()) {// 同名文件夹
			result = lastDirResult;
		} else {
			result = handlerDir(FilenameUtils.getName(path), 1);
		}
		this.lastDirResult = result;
	}

	/** 处理文件 */
	public void resolveFile(String path) throws IOException {
		ConfirmResult result;
		if (lastFileResult != null && lastFileResult.isAllTheSame()) {// 同名文件
			result = lastFileResult;
		} else {
			result = handlerFile(FilenameUtils.getName(path), 1);// 在了解同名文件个数的情况下可以把个数也一起传过来
		}
		this.lastFileResult = result;
	}

	public ConfirmResult getLastDirResult() {
		return lastDirResult;
	}

	public ConfirmResult getLastFileResult() {
		return lastFileResult;
	}

	private ConfirmResult handlerFile(String sourceName, int count) {
		FileConfirm confirm = new FileConfirm(sourceName, count);
		HDialog dialog = new HDialog(window, 800, 500, true);
		dialog.setIconImage(WindowUtil.getImageFromWindow(window));
		changes.firePropertyChange(PROPERTY_DIALOG_IS_SHOW, false, true);
		confirm.showDialog(dialog);
		changes.firePropertyChange(PROPERTY_DIALOG_IS_SHOW, true, false);
		return confirm.getResult();
	}

	private ConfirmResult handlerDir(String sourceName, int count) {
		DirConfirm confirm = new DirConfirm(sourceName, count);
		changes.firePropertyChange(PROPERTY_DIALOG_IS_SHOW, false, true);
		HDialog dialog = new HDialog(window, 800, 500, true);
		dialog.setIconImage(WindowUtil.getImageFromWindow(window));
		confirm.showDialog(dialog);
		changes.firePropertyChange(PROPERTY_DIALOG_IS_SHOW, true, false);
		return confirm.getResult();
	}

}
