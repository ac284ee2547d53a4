/*
 * Stand-in of the mail service that SendingEmailClient talks to; the real service is not part of
 * this project. JDK only. It delivers each mail as a text file in <folder>/outbox, keeps backups
 * in <folder>/backup, renders previews and resends backups.
 * Start: java stubs/mailservice/MailService.java [port] [folder]   (defaults 8025 and mail)
 */
package mailservice;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailService {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8025,
                Paths.get(args.length > 1 ? args[1] : "mail"));
        System.out.println("Mail service on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the service on localhost; port 0 takes a free one. */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            String answer;
            try {
                answer = handle(exchange, folder);
            } catch (NoSuchFileException e) {
                status = 404;
                answer = "No backup " + e.getFile();
            } catch (Exception e) {
                status = 500;
                answer = e.toString();
            }
            byte[] bytes = answer.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String handle(HttpExchange exchange, Path folder) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> files = new ArrayList<>();
        if (type != null && type.startsWith("multipart/")) {
            for (String part : body.split(Pattern.quote("--" + param(type, "boundary")))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) {
                    continue;
                }
                String head = part.substring(0, end);
                String value = part.substring(end + 4, part.length() - 2);
                if (param(head, "filename") != null) {
                    files.add(param(head, "filename") + " (" + value.length() + " bytes)");
                } else {
                    fields.put(param(head, "name"), new String(value.getBytes(ISO_8859_1), charset(head)));
                }
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String charset = charset(type).name();
                    fields.put(URLDecoder.decode(pair.substring(0, eq), charset),
                            URLDecoder.decode(pair.substring(eq + 1), charset));
                }
            }
        }
        String backup = fields.get("MAIL_RESEND_BACKUP");
        if (backup != null) {
            Properties stored = new Properties();
            try (Reader reader = Files.newBufferedReader(folder.resolve("backup").resolve(backup), UTF_8)) {
                stored.load(reader);
            }
            Map<String, String> resent = new LinkedHashMap<>();
            stored.stringPropertyNames().forEach(key -> resent.put(key, stored.getProperty(key)));
            if (fields.containsKey("MAIL_RECIPIENTS")) {
                resent.put("MAIL_RECIPIENTS", fields.get("MAIL_RECIPIENTS"));
            }
            return deliver(folder, resent, new ArrayList<>());
        }
        String rendered = "Subject: " + render(fields, "MAIL_SUBJECT") + "\n\n"
                + render(fields, "MAIL_CONTENT") + "\n";
        return "true".equals(fields.get("MAIL_PREVIEW")) ? rendered : deliver(folder, fields, files);
    }

    private static String deliver(Path folder, Map<String, String> fields, List<String> files)
            throws IOException {
        Path outbox = Files.createDirectories(folder.resolve("outbox"));
        String name;
        int n = 0;
        do {
            name = fields.get("MAIL_ID") + "-" + ++n + ".txt";
        } while (Files.exists(outbox.resolve(name)));
        StringBuilder mail = new StringBuilder("From: " + fields.get("MAIL_DISPLAY_USERNAME")
                + " <" + fields.get("MAIL_FROM_USER") + ">\nTo: " + fields.get("MAIL_RECIPIENTS") + "\n");
        if (fields.containsKey("MAIL_SCHEDULE")) {
            mail.append("Schedule: ").append(fields.get("MAIL_SCHEDULE")).append("\n");
        }
        mail.append("Subject: ").append(render(fields, "MAIL_SUBJECT")).append("\n\n")
                .append(render(fields, "MAIL_CONTENT")).append("\n");
        for (String file : files) {
            mail.append("Attachment: ").append(file).append("\n");
        }
        Files.write(outbox.resolve(name), mail.toString().getBytes(UTF_8));
        if ("true".equals(fields.get("MAIL_BACKUP"))) {
            Properties backup = new Properties();
            backup.putAll(fields);
            Files.createDirectories(folder.resolve("backup"));
            try (Writer writer = Files.newBufferedWriter(folder.resolve("backup").resolve(name), UTF_8)) {
                backup.store(writer, null);
            }
        }
        return name;
    }

    /** The template is the field that the key names, or the name itself; ${key} takes field key. */
    private static String render(Map<String, String> fields, String key) {
        String name = fields.getOrDefault(key, "");
        Matcher matcher = Pattern.compile("\\$\\{([^}]*)}").matcher(fields.getOrDefault(name, name));
        StringBuffer text = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(text,
                    Matcher.quoteReplacement(fields.getOrDefault(matcher.group(1), matcher.group())));
        }
        return matcher.appendTail(text).toString();
    }

    private static String param(String header, String key) {
        Matcher matcher = Pattern.compile("\\b" + key + "=\"?([^\";\\r\\n]*)").matcher(header == null ? "" : header);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static Charset charset(String header) {
        String name = param(header, "charset");
        return Charset.forName(name == null ? "UTF-8" : name);
    }
}
