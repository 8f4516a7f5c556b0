// Stand-in for the framework's HDialog (the maker's framework is not available): a JDialog. show() of a
// modal one blocks the calling thread until the dialog is hidden or closed.
package com.hh.frame.swingui.view.container;

import java.awt.Dialog.ModalityType;
import java.awt.Image;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class HDialog implements HWindow {
	private final JDialog dialog;
	private final HWindow parent;

	public HDialog() {
		this(null, 0, 0, false);
	}

	public HDialog(HWindow parent, int width, int height, boolean modal) {
		this.parent = parent;
		dialog = new JDialog(parent == null ? null : parent.getWindow(), modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setSize(width, height);
	}

	@Override
	public Window getWindow() {
		return dialog;
	}

	public void setRootPanel(HPanel panel) {
		dialog.setContentPane(panel.getComp());
	}

	public void setWindowTitle(String title) {
		dialog.setTitle(title);
	}

	public void setSize(int width, int height) {
		dialog.setSize(width, height);
	}

	public void setIconImage(Image image) {
		dialog.setIconImage(image);
	}

	public void show() {
		dialog.setLocationRelativeTo(parent == null ? null : parent.getWindow());
		dialog.setVisible(true);
	}

	public void hide() {
		dialog.setVisible(false);
	}

	public void dispose() {
		dialog.dispose();
	}
}
