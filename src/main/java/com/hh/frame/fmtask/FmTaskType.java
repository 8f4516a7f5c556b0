package com.hh.frame.fmtask;

/**
 * The kind of work an FmTask does. It is set in the constructor and read through getTaskType().
 */
public enum FmTaskType {
    /** Tar 压缩文件 */
    TAR_COMPRESS,
    /** Zip 压缩文件 */
    ZIP_COMPRESS,
    /** 压缩文件 */
    COMPRESS,
    /** 解压文件 */
    UNCOMPRESS,
    /** 对比目录 */
    DIRCOMPARE,
    /** 复制文件 */
    FILECOPY,
    /** 删除文件 */
    FILEDELETE,
    /** 移动文件 */
    FILEMOVE,
    /** SFTP 文件上传 */
    SFTPFILEUPLOAD,
    /** SFTP 文件下载 */
    SFTPFILEDOWNLOAD,    
    /** FTP 文件上传 */
    FTPFILEUPLOAD,
    /** FTP 文件下载 */
    FTPFILEDOWNLOAD,
	SFTPFILEDELETE,
	FTPFILEDELETE
}
