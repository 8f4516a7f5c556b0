package com.hh.frame.fmtask;

import static com.hh.frame.fmtask.FmTask.getLang;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the real dialogs the way a user does: finds the showing one and presses its buttons. */
public final class Dialogs {
	/** The showing dialog with this title, waiting up to 10 seconds for it. */
	public static JDialog await(String title) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			Thread.sleep(20);
		}
		return fail("no dialog " + title);
	}

	/** Fails if any dialog shows within the next second. */
	public static void assertNoneShows() throws InterruptedException {
		long end = System.currentTimeMillis() + 1_000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				assertFalse(w instanceof JDialog && w.isShowing(), () -> "dialog " + ((JDialog) w).getTitle());
			}
			Thread.sleep(20);
		}
	}

	/** Every text the dialog shows, one per line. */
	public static String texts(Container c) {
		List<String> out = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) {
				out.add(((JLabel) child).getText());
			} else if (child instanceof JTextComponent) {
				out.add(((JTextComponent) child).getText());
			} else if (child instanceof AbstractButton) {
				out.add(((AbstractButton) child).getText());
			}
			if (child instanceof Container) {
				out.add(texts((Container) child));
			}
		}
		return String.join("\n", out);
	}

	/** Answers the next n same-name file dialogs, shown in no fixed order: replace for name, skip for the rest. */
	public static void replaceOnly(String name, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			JDialog dialog = await(getLang("fileReplaceConfirm"));
			boolean replace = texts(dialog).contains(String.format(getLang("destFileContains"), name));
			click(dialog, getLang(replace ? "replace" : "skip"));
		}
	}

	/** Clicks the button (or check box) with this text on the event thread. */
	public static void click(Container c, String text) throws Exception {
		AbstractButton button = find(c, text);
		assertTrue(button != null && button.isShowing(), "no button " + text);
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private static AbstractButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton found = find((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
