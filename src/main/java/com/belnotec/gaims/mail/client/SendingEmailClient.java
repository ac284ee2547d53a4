/*
 * Builds a mail request as string form fields and posts it, with any attachments, to a mail
 * service URL. The instance send methods use the URL, backup flag and sender fixed in the
 * constructor. The static sendMail overloads fill a SendingEmailParam, and sendEmail turns its
 * typed fields into map entries, checks the recipients and does the multipart post. previewMail
 * reuses that path with placeholder values, while resendMail posts only a backup file name and
 * optional recipients.
 */
package com.belnotec.gaims.mail.client;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.lang.StringUtils;

public class SendingEmailClient {

    /**
     * Target URL used by both instance send methods for every post.
     */
    private String url;

    private boolean backup;

    private String fromUser;

    private String displayUserName;

    public SendingEmailClient(String url, boolean backup, String fromUser,
            String displayUserName) {
        this.url = url;
        this.backup = backup;
        this.fromUser = fromUser;
        this.displayUserName = displayUserName;
    }

    public String send(String mailId, String subjectTemplate, String contentTemplate,
            String recipients,
            Map<String, String> args, Attachment... attachments)
            throws HttpException, IOException {
        // A LinkedHashMap keeps attachments in argument order, each keyed by its index, so the
        // first is "_ATTACHEMTN_0" and the second "_ATTACHEMTN_1". A null varargs array yields an
        // empty map.
        Map<String, Attachment> attachmentArgs = new LinkedHashMap<String, Attachment>();
        if (attachments != null) {
            for (int i = 0; i < attachments.length; i++) {
                attachmentArgs.put("_ATTACHEMTN_" + i,
                        attachments[i]);
            }
        }
        return sendMail(url, mailId, subjectTemplate, contentTemplate,
                args, attachmentArgs, backup,
                fromUser, displayUserName, recipients, null);
    }

    /**
     * Same attachment keying as the template overload, but subject and content are passed as
     * literal text.
     */
    public String send(String mailId, String subject, String content,
            String recipients,
            Attachment... attachments)
            throws HttpException, IOException {
        Map<String, Attachment> attachmentArgs = new LinkedHashMap<String, Attachment>();
        if (attachments != null) {
            for (int i = 0; i < attachments.length; i++) {
                attachmentArgs.put("_ATTACHEMTN_" + i,
                        attachments[i]);
            }
        }
        return sendMail(url, mailId, subject, content,
                attachmentArgs, backup,
                fromUser, displayUserName, recipients, null);
    }

    public static String sendEmail(String url, SendingEmailParam param,
            Map<String, Attachment> attachments)
            throws HttpException, IOException {
        return sendEmail(url, param, attachments, null);
    }

    public static String sendEmail(String url, SendingEmailParam param,
            Map<String, Attachment> attachments, Date schedule)
            throws HttpException, IOException {
        String id = param.getMailId();
        String subject = param.getMailSubject();
        String content = param.getMailContent();
        String recipients = param.getMailRecipients();
        boolean backup = param.getMailBackup();
        boolean preview = param.getMailPreview();
        String fromUser = param.getFromUser();
        String displayUserName = param.getDisplayUserName();

        // A blank id, subject or content is left out of the form rather than sent empty.
        if (StringUtils.isNotBlank(id)) {
            param.put(SendingEmailConstants.MAIL_ID, id);
        }

        if (StringUtils.isNotBlank(subject)) {
            param.put(SendingEmailConstants.MAIL_SUBJECT, subject);
        }

        if (StringUtils.isNotBlank(content)) {
            param.put(SendingEmailConstants.MAIL_CONTENT, content);
        }

        // previews carry placeholder recipients, so they are not validated
        if (preview || EmailUtils.validateEmail(recipients)) {
            param.put(SendingEmailConstants.MAIL_RECIPIENTS, recipients);
        } else {
            // An unchecked exception, so it is not among the declared HttpException or
            // IOException. A null or blank recipient string ends here unless previewing.
            throw new RuntimeException("Invalid email format "
                    + recipients);
        }

        // The backup and preview fields are only sent when true, so their absence stands for
        // false.
        if (backup) {
            param.put(SendingEmailConstants.MAIL_BACKUP, "true");
        }

        if (preview) {
            param.put(SendingEmailConstants.MAIL_PREVIEW, "true");
        }

        if (schedule != null) {
            // SCHEDULE_FORMAT gives 14 digits from year to seconds, rendered in the JVM's default
            // time zone because none is set on the formatter.
            SimpleDateFormat format = new SimpleDateFormat(
                    SendingEmailConstants.SCHEDULE_FORMAT);
            String scheduleStr = format.format(schedule);
            param.put(SendingEmailConstants.MAIL_SCHEDULE, scheduleStr);
        }

        if (StringUtils.isNotBlank(fromUser)) {
            param.put(SendingEmailConstants.MAIL_FROM_USER, fromUser);
        }

        if (StringUtils.isNotBlank(displayUserName)) {
            param.put(
                    SendingEmailConstants.MAIL_DISPLAY_USERNAME, displayUserName);
        }

        // The param map itself is the form: the caller's args plus the constant-keyed fields added
        // above.
        return HttpClientUtils.httpPostMultipart(url, param, null, attachments,
                "UTF8");
    }

