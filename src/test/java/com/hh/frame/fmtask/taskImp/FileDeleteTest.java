/*
 * Checks FileDelete on local files in a JUnit temporary folder in three cases: a full delete of a
 * folder tree and a file, a cancel while the task is running, and a source that does not exist.
 * Each case starts the task and then waits, on waitDone or on progress, before it asserts.
 */
package com.hh.frame.fmtask.taskImp;

import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDeleteTest {
	@TempDir
	File tmp;

	@Test
	void deletesFilesAndFolderTrees() throws Exception {
		File folder = new File(tmp, "x");
		write(new File(folder, "one.txt"), "one");
		write(new File(folder, "deep/two.txt"), "two");
		new File(folder, "empty").mkdirs();
		File file = write(new File(tmp, "a.txt"), "a");
		FileDelete delete = new FileDelete(List.of(folder, file));
		delete.startTask();
		waitDone(delete::getStatus);
		assertNull(delete.getErrMsg());
		assertEquals(100, delete.getProgress());
		assertFalse(folder.exists());
		assertFalse(file.exists());
	}

	@Test
	void aCancelDuringTheWalkKeepsTheRest() throws Exception {
		File folder = new File(tmp, "x");
		// 5000 files make the walk long enough that the cancel below lands while it is still
		// going.
		for (int i = 0; i < 5000; i++) {
			write(new File(folder, i + ".txt"), "x");
		}
		File file = write(new File(tmp, "a.txt"), "a");
		FileDelete delete = new FileDelete(List.of(folder, file));
		delete.startTask();
		// Busy-waits until any progress is reported, so the cancel comes after the work has begun
		// and not before it.
		while (delete.getProgress() == 0) {
			Thread.onSpinWait();
		}
		delete.cancelTask();
		// Gives the task a second to stop; the asserts then expect both the folder being walked
		// and the file queued after it to survive the cancel.
		Thread.sleep(1000);
		assertTrue(folder.exists());
		assertTrue(file.exists());
	}

	@Test
	void aMissingSourceIsAnError() throws Exception {
		File missing = new File(tmp, "missing.txt");
		FileDelete delete = new FileDelete(List.of(missing));
		delete.startTask();
		waitDone(delete::getStatus);
		// The expected text joins the fixed prefix and the absolute path with no space between
		// them.
		assertEquals("File not exist:" + missing.getAbsolutePath(), delete.getErrMsg());
	}
}
