/*
 * Shows one file-replace confirm per parameter row and checks the reply it records. Each case runs
 * the modal show on a pool thread and waits for the dialog by its title. It then checks that both
 * paths appear in the dialog's texts, presses one button or closes the window, and reads getReply
 * only after show has returned.
 */
package com.hh.frame.fmtask.common.confirm;

import static com.hh.frame.fmtask.FmTask.getLang;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.common.util.compress.UnCompressTool.ClientReply;
import com.hh.frame.fmtask.Dialogs;
import com.hh.frame.swingui.view.container.HFrame;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class FileReplaceConfirmTest {
	final HFrame frame = new HFrame();

	@AfterEach
	void close() {
		frame.dispose();
	}

	/**
	 * Each row names a language key for the button and the ClientReply constant it must give. The
	 * empty first value arrives as null, which stands for closing the window, and closing must
	 * give skip.
	 */
	@ParameterizedTest
	@CsvSource({ "yes,replace", "allYes,all_replace", "autoRename,autoRename", "no,skip", "allNo,all_skip", "cancel,stop", ",skip" })
	void eachButtonGivesItsReplyAndClosingSkips(String button, ClientReply expected) throws Exception {
		File existing = new File("/data/old/report.txt");
		FileReplaceConfirm confirm = new FileReplaceConfirm(frame, existing, "/archive/new/report.txt");
		CompletableFuture<Void> shown = CompletableFuture.runAsync(confirm::show);
		JDialog dialog = Dialogs.await(getLang("fileReplaceConfirm"));
		assertTrue(dialog.isModal());
		String texts = Dialogs.texts(dialog);
		assertTrue(texts.contains(existing.getAbsolutePath()) && texts.contains("/archive/new/report.txt"), texts);
		if (button == null) {
			SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		} else {
			Dialogs.click(dialog, getLang(button));
		}
		shown.get(10, TimeUnit.SECONDS);
		assertEquals(expected, confirm.getReply());
	}
}
