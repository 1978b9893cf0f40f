package com.telnenor.api.request;

/**
 * A file added to a request as a form part, read when it was added.
 */
public class DataPart {
    private String fileName;
    private String extension;
    private byte[] content;
    private String type;
    private String path;

    public DataPart(String fileName, String extension, byte[] content, String type, String path) {
        this.fileName = fileName;
        this.extension = extension;
        this.content = content;
        this.type = type;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
