/*
 * Carries one mail request. As a HashMap it holds the string fields that are actually posted,
 * while its typed bean fields hold the id, subject, content, recipients, flags and sender.
 * sendEmail reads those fields and copies them into the map under the SendingEmailConstants keys.
 * Setting a bean field alone puts nothing into the map, and the map's inherited equals and
 * hashCode ignore the bean fields.
 */
package com.belnotec.gaims.mail.client;

import java.util.HashMap;

public class SendingEmailParam extends HashMap<String, String> {

    private static final long serialVersionUID = -2699681072801323632L;

    private String mailId;

    private String mailSubject;

    private String mailContent;

    private String mailRecipients;

    /**
     * Both flags default to false and are written to the map only as "true" once set.
     */
    private boolean mailBackup = false;

    private boolean mailPreview = false;
    
    private String fromUser;

    private String displayUserName;

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public String getMailContent() {
        return mailContent;
    }

    public void setMailContent(String mailContent) {
        this.mailContent = mailContent;
    }

    public String getMailRecipients() {
        return mailRecipients;
    }

    public void setMailRecipients(String mailRecipients) {
        this.mailRecipients = mailRecipients;
    }

    /**
     * The boolean getters use the get prefix rather than is, and the client calls them by these
     * names.
     */
    public boolean getMailBackup() {
        return mailBackup;
    }

    public void setMailBackup(boolean mailBackup) {
        this.mailBackup = mailBackup;
    }

    public boolean getMailPreview() {
        return mailPreview;
    }

    public void setMailPreview(boolean mailPreview) {
        this.mailPreview = mailPreview;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getDisplayUserName() {
        return displayUserName;
    }

    public void setDisplayUserName(String displayUserName) {
        this.displayUserName = displayUserName;
    }
}
