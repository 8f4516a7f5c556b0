// Stand-in for the framework's TarTool (the maker's framework is not available): writes a tar
// archive through commons-compress, gzipped when the name ends with .tar.gz.
package com.hh.frame.common.util.compress;

import com.hh.frame.common.util.compress.base.AbsCompressTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

public class TarTool extends AbsCompressTool {
	private final File dest;
	private final File[] sources;

	public TarTool(File dest, File... sources) {
		this.dest = dest;
		this.sources = sources;
	}

	@Override
	protected void work() throws Exception {
		OutputStream os = new BufferedOutputStream(new FileOutputStream(dest));
		if (dest.getName().toLowerCase().endsWith(".tar.gz")) {
			os = new GzipCompressorOutputStream(os);
		}
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(os, "UTF-8")) {
			out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
			pack(out, sources);
		}
	}
}
