/*
 * Copies local trees with FileCopy and checks naming, refusals and the same-name dialogs. tree
 * builds folder x with one.txt, deep/two.txt and an empty folder, plus a.txt beside it, in a
 * temporary folder. The copy helper passes a null confirm, starts the task and waits for DONE.
 * Tests that pass a SameNameConfirm answer each modal dialog from the test thread as it shows,
 * while the task waits on it.
 */
package com.hh.frame.fmtask.taskImp;

import static com.hh.frame.fmtask.TestFiles.assertSameTree;
import static com.hh.frame.fmtask.TestFiles.read;
import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static com.hh.frame.fmtask.FmTask.getLang;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hh.frame.fmtask.Dialogs;
import com.hh.frame.fmtask.common.confirm.SameNameConfirm;
import com.hh.frame.swingui.view.container.HFrame;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCopyTest {
	@TempDir
	File tmp;
	File folder;
	File file;
	HFrame frame = new HFrame();

	@BeforeEach
	void tree() throws IOException {
		folder = new File(tmp, "x");
		write(new File(folder, "one.txt"), "one");
		write(new File(folder, "deep/two.txt"), "two");
		new File(folder, "empty").mkdirs();
		file = write(new File(tmp, "a.txt"), "a");
	}

	@AfterEach
	void closeFrame() {
		frame.dispose();
	}

	private FileCopy copy(List<File> srcs, File dir) throws InterruptedException {
		FileCopy copy = new FileCopy(srcs, dir, null);
		copy.startTask();
		waitDone(copy::getStatus);
		return copy;
	}

	@Test
	void copiesIntoAnotherFolder() throws Exception {
		File dest = new File(tmp, "dest");
		dest.mkdirs();
		FileCopy copy = copy(List.of(folder, file), dest);
		assertNull(copy.getErrMsg());
		assertEquals(100, copy.getProgress());
		assertSameTree(folder, new File(dest, "x"));
		assertSameTree(file, new File(dest, "a.txt"));
	}

	@Test
	void copiesIntoTheSourcesOwnFolderUnderANewName() throws Exception {
		// Copying into the sources' own folder tmp makes new names instead of overwriting: x_副本(1)
		// for the folder, and for a file the suffix goes before the extension, as in a_副本(1).txt.
		FileCopy copy = copy(List.of(folder, file), tmp);
		assertNull(copy.getErrMsg());
		assertSameTree(folder, new File(tmp, "x_副本(1)"));
		assertSameTree(file, new File(tmp, "a_副本(1).txt"));
	}

	@Test
	void sourcesFromElsewhereKeepTheirNamesAfterARenamedOne() throws Exception {
		File other = new File(tmp, "q/y");
		write(new File(other, "y.txt"), "y");
		File otherFile = write(new File(tmp, "q/b.txt"), "b");
		// Only x lives in tmp and clashes. y and b.txt come from tmp/q, find no same name in tmp
		// and keep their names.
		FileCopy copy = copy(List.of(folder, other, otherFile), tmp);
		assertNull(copy.getErrMsg());
		assertSameTree(folder, new File(tmp, "x_副本(1)"));
		assertSameTree(other, new File(tmp, "y"));
		assertSameTree(otherFile, new File(tmp, "b.txt"));
	}

	@Test
	void leavesASameNameFileAloneWithoutAConfirm() throws Exception {
		File dest = new File(tmp, "dest");
		File existing = write(new File(dest, "x/one.txt"), "old");
		// With a null confirm an existing file is kept as it is, while the rest of the tree, such
		// as deep/two.txt, is still copied.
		FileCopy copy = copy(List.of(folder), dest);
		assertNull(copy.getErrMsg());
		assertEquals("old", read(existing));
		assertEquals("two", read(new File(dest, "x/deep/two.txt")));
	}

	@Test
	void refusesAMissingSourceAndACopyIntoItself() throws Exception {
		File missing = new File(tmp, "missing.txt");
		assertEquals("File not exist:" + missing.getAbsolutePath(), copy(List.of(missing), tmp).getErrMsg());
		// deep is inside x, so copying x into it is refused with a message instead of being
		// copied.
		FileCopy copy = copy(List.of(folder), new File(folder, "deep"));
		assertTrue(copy.getErrMsg().startsWith("Cannot copy to a subdirectory"), copy.getErrMsg());
	}

	@Test
	void asksAboutSameNameFoldersAndFiles() throws Exception {
		// The destination already holds x, x/keep, one.txt and two.txt, so folder x, folder keep
		// and the two files each clash. The new top-level two.txt sits beside deep/two.txt, which
		// has no clash.
		write(new File(folder, "keep/k.txt"), "new");
		write(new File(folder, "two.txt"), "new2");
		File dest = new File(tmp, "dest");
		write(new File(dest, "x/keep/k.txt"), "old");
		write(new File(dest, "x/one.txt"), "old1");
		write(new File(dest, "x/two.txt"), "old2");
		FileCopy copy = new FileCopy(List.of(folder), dest, new SameNameConfirm(frame));
		copy.startTask();

		JDialog dialog = Dialogs.await(getLang("dirReplaceConfirm"));
		assertTrue(Dialogs.texts(dialog).contains(String.format(getLang("destDirContains"), "x")));
		// Merge enters x. The next dialog is for keep, and skip leaves its old k.txt untouched.
		Dialogs.click(dialog, getLang("merge"));
		dialog = Dialogs.await(getLang("dirReplaceConfirm"));
		assertTrue(Dialogs.texts(dialog).contains(String.format(getLang("destDirContains"), "keep")));
		Dialogs.click(dialog, getLang("skip"));
		// The two same-name files are asked about after the rest is copied, in no fixed order.
		for (int i = 0; i < 2; i++) {
			dialog = Dialogs.await(getLang("fileReplaceConfirm"));
			String texts = Dialogs.texts(dialog);
			assertTrue(texts.contains(getLang("samefileOp")), texts);
			// deep/two.txt already exists when each file dialog shows, which proves the file
			// questions wait until the rest is copied.
			assertTrue(new File(dest, "x/deep/two.txt").exists());
			boolean one = texts.contains(String.format(getLang("destFileContains"), "one.txt"));
			// one.txt is replaced and two.txt skipped, so afterwards one.txt has the new content
			// and two.txt keeps old2.
			Dialogs.click(dialog, one ? getLang("replace") : getLang("skip"));
		}
		waitDone(copy::getStatus);
		assertNull(copy.getErrMsg());
		assertEquals("one", read(new File(dest, "x/one.txt")));
		assertEquals("old2", read(new File(dest, "x/two.txt")));
		assertEquals("old", read(new File(dest, "x/keep/k.txt")));
		assertTrue(new File(dest, "x/empty").isDirectory());
	}

	@Test
	void cancelInTheFolderDialogEndsTheTask() throws Exception {
		File dest = new File(tmp, "dest");
		new File(dest, "x").mkdirs();
		write(new File(dest, "a.txt"), "old");
		File loose = write(new File(tmp, "b.txt"), "b");
		FileCopy copy = new FileCopy(List.of(folder, file, loose), dest, new SameNameConfirm(frame));
		copy.startTask();
		// The sources are x, a.txt and b.txt, and dest already has x and a.txt. Cancel in the
		// first folder dialog must end the whole task: no further dialog, nothing copied into x,
		// a.txt kept, and b.txt, which has no clash, not copied either.
		Dialogs.click(Dialogs.await(getLang("dirReplaceConfirm")), getLang("cancel"));
		waitDone(copy::getStatus);
		Dialogs.assertNoneShows();
		assertFalse(new File(dest, "x/one.txt").exists());
		assertFalse(new File(dest, "x/deep").exists());
		assertEquals("old", read(new File(dest, "a.txt")));
		assertFalse(new File(dest, "b.txt").exists());
	}
}
