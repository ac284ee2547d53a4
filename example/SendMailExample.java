/*
 * Runs the client against the mail service whose URL is args[0]. It sends one templated mail with
 * two attachments to args[1], prints a preview rendered from the same templates and values, then
 * resends the sent mail to args[2].
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.belnotec.gaims.mail.client.Attachment;
import com.belnotec.gaims.mail.client.SendingEmailClient;
import java.util.HashMap;
import java.util.Map;

/** Arguments: the mail service's URL, the recipients, the recipients of the resend. */
public class SendMailExample {

    public static void main(String[] args) throws Exception {
        String url = args[0];
        SendingEmailClient client = new SendingEmailClient(url, true, "shop@example.com", "Example Shop");
        Map<String, String> values = new HashMap<String, String>();
        values.put("name", "Alice");
        values.put("order", "42");

        // The ${name} and ${order} placeholders take their text from values. The string that send
        // returns is what resendMail is given at the end.
        String sent = client.send("order", "Order ${order} confirmed",
                "Dear ${name}, your order ${order} is on its way.", args[1], values,
                new Attachment("invoice.txt", "Invoice for order 42".getBytes(UTF_8)),
                new Attachment("terms.txt", "Terms and conditions".getBytes(UTF_8)));
        System.out.println("Sent: " + sent);
        System.out.println("Preview:\n" + SendingEmailClient.previewMail(url,
                "Order ${order} confirmed", "Dear ${name}, your order ${order} is on its way.", values));
        System.out.println("Resent: " + SendingEmailClient.resendMail(url, sent, args[2]));
    }
}
