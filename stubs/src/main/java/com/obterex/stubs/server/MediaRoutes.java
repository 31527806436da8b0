// Stand-in for the video host the SDK's player streams from: serves one tiny MPEG-TS video (an H.264
// stream of a single 16x16 frame, built here) and an HLS playlist of it, as raw files.
package com.obterex.stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Raw media paths of the stand-in server: /media/intro.ts (video/mp2t) and /media/intro.m3u8, a
 * one-segment HLS playlist of it.
 */
final class MediaRoutes {

    private MediaRoutes() {
    }

    static void install(HttpServer http) {
        byte[] ts = transportStream();
        byte[] m3u8 = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:0.04,\nintro.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
        http.createContext("/media/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean playlist = path.equals("/media/intro.m3u8");
            byte[] body = playlist ? m3u8 : path.equals("/media/intro.ts") ? ts : null;
            System.out.println("[StandInServer] " + path + " -> " + (body == null ? 404 : body.length + " bytes"));
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", playlist ? "application/vnd.apple.mpegurl" : "video/mp2t");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    /** PAT, PMT (program 1: H.264 on PID 0x100) and one PES with SPS, PPS and an IDR slice. */
    private static byte[] transportStream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet(out, 0x0000, section(0x00, new byte[]{0, 1, (byte) 0xF0, 0x00}));
        packet(out, 0x1000, section(0x02, new byte[]{(byte) 0xE1, 0x00, (byte) 0xF0, 0x00,
                0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00}));
        byte[] pes = {0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5, 0x21, 0, 1, 0, 1,
                0, 0, 0, 1, 0x09, (byte) 0xF0,                          // access unit delimiter
                0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x0A, (byte) 0xDA, 0x79,  // SPS: baseline, 16x16
                0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80,            // PPS
                0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x80, 0x40};         // IDR slice
        packet(out, 0x0100, pes);
        for (int i = 0; i < 4; i++) {
            packet(out, 0x1FFF, new byte[0]);  // null packets, so the stream has enough packets to sniff
        }
        return out.toByteArray();
    }

    /** A PSI section (table id, id 1, version 0) with its CRC, after a zero pointer field. */
    private static byte[] section(int tableId, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] s = new byte[1 + 3 + length];
        s[1] = (byte) tableId;
        s[2] = (byte) (0xB0 | (length >> 8));
        s[3] = (byte) length;
        s[4] = 0;
        s[5] = 1;
        s[6] = (byte) 0xC1;
        System.arraycopy(body, 0, s, 9, body.length);
        int crc = 0xFFFFFFFF;
        for (int i = 1; i < s.length - 4; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        for (int i = 0; i < 4; i++) {
            s[s.length - 4 + i] = (byte) (crc >>> (24 - 8 * i));
        }
        return s;
    }

    /** One 188-byte packet starting a unit on pid; the payload is padded with an adaptation field. */
    private static void packet(ByteArrayOutputStream out, int pid, byte[] payload) {
        int stuffing = 184 - payload.length;
        out.write(0x47);
        out.write(0x40 | (pid >> 8));
        out.write(pid & 0xFF);
        out.write(0x30);
        out.write(stuffing - 1);
        if (stuffing > 1) {
            out.write(0x00);
            for (int i = 2; i < stuffing; i++) {
                out.write(0xFF);
            }
        }
        out.write(payload, 0, payload.length);
    }
}