    public static String sendMail(String url, String mailId,
            String subject, String content, Map<String, Attachment> attachments,
            boolean backup, String fromUser, String displayUserName, String recipients,
            Date schedule)
            throws HttpException, IOException {
        // The literal subject and content go into args under the keys "subject" and "content", and
        // those key names are passed as the templates. So MAIL_SUBJECT is sent as "subject", and
        // the text itself travels in the "subject" field.
        Map<String, String> args = new HashMap<String, String>();
        args.put("subject", subject);
        args.put("content", content);
        return sendMail(url, mailId, "subject", "content", args,
                attachments,
                backup, fromUser, displayUserName, recipients, schedule);
    }

    public static String sendMail(String url, String mailId,
            String subjectTemplate, String contentTemplate, Map<String, String> args,
            Map<String, Attachment> attachments,
            boolean backup, String fromUser,
            String displayUserName, String recipients, Date schedule)
            throws HttpException, IOException {
        SendingEmailParam param = new SendingEmailParam();
        param.setMailId(mailId);
        param.setFromUser(fromUser);
        param.setDisplayUserName(displayUserName);
        param.setMailRecipients(recipients);
        param.setMailSubject(subjectTemplate);
        param.setMailContent(contentTemplate);
        param.setMailBackup(backup);
        param.setFromUser(fromUser);
        param.setDisplayUserName(displayUserName);
        // The args are copied before sendEmail adds its constant-keyed fields, so an args entry
        // sharing one of those keys is overwritten whenever sendEmail sets it. A null args map
        // fails here with a NullPointerException.
        param.putAll(args);
        return sendEmail(url, param, attachments, schedule);
    }

    public static String previewMail(String url, String subjectTemplate,
            String contentTemplate, Map<String, String> args)
            throws HttpException, IOException {
        SendingEmailParam param = new SendingEmailParam();
        // Fixed placeholder values fill the id, sender and recipients. Setting preview to true
        // makes sendEmail skip recipient validation, and no attachments or schedule are sent.
        param.setMailId("mailId");
        param.setFromUser("fromUser");
        param.setDisplayUserName("displayUserName");
        param.setMailRecipients("recipients");
        param.setMailSubject(subjectTemplate);
        param.setMailContent(contentTemplate);
        param.setMailBackup(false);
        param.setMailPreview(true);
        param.setFromUser("fromUser");
        param.setDisplayUserName("displayUserName");
        param.putAll(args);
        return sendEmail(url, param, null, null);
    }

    public static String resendMail(String url, String fileName)
            throws HttpException, IOException {

        return resendMail(url, fileName, null);
    }

    public static String resendMail(String url, String fileName, String recipients)
            throws HttpException, IOException {
        Map<String, String> args = new HashMap<String, String>();
        // Apart from the optional recipients, the backup file name is the only field posted, with
        // no subject, content or attachments.
        args.put(SendingEmailConstants.RESEND_BACKUP, fileName);
        // without recipients the backup is resent unchanged
        if (recipients == null) {
            return HttpClientUtils.httpPostString(url, args, null, "UTF8");
        }
        // A non-null but blank recipient string fails validation and throws, rather than falling
        // back to the unchanged resend.
        if (EmailUtils.validateEmail(recipients)) {
            args.put(SendingEmailConstants.MAIL_RECIPIENTS, recipients);
            return HttpClientUtils.httpPostString(url, args, null, "UTF8");
        } else {
            throw new RuntimeException("Invalid email format "
                    + recipients);
        }
    }
}
