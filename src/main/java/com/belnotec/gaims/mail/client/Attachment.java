package com.belnotec.gaims.mail.client;

/**
 * A file sent with a mail: its file name and its bytes.
 */
public class Attachment {

    private String fileName;

    /**
     * The array is stored as passed, not copied, so later changes to it show in the attachment.
     */
    private byte[] content;

    public Attachment(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }
}
