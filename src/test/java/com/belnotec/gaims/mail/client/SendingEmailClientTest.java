/*
 * Runs the client against a local MailService that is started on a free port over a fresh
 * temporary folder for each test. Each test checks the text files written under outbox and backup.
 * Together they cover templated mails with attachments, literal text, schedules, rejected
 * recipients, previews and resends of a backup.
 */
package com.belnotec.gaims.mail.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import mailservice.MailService;
import org.apache.commons.httpclient.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendingEmailClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    private String url;

    private Map<String, String> args = new HashMap<String, String>();

    @Before
    public void startService() throws IOException {
        // Port 0 lets the server take a free port, so the URL is built from the port it actually
        // bound.
        server = MailService.start(0, folder.getRoot().toPath());
        url = "http://localhost:" + server.getAddress().getPort() + "/";
        // The non-ASCII name checks that text keeps its characters through the client's encoding
        // and the service's decoding.
        args.put("name", "Jürgen");
        args.put("order", "42");
    }

    @After
    public void stopService() {
        server.stop(0);
    }

    /**
     * Reads a delivered mail back as UTF-8, the encoding the service writes it in.
     */
    private String outbox(String name) throws IOException {
        return new String(Files.readAllBytes(new File(folder.getRoot(), "outbox/" + name).toPath()), UTF_8);
    }

    @Test
    public void sendsTemplatedMailWithAttachmentsAndKeepsBackup() throws IOException {
        SendingEmailClient client = new SendingEmailClient(url, true, "shop@example.com", "Shop");
        // send returns the outbox file name, which the assertions then read.
        String name = client.send("order", "Bestellung ${order}", "Grüße, ${name}!",
                "a@example.com;b@example.com", args,
                new Attachment("invoice.txt", "invoice".getBytes(UTF_8)),
                new Attachment("terms.pdf", new byte[3]));
        // Both placeholders are filled from args. Each attachment is listed with its size: 7 bytes
        // for "invoice" and 3 for the three-byte array.
        assertEquals("From: Shop <shop@example.com>\nTo: a@example.com;b@example.com\n"
                + "Subject: Bestellung 42\n\nGrüße, Jürgen!\n"
                + "Attachment: invoice.txt (7 bytes)\nAttachment: terms.pdf (3 bytes)\n", outbox(name));
        assertTrue(new File(folder.getRoot(), "backup/" + name).isFile());
    }

    @Test
    public void sendsLiteralSubjectAndContent() throws IOException {
        SendingEmailClient client = new SendingEmailClient(url, false, "shop@example.com", "Shop");
        // No values are passed, so the ${order} in the subject stays as written.
        String name = client.send("note", "Costs ${order}", "Plain text", "a@example.com");
        assertTrue(outbox(name).contains("Subject: Costs ${order}\n\nPlain text\n"));
        // With the flag false, no backup folder is ever created.
        assertFalse(new File(folder.getRoot(), "backup").exists());
    }

    @Test
    public void sendEmailCarriesTheSchedule() throws Exception {
        SendingEmailParam param = new SendingEmailParam();
        param.setMailId("later");
        param.setMailRecipients("a@example.com");
        param.setMailSubject("s");
        param.setMailContent("c");
        // The schedule reaches the service as year through second written as digits with no
        // separators, which the Schedule line checks.
        String name = SendingEmailClient.sendEmail(url, param, null,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2027-01-31 09:30:00"));
        assertTrue(outbox(name).contains("\nSchedule: 20270131093000\n"));
    }

    @Test
    public void invalidRecipientsSendNothing() {
        SendingEmailClient client = new SendingEmailClient(url, false, "shop@example.com", "Shop");
        // The second address is invalid, so send throws before anything is delivered and no outbox
        // folder appears.
        assertThrows(RuntimeException.class, () -> client.send("x", "s", "c", "a@example.com;nope"));
        assertFalse(new File(folder.getRoot(), "outbox").exists());
    }

    @Test
    public void previewReturnsRenderedTemplates() throws IOException {
        assertEquals("Subject: Bestellung 42\n\nGrüße, Jürgen!\n",
                SendingEmailClient.previewMail(url, "Bestellung ${order}", "Grüße, ${name}!", args));
        // A preview only renders the templates; it leaves the folder empty.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void resendsBackupAsItWasOrToNewRecipients() throws IOException {
        String name = SendingEmailClient.sendMail(url, "order", "Bestellung ${order}", "Grüße, ${name}!",
                args, null, true, "shop@example.com", "Shop", "a@example.com", null);
        // With no recipients the backup is resent exactly as stored. With new recipients only the
        // To line changes.
        String again = SendingEmailClient.resendMail(url, name);
        String moved = SendingEmailClient.resendMail(url, name, "c@example.com");
        // Each resend gets a new numbered name, so the outbox holds three mails.
        assertEquals(3, new File(folder.getRoot(), "outbox").list().length);
        assertEquals(outbox(name), outbox(again));
        assertEquals(outbox(name).replace("To: a@", "To: c@"), outbox(moved));
        // Invalid new recipients raise a RuntimeException. An unknown backup gets an error status
        // from the service, which surfaces as HttpException.
        assertThrows(RuntimeException.class, () -> SendingEmailClient.resendMail(url, name, "nope"));
        assertThrows(HttpException.class, () -> SendingEmailClient.resendMail(url, "unknown.txt"));
    }
}
