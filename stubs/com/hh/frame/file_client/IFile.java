// Stand-in for the framework's IFile (the maker's framework is not available): a remote file system
// that BaseFile entries belong to; FtpFile and SFtpFile are the two kinds.
package com.hh.frame.file_client;

public interface IFile {
}
