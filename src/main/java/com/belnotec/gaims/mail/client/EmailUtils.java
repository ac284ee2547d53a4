/*
 * Checks and splits recipient strings whose addresses are separated by semicolons or commas,
 * trimming each piece and testing it with the Commons Validator email rule. validateEmail is
 * all-or-nothing, while extractEmail keeps the valid pieces and logs the rest.
 */
package com.belnotec.gaims.mail.client;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.EmailValidator;
import org.apache.log4j.Logger;

public class EmailUtils {

    private static Logger logger = Logger.getLogger(EmailUtils.class);

    /**
     * Validate email addresses separated by ; or ,
     */
    public static boolean validateEmail(String recipients) {
        if (StringUtils.isNotBlank(recipients)) {

            String[] recipientList = recipients.split("[\\;\\,]", -1);

            EmailValidator validator = EmailValidator.getInstance();
            for (String recipient : recipientList) {
                recipient = recipient.trim();
                if (!validator.isValid(recipient)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Extract valid email addresses separated by ; or , to string array
     */
    public static String[] extractEmail(String recipients) {
        List<String> result = new ArrayList<String>();

        if (StringUtils.isNotBlank(recipients)) {

            String[] recipientList = recipients.split("[\\;\\,]");

            EmailValidator validator = EmailValidator.getInstance();
            for (String recipient : recipientList) {
                recipient = recipient.trim();
                if (validator.isValid(recipient)) {
                    result.add(recipient);
                } else {
                    logger.error("Email Address not validate " + recipient);
                }
            }
        }
        // Null or blank input gives an empty array rather than null.
        return result.toArray(new String[result.size()]);
    }
}
