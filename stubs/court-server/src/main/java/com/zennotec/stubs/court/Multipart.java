/*
 * Splits a multipart/form-data body into named parts. parse reads the boundary from the content
 * type and walks the body from one delimiter to the next, and addPart keeps each part whose
 * Content-Disposition gives a name. text and file then return the first text part or file part
 * with a given name.
 */
package com.zennotec.stubs.court;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * multipart/form-data 解析（court server 替身用）：按 boundary 切出各部分，text 部分按 UTF-8 取值，文件部分保留字节。
 */
final class Multipart {

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /** 一个部分：fileName 为 null 时是文本字段 */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] content;

        Part(String name, String fileName, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    private final List<Part> parts = new ArrayList<>();

    private Multipart() {
    }

    /** contentType 不是 multipart 或缺 boundary 时返回 null */
    static Multipart parse(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) {
            return null;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Multipart result = new Multipart();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" 紧跟分隔符表示结束
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            // 内容以分隔符前的 CRLF 结束
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            result.addPart(body, start, Math.max(start, end));
            pos = next;
        }
        return result;
    }

    private void addPart(byte[] body, int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int contentStart = headerEnd + 4;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            contentStart = headerEnd + 2;
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                String value = line.substring(colon + 1);
                Matcher n = NAME.matcher(value);
                if (n.find()) {
                    name = n.group(1);
                }
                Matcher f = FILENAME.matcher(value);
                if (f.find()) {
                    fileName = f.group(1);
                }
            }
        }
        if (name == null) {
            return;
        }
        byte[] content = new byte[Math.max(0, end - contentStart)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        parts.add(new Part(name, fileName, content));
    }

    /** 同名的第一个文本字段，没有时为 null */
    String text(String name) {
        for (Part p : parts) {
            if (p.fileName == null && p.name.equals(name)) {
                return p.text();
            }
        }
        return null;
    }

    /** 同名的第一个文件部分，没有时为 null */
    Part file(String name) {
        for (Part p : parts) {
            if (p.fileName != null && p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
