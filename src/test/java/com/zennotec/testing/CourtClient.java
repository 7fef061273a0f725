/*
 * Acts as a second HTTP client of the court server replacement with HttpURLConnection, outside the
 * app under test. Each public method gets its connection from open, which prefixes relative paths
 * with the app.android.url property and adds the token as the Authorization header. Requests with
 * a body go through send, and read collects the answer from the input stream, or from the error
 * stream for status 400 and up. login and upload parse the JSON answer, while get and post return
 * the status and body as one string.
 */
package com.zennotec.testing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Another client of the court server replacement (plain HTTP, outside the app), e.g. the second party
 * uploading a material, or a browser opening a page the app links to.
 */
public final class CourtClient {

    /**
     * Only static methods; no instances.
     */
    private CourtClient() {
    }

    /** Logs in as the litigant and returns the session token. */
    public static String login(String id, String pwd) throws IOException {
        JSONObject body = new JSONObject();
        body.put("username", id);
        // The password is sent as its lowercase hex MD5 digest, never in plain text.
        body.put("password", DigestUtils.md5Hex(pwd));
        // The ID number itself also serves as the mac value.
        body.put("mac", id);
        HttpURLConnection c = open("/login/api/v1/litigantLogin", null);
        c.setRequestProperty("Content-Type", "application/json");
        send(c, body.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The token is read from data.token of the JSON answer.
        return JSON.parseObject(read(c)).getJSONObject("data").getString("token");
    }

    /** Uploads a material as the app does (multipart form of MaterialUploadAdapter.addOrReUpload). */
    public static void upload(String token, String groupId, String memberId, int ascription, String name,
                              String content) throws IOException {
        // A random UUID as boundary keeps it from occurring inside the field values or the file
        // content.
        String boundary = UUID.randomUUID().toString();
        StringBuilder form = new StringBuilder();
        // The suffix keeps the dot, e.g. "a.pdf" gives ".pdf"; a name without a dot makes
        // substring(-1) throw StringIndexOutOfBoundsException.
        String[][] fields = {{"groupId", groupId}, {"memberId", memberId}, {"uploadFileId", UUID.randomUUID().toString()},
                {"name", name}, {"suffix", name.substring(name.lastIndexOf('.'))}, {"ascription", "" + ascription}};
        for (String[] f : fields) {
            // Each field becomes one part: boundary line, Content-Disposition with the field name,
            // empty line, value, CRLF.
            form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
                    .append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        // The file part comes last, followed by the closing boundary with its trailing "--"; the
        // content is sent as UTF-8 text.
        form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"fileName\"; filename=\"")
                .append(name).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(content)
                .append("\r\n--").append(boundary).append("--\r\n");
        HttpURLConnection c = open("/ots/api/v1/files", token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        send(c, form.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject answer = JSON.parseObject(read(c));
        // The server reports refusal in the JSON code field, not only in the HTTP status.
        if (answer.getIntValue("code") != 200) {
            throw new IOException("upload refused: " + answer);
        }
    }

    /** POST without a body; returns "<HTTP status> <body>". */
    public static String post(String path, String token) throws IOException {
        HttpURLConnection c = open(path, token);
        // An empty body still goes through send, which makes the request a POST.
        send(c, new byte[0]);
        return c.getResponseCode() + " " + read(c);
    }

    /** GET of a path under app.android.url (or an absolute URL); returns "<HTTP status> <body>". */
    public static String get(String pathOrUrl, String token) throws IOException {
        HttpURLConnection c = open(pathOrUrl, token);
        return c.getResponseCode() + " " + read(c);
    }

    private static HttpURLConnection open(String pathOrUrl, String token) throws IOException {
        // Any string beginning with "http", including https addresses, is used as a full URL
        // unchanged.
        String url = pathOrUrl.startsWith("http") ? pathOrUrl
                : ZennotecPropertiesUtils.getProperty("app.android.url") + pathOrUrl;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            // The token is sent as it is, with no scheme prefix.
            c.setRequestProperty("Authorization", token);
        }
        return c;
    }

    private static void send(HttpURLConnection c, byte[] body) throws IOException {
        // The method must be set before getOutputStream, which opens the request.
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
    }

    private static String read(HttpURLConnection c) throws IOException {
        // For status 400 and up getInputStream throws, so the error stream is read; when that is
        // null the loop never runs and the body is empty.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops when read returns -1 at the end of the stream.
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
