/*
 * Before each case it builds a local tree in a temporary folder: x holding one.txt, a nested
 * folder whose name has a space and an empty folder, plus a separate a.txt. Each case starts the
 * task from upload, answers any same-name dialogs through Dialogs, waits through waitDone and
 * compares the local tree with what landed under remote. Subclasses must set remote in their own
 * BeforeEach before any case runs.
 */
package com.hh.frame.fmtask.taskImp;

import static com.hh.frame.fmtask.FmTask.getLang;
import static com.hh.frame.fmtask.TestFiles.assertSameTree;
import static com.hh.frame.fmtask.TestFiles.read;
import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.fmtask.Dialogs;
import com.hh.frame.fmtask.FmTask;
import com.hh.frame.fmtask.common.confirm.SameNameConfirm;
import com.hh.frame.swingui.view.container.HFrame;

import java.io.File;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cases both uploads pass; FileUploadFtpTest and FileUploadSftpTest give the server and the task. */
abstract class UploadTestCases {
	@TempDir
	File tmp;
	/**
	 * folder and file are rebuilt by tree() before every case and are the two sources that most
	 * cases upload.
	 */
	File folder;
	File file;
	/** The server's folder on disk that the upload goes into. */
	File remote;
	/**
	 * Owner of the SameNameConfirm dialogs; disposed after each case so that no windows are left
	 * between cases.
	 */
	HFrame frame = new HFrame();

	/** A new upload of srcs into remote. */
	abstract FmTask upload(List<File> srcs, SameNameConfirm confirm) throws Exception;

	@BeforeEach
	void tree() throws Exception {
		folder = new File(tmp, "x");
		write(new File(folder, "one.txt"), "one");
		// The space in "my dir" checks that paths with spaces reach the server intact.
		write(new File(folder, "my dir/two.txt"), "two");
		new File(folder, "empty").mkdirs();
		file = write(new File(tmp, "a.txt"), "a");
	}

	@AfterEach
	void closeFrame() {
		frame.dispose();
	}

	@Test
	void uploadsAFolderTreeAndAFile() throws Exception {
		FmTask upload = upload(List.of(folder, file), null);
		upload.startTask();
		waitDone(upload::getStatus);
		assertNull(upload.getErrMsg());
		assertEquals(100, upload.getProgress());
		assertSameTree(folder, new File(remote, "x"));
		assertSameTree(file, new File(remote, "a.txt"));
	}

	@Test
	void asksAboutSameNameFilesAndSkipsASkippedFolder() throws Exception {
		// keep exists both locally and remotely, so once x is merged it is a clashing folder that
		// gets its own question.
		write(new File(folder, "keep/k.txt"), "new");
		write(new File(folder, "keep/k2.txt"), "new2");
		write(new File(remote, "x/keep/k.txt"), "old");
		write(new File(remote, "x/one.txt"), "old1");
		write(new File(remote, "a.txt"), "olda");
		FmTask upload = upload(List.of(folder, file), new SameNameConfirm(frame));
		upload.startTask();
		// The first folder question is about x itself; choosing merge goes into x, where the clash
		// with keep raises the second question.
		Dialogs.click(Dialogs.await(getLang("dirReplaceConfirm")), getLang("merge"));
		JDialog dialog = Dialogs.await(getLang("dirReplaceConfirm"));
		// The second dialog must name keep, which shows it is about the nested folder and not
		// about x again.
		assertTrue(Dialogs.texts(dialog).contains(String.format(getLang("destDirContains"), "keep")));
		// Skipping keep leaves k.txt with its old text, and k2.txt is never sent, as the asserts
		// below check.
		Dialogs.click(dialog, getLang("skip"));
		// one.txt and a.txt are asked about after the rest is sent.
		Dialogs.replaceOnly("one.txt", 2);
		waitDone(upload::getStatus);
		assertNull(upload.getErrMsg());
		assertEquals("one", read(new File(remote, "x/one.txt")));
		assertEquals("olda", read(new File(remote, "a.txt")));
		assertEquals("old", read(new File(remote, "x/keep/k.txt")));
		assertFalse(new File(remote, "x/keep/k2.txt").exists());
		// my dir had no clash, so it must arrive whole even though its parent was merged.
		assertSameTree(new File(folder, "my dir"), new File(remote, "x/my dir"));
	}

	@Test
	void cancelInTheFolderDialogEndsTheTask() throws Exception {
		// The remote x raises the folder question first; y has no clash, so its absence after the
		// cancel shows that the sources after x were not uploaded.
		new File(remote, "x").mkdirs();
		write(new File(remote, "a.txt"), "olda");
		File second = write(new File(tmp, "y/y.txt"), "y").getParentFile();
		FmTask upload = upload(List.of(folder, second, file), new SameNameConfirm(frame));
		upload.startTask();
		Dialogs.click(Dialogs.await(getLang("dirReplaceConfirm")), getLang("cancel"));
		waitDone(upload::getStatus);
		Dialogs.assertNoneShows();
		assertFalse(new File(remote, "y").exists());
	}

	@Test
	void reportsAMissingSource() throws Exception {
		File missing = new File(tmp, "missing");
		FmTask upload = upload(List.of(missing), null);
		upload.startTask();
		waitDone(upload::getStatus);
		// Both upload kinds must report a missing source with this prefix directly followed by the
		// absolute path.
		assertEquals("File not exist:" + missing.getAbsolutePath(), upload.getErrMsg());
	}
}
