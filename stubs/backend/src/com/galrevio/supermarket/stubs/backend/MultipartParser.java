/*
 * STAND-IN, NOT PART OF THE APP: the multipart/form-data reader of the stand-in for the app's
 * REST backend, written for the tests and the start command.
 */
package com.galrevio.supermarket.stubs.backend;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a multipart/form-data body (RFC 7578): text parts become fields, parts that carry a
 * filename become files. Throws IllegalArgumentException on a malformed body.
 */
final class MultipartParser {

    /** One uploaded file part. */
    static final class FilePart {
        final String fileName;
        final String contentType;
        final byte[] data;

        FilePart(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /**
     * A name repeated across parts keeps only its last part here, though RFC 7578 lets several
     * parts share one name, such as several files sent under one form field.
     */
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, FilePart> files = new LinkedHashMap<>();

    private MultipartParser() {
    }

    /** The boundary parameter of a multipart Content-Type header, or null when there is none. */
    static String boundaryOf(String contentType) {
        if (contentType == null) {
            return null;
        }
        String value = headerParam(contentType, "boundary");
        return value == null || value.isEmpty() ? null : value;
    }

    static MultipartParser parse(byte[] body, String contentType) {
        String boundary = boundaryOf(contentType);
        if (boundary == null) {
            throw new IllegalArgumentException("multipart body without boundary");
        }
        MultipartParser result = new MultipartParser();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IllegalArgumentException("multipart body without its first boundary");
        }
        pos += delimiter.length;
        while (true) {
            // After a boundary: "--" closes the body, otherwise CRLF starts a part.
            if (startsWith(body, pos, "--")) {
                return result;
            }
            pos = skipLinearWhitespace(body, pos);
            if (!startsWith(body, pos, "\r\n")) {
                throw new IllegalArgumentException("malformed multipart boundary line");
            }
            pos += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersEnd < 0) {
                throw new IllegalArgumentException("multipart part without header end");
            }
            Map<String, String> headers = parseHeaders(
                    new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8));
            int contentStart = headersEnd + 4;
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) {
                throw new IllegalArgumentException("multipart part without closing boundary");
            }
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            result.addPart(headers, content);
            pos = contentEnd + nextDelimiter.length;
        }
    }

    private void addPart(Map<String, String> headers, byte[] content) {
        String disposition = headers.get("content-disposition");
        if (disposition == null) {
            throw new IllegalArgumentException("multipart part without Content-Disposition");
        }
        String name = headerParam(disposition, "name");
        if (name == null) {
            throw new IllegalArgumentException("multipart part without a name");
        }
        String fileName = headerParam(disposition, "filename");
        String type = headers.get("content-type");
        if (fileName != null) {
            files.put(name, new FilePart(fileName, type == null ? "application/octet-stream" : type, content));
        } else {
            Charset charset = StandardCharsets.UTF_8;
            String cs = type == null ? null : headerParam(type, "charset");
            if (cs != null && Charset.isSupported(cs)) {
                charset = Charset.forName(cs);
            }
            fields.put(name, new String(content, charset));
        }
    }

    private static Map<String, String> parseHeaders(String block) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String line : block.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** The value of a ;-separated parameter of a header (quoted or not), or null. */
    static String headerParam(String header, String param) {
        int i = 0;
        int n = header.length();
        // skip the main value
        while (i < n && header.charAt(i) != ';') {
            if (header.charAt(i) == '"') {
                i = skipQuoted(header, i);
            } else {
                i++;
            }
        }
        while (i < n) {
            i++; // the ';'
            int eq = i;
            while (eq < n && header.charAt(eq) != '=' && header.charAt(eq) != ';') {
                eq++;
            }
            String key = header.substring(i, eq).trim();
            String value = "";
            int end = eq;
            if (eq < n && header.charAt(eq) == '=') {
                int v = eq + 1;
                while (v < n && header.charAt(v) == ' ') {
                    v++;
                }
                if (v < n && header.charAt(v) == '"') {
                    StringBuilder sb = new StringBuilder();
                    int j = v + 1;
                    while (j < n && header.charAt(j) != '"') {
                        if (header.charAt(j) == '\\' && j + 1 < n) {
                            j++;
                        }
                        sb.append(header.charAt(j));
                        j++;
                    }
                    value = sb.toString();
                    end = Math.min(n, j + 1);
                    while (end < n && header.charAt(end) != ';') {
                        end++;
                    }
                } else {
                    end = v;
                    while (end < n && header.charAt(end) != ';') {
                        end++;
                    }
                    value = header.substring(v, end).trim();
                }
            }
            if (key.equalsIgnoreCase(param)) {
                return value;
            }
            i = end;
        }
        return null;
    }

    private static int skipQuoted(String s, int quote) {
        int j = quote + 1;
        while (j < s.length() && s.charAt(j) != '"') {
            if (s.charAt(j) == '\\') {
                j++;
            }
            j++;
        }
        return j + 1;
    }

    private static int skipLinearWhitespace(byte[] body, int pos) {
        while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) {
            pos++;
        }
        return pos;
    }

    private static boolean startsWith(byte[] body, int pos, String ascii) {
        if (pos + ascii.length() > body.length) {
            return false;
        }
        for (int i = 0; i < ascii.length(); i++) {
            if (body[pos + i] != (byte) ascii.charAt(i)) {
                return false;
            }
        }
        return true;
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
