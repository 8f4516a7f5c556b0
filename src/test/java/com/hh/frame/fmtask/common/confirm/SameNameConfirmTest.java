/*
 * Checks how the same-name confirm remembers answers and when it shows its dialog. Each question
 * runs on the single worker thread so the test thread can find and click the modal dialog. answer
 * then waits for the result; a call that shows a dialog the test does not expect stalls until the
 * ten-second get times out. The show and hide hooks record into a list that the first test
 * compares at the end.
 */
package com.hh.frame.fmtask.common.confirm;

import static com.hh.frame.fmtask.FmTask.getLang;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.fmtask.Dialogs;
import com.hh.frame.fmtask.common.confirm.ConfirmResult.Options;
import com.hh.frame.swingui.view.container.HFrame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SameNameConfirmTest {
	final HFrame frame = new HFrame();
	final ExecutorService worker = Executors.newSingleThreadExecutor();
	final List<String> events = new CopyOnWriteArrayList<>();
	/**
	 * The hooks only log. The list is written from whichever thread calls the hooks and read by
	 * the test thread, hence the copy-on-write list.
	 */
	final SameNameConfirm confirm = new SameNameConfirm(frame) {
		@Override
		protected void onDialogShow() {
			events.add("show");
		}

		@Override
		protected void onDialogHide() {
			events.add("hide");
		}
	};

	@AfterEach
	void close() {
		worker.shutdownNow();
		frame.dispose();
	}

	private ConfirmResult file(String path, String title, String... clicks) throws Exception {
		Future<ConfirmResult> answer = worker.submit(() -> {
			confirm.resolveFile(path);
			return confirm.getLastFileResult();
		});
		return answer(answer, title, clicks);
	}

	private ConfirmResult dir(String path, String title, String... clicks) throws Exception {
		Future<ConfirmResult> answer = worker.submit(() -> {
			confirm.resolveDir(path);
			return confirm.getLastDirResult();
		});
		return answer(answer, title, clicks);
	}

	/** Presses the buttons in the dialog with this title, or expects no dialog when title is null. */
	private ConfirmResult answer(Future<ConfirmResult> answer, String title, String... clicks) throws Exception {
		if (title != null) {
			JDialog dialog = Dialogs.await(title);
			for (String click : clicks) {
				Dialogs.click(dialog, click);
			}
		}
		return answer.get(10, TimeUnit.SECONDS);
	}

	@Test
	void remembersAnAnswerForAllOfOneKindOnly() throws Exception {
		String fileTitle = getLang("fileReplaceConfirm");
		String dirTitle = getLang("dirReplaceConfirm");
		ConfirmResult r = file("/a/1.txt", fileTitle, getLang("replace"));
		assertEquals(Options.REPLACE, r.getOption());
		assertFalse(r.isAllTheSame());
		// Without the tick the next file is asked about again.
		r = file("/a/2.txt", fileTitle, getLang("samefileOp"), getLang("skip"));
		assertEquals(Options.SKIP, r.getOption());
		assertTrue(r.isAllTheSame());
		// The tick given with the second answer makes the third file return SKIP with no dialog,
		// so the title is null here.
		assertEquals(Options.SKIP, file("/a/3.txt", null).getOption());
		// A file answer does not answer folders.
		r = dir("/a/d1", dirTitle, getLang("sameDirOp"), getLang("merge"));
		assertEquals(Options.OVERRIDE, r.getOption());
		assertEquals(Options.OVERRIDE, dir("/a/d2", null).getOption());
		// Three dialogs were shown, for 1.txt, 2.txt and d1, each giving one show and one hide;
		// the remembered answers for 3.txt and d2 added none.
		assertEquals(List.of("show", "hide", "show", "hide", "show", "hide"), events);
	}

	@Test
	void closingTheDialogLeavesNoOptionAndAsksAgain() throws Exception {
		Future<ConfirmResult> answer = worker.submit(() -> {
			confirm.resolveDir("/a/d1");
			return confirm.getLastDirResult();
		});
		JDialog dialog = Dialogs.await(getLang("dirReplaceConfirm"));
		SwingUtilities.invokeAndWait(dialog::dispose);
		// Disposing the dialog without a button leaves the result with a null option. The next
		// line proves this is not remembered: the same folder shows the dialog again, and cancel
		// then yields CANCEL.
		assertNull(answer.get(10, TimeUnit.SECONDS).getOption());
		assertEquals(Options.CANCEL, dir("/a/d1", getLang("dirReplaceConfirm"), getLang("cancel")).getOption());
	}
}
