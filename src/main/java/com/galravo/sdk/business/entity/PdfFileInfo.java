/*
 * Serializable record for one PDF: the File itself, its size, MD5 and path as strings, a display
 * name and an OSS URL. Each setter returns this, so one object can be built in a single chain.
 * Size and MD5 are kept as plain text, and nothing here checks their format or unit.
 */
package com.galravo.sdk.business.entity;

import java.io.File;
import java.io.Serializable;

/**
 * @Desc pdf文件信息
 */
public class PdfFileInfo implements Serializable {
    /**
     * java.io.File is Serializable, so keeping the File here does not stop the whole record from
     * being serialized.
     */
    private File file; // pdf 文件

    private String fileSize; // 文件大小

    private String fileMd5; // 文件md5

    private String filePath; // 文件存储地址

    private String fileName; // 文件名称

    private String ossUrl; // oss 地址

    private int fileSource; // 文件来源

    public File getFile() {
        return file;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public PdfFileInfo setFile(File file) {
        this.file = file;
        return this;
    }

    public PdfFileInfo setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
        return this;
    }

    public PdfFileInfo setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public PdfFileInfo setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public PdfFileInfo setFileSize(String fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public PdfFileInfo setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
        return this;
    }
}
