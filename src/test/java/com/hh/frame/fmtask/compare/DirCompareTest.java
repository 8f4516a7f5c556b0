/*
 * Builds two small trees a and b and runs the folder compare with different filters and recursion
 * settings. compare sets both options before startTask, waits for DONE, requires no error and
 * progress 100, then returns the result. names turns each result list into paths relative to its
 * root, so sets can be compared regardless of order.
 */
package com.hh.frame.fmtask.compare;

import static com.hh.frame.fmtask.TestFiles.waitDone;
import static com.hh.frame.fmtask.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirCompareTest {
	@TempDir
	File tmp;
	File a;
	File b;

	@BeforeEach
	void trees() throws IOException {
		a = new File(tmp, "a");
		b = new File(tmp, "b");
		// Both roots get same.txt and sub/deep.txt with equal bytes. diff.txt differs in content,
		// and onlyA.txt, sub/onlyA.log and onlyB.txt exist on one side only.
		for (File root : List.of(a, b)) {
			write(new File(root, "same.txt"), "same");
			write(new File(root, "sub/deep.txt"), "deep");
		}
		write(new File(a, "diff.txt"), "left");
		write(new File(b, "diff.txt"), "right");
		write(new File(a, "onlyA.txt"), "a");
		write(new File(a, "sub/onlyA.log"), "a");
		write(new File(b, "onlyB.txt"), "b");
	}

	private DirDiffResult compare(String filter, boolean recursion) throws InterruptedException {
		DirCompare compare = new DirCompare(a.getAbsolutePath(), b.getAbsolutePath());
		compare.setFilter(filter);
		compare.setRecursion(recursion);
		compare.startTask();
		waitDone(compare::getStatus);
		assertNull(compare.getErrMsg());
		assertEquals(100, compare.getProgress());
		return compare.getResult();
	}

	private static Set<String> names(File root, List<File> files) {
		return files.stream().map(f -> root.toPath().relativize(f.toPath()).toString()).collect(Collectors.toSet());
	}

	@Test
	void sortsEntriesIntoOnlyASameAndDifferent() throws Exception {
		DirDiffResult r = compare(null, true);
		assertEquals(Set.of("onlyA.txt", "sub/onlyA.log"), names(a, r.aOnly));
		assertEquals(Set.of("onlyB.txt"), names(b, r.bOnly));
		assertEquals(Set.of("same.txt", "sub/deep.txt"), names(a, r.aSame));
		assertEquals(Set.of("same.txt", "sub/deep.txt"), names(b, r.bSame));
		assertEquals(Set.of("diff.txt"), names(a, r.aDiff));
		assertEquals(Set.of("diff.txt"), names(b, r.bDiff));
	}

	@Test
	void aFilterKeepsOnlyMatchingNames() throws Exception {
		// The *.txt filter drops sub/onlyA.log from aOnly, while sub/deep.txt, a .txt name inside
		// a subfolder, still matches.
		DirDiffResult r = compare("*.txt", true);
		assertEquals(Set.of("onlyA.txt"), names(a, r.aOnly));
		assertEquals(Set.of("same.txt", "sub/deep.txt"), names(a, r.aSame));
	}

	@Test
	void withoutRecursionSubfoldersAreNotEntered() throws Exception {
		// Without recursion sub is not entered, so sub/deep.txt and sub/onlyA.log appear in no
		// list.
		DirDiffResult r = compare(null, false);
		assertEquals(Set.of("onlyA.txt"), names(a, r.aOnly));
		assertEquals(Set.of("same.txt"), names(a, r.aSame));
		assertEquals(Set.of("diff.txt"), names(a, r.aDiff));
	}

	@Test
	void aSubfolderPathThatRepeatsTheRootKeepsItsRelativeName() throws Exception {
		// The child path is a, then a's full absolute path again, then n.txt. The n.txt filter
		// leaves that file as the only entry in aOnly, listed by its full path.
		File nested = write(new File(a, a.getAbsolutePath() + "/n.txt"), "n");
		assertEquals(List.of(nested), compare("n.txt", true).aOnly);
	}

	@Test
	void aMissingFolderIsAnError() throws Exception {
		DirCompare compare = new DirCompare(a.getAbsolutePath(), new File(tmp, "none").getAbsolutePath());
		compare.startTask();
		waitDone(compare::getStatus);
		assertEquals(new File(tmp, "none").getAbsolutePath(), compare.getErrMsg());
	}
}
