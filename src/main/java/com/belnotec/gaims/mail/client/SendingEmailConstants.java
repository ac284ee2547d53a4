/*
 * Form field names and a date pattern for mail requests, which the client uses as keys and formats
 * when it builds its posted maps.
 */
package com.belnotec.gaims.mail.client;

public class SendingEmailConstants {
    public static final String MAIL_ID = "MAIL_ID";
    
    public static final String MAIL_SUBJECT = "MAIL_SUBJECT";

    public static final String MAIL_CONTENT = "MAIL_CONTENT";

    public static final String MAIL_RECIPIENTS = "MAIL_RECIPIENTS";

    public static final String MAIL_BACKUP = "MAIL_BACKUP";
    
    public static final String MAIL_PREVIEW = "MAIL_PREVIEW";
    
    public static final String MAIL_SCHEDULE = "MAIL_SCHEDULE";

    public static final String MAIL_SENDER = "MAIL_SENDER";

    public static final String MAIL_FROM_USER = "MAIL_FROM_USER";

    public static final String MAIL_DISPLAY_USERNAME = "MAIL_DISPLAY_USERNAME";

    public static final String SUCCESS_URL = "SUCCESS_URL";

    public static final String FAILURE_URL = "FAILURE_URL";

    public static final String PROCESSING_SUFFIX = ".processing";

    /**
     * Pattern for the MAIL_SCHEDULE value: 14 digits from four-digit year down to seconds, with no
     * separators.
     */
    public static final String SCHEDULE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Key under which resendMail posts the backup file name.
     */
    public static final String RESEND_BACKUP = "MAIL_RESEND_BACKUP";

}
