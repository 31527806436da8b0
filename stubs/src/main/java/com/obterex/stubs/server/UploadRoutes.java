// Stand-in for the game server's upload path that the image import (ImageImportActivity) posts the
// player's icon to: a multipart/form-data POST with the fields token, class, method and the file icon.
package com.obterex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves POST /upload: "class" Callback with "method" uploadIcon stores the "icon" file as the icon of
 * the player whose "token" it carries. Answers a plain JSON {code,msg} envelope.
 */
public final class UploadRoutes {

    /** The stored icons by token. */
    private static final Map<String, byte[]> ICONS = new ConcurrentHashMap<>();

    private UploadRoutes() {
    }

    /** Multipart bodies are not the JSON the other paths take, so this path has its own context. */
    static void install(HttpServer http) {
        http.createContext("/upload", UploadRoutes::upload);
    }

    /** The icon last uploaded with this token, or null. */
    public static byte[] icon(String token) {
        return ICONS.get(token);
    }

    private static void upload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        Map<String, byte[]> parts = at < 0 ? new HashMap<>()
                : parts(StandInServer.readAll(exchange.getRequestBody()), type.substring(at + 9).replace("\"", "").trim());
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String call = text(parts, "class") + "." + text(parts, "method");
        int code;
        String msg;
        if (!"Callback.uploadIcon".equals(call)) {
            code = 404;
            msg = "no such method " + call;
        } else if (token.isEmpty() || !parts.containsKey("icon")) {
            code = 400;
            msg = "token or icon missing";
        } else {
            ICONS.put(token, parts.get("icon"));
            code = 0;
            msg = "ok";
        }
        System.out.println("[StandInServer] /upload " + call + " token=" + token + " icon="
                + (parts.containsKey("icon") ? parts.get("icon").length + " bytes" : "none") + " -> " + code + " " + msg);
        byte[] out = StandInServer.envelope(code, msg, null).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code == 0 ? 200 : code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : "";
    }

    /**
     * Splits a multipart body into its parts by the name in each Content-Disposition header; each
     * part's body ends before the CRLF that precedes the next delimiter.
     */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int name = headers.toLowerCase().indexOf("name=\"");
            if (name >= 0) {
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                        Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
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
