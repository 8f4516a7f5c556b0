// Stand-in for the framework's ZipTool (the maker's framework is not available): writes a zip archive
// through commons-compress.
package com.hh.frame.common.util.compress;

import com.hh.frame.common.util.compress.base.AbsCompressTool;

import java.io.File;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZipTool extends AbsCompressTool {
	private final File dest;
	private final File[] sources;

	public ZipTool(File dest, File... sources) {
		this.dest = dest;
		this.sources = sources;
	}

	@Override
	protected void work() throws Exception {
		try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(dest)) {
			pack(out, sources);
		}
	}
}
