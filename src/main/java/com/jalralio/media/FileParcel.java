package com.jalralio.media;

/**
 * One encoded file: its number in the request, its path and its content as Base64.
 */
public class FileParcel {
    private final int id;
    private final String contentPath;
    private final String fileBase64;

    public FileParcel(int id, String contentPath, String fileBase64) {
        this.id = id;
        this.contentPath = contentPath;
        this.fileBase64 = fileBase64;
    }

    public int getId() {
        return id;
    }

    public String getContentPath() {
        return contentPath;
    }

    public String getFileBase64() {
        return fileBase64;
    }
}
