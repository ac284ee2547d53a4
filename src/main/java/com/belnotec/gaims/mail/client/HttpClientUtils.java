/*
 * Builds POST requests for the mail service in two encodings: a multipart body of text and file
 * parts, or a url-encoded form. Both hand the request to execute, which adds the caller's headers
 * and sends it with a new HttpClient. It returns the response body only for status 200, and
 * otherwise throws HttpException carrying the status, URI and body. The connection is released on
 * every path.
 */
package com.belnotec.gaims.mail.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * Posts requests to the mail service with commons-httpclient and returns the answer's body.
 */
public class HttpClientUtils {

    /**
     * Posts the params as text parts in charset and each attachment as a file part named by its
     * key; headers and attachments may be null.
     */
    public static String httpPostMultipart(String url, Map<String, String> params,
            Map<String, String> headers, Map<String, Attachment> attachments, String charset)
            throws HttpException, IOException {
        PostMethod post = new PostMethod(url);
        List<Part> parts = new ArrayList<Part>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // params must not be null. Each value becomes a text part that is encoded in charset
            // and labelled with it.
            parts.add(new StringPart(param.getKey(), param.getValue(), charset));
        }
        if (attachments != null) {
            for (Map.Entry<String, Attachment> attachment : attachments.entrySet()) {
                Attachment file = attachment.getValue();
                // The map key names the part, not the attachment's file name; the file name
                // travels as the part's filename.
                parts.add(new FilePart(attachment.getKey(),
                        new ByteArrayPartSource(file.getFileName(), file.getContent())));
            }
        }
        // The entity supplies the multipart Content-Type with its boundary, so none is set by hand
        // here.
        post.setRequestEntity(new MultipartRequestEntity(
                parts.toArray(new Part[parts.size()]), post.getParams()));
        return execute(post, headers);
    }

    /**
     * Posts the params as a url-encoded form in charset; headers may be null.
     */
    public static String httpPostString(String url, Map<String, String> params,
            Map<String, String> headers, String charset)
            throws HttpException, IOException {
        PostMethod post = new PostMethod(url);
        // The form is encoded in the charset that this header names.
        post.setRequestHeader("Content-Type",
                PostMethod.FORM_URL_ENCODED_CONTENT_TYPE + "; charset=" + charset);
        for (Map.Entry<String, String> param : params.entrySet()) {
            post.addParameter(param.getKey(), param.getValue());
        }
        return execute(post, headers);
    }

    /**
     * Caller headers are set last with setRequestHeader, which replaces any header of the same
     * name. So they can override the Content-Type that httpPostString sets.
     */
    private static String execute(PostMethod post, Map<String, String> headers)
            throws HttpException, IOException {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                post.setRequestHeader(header.getKey(), header.getValue());
            }
        }
        try {
            int status = new HttpClient().executeMethod(post);
            // The body is read before the status check so that the failure message can carry the
            // service's answer.
            String body = post.getResponseBodyAsString();
            if (status != HttpStatus.SC_OK) {
                throw new HttpException("HTTP " + status + " from " + post.getURI() + ": " + body);
            }
            return body;
        } finally {
            // Runs alike after success, after a non-200 status and after a failed executeMethod.
            post.releaseConnection();
        }
    }
}
