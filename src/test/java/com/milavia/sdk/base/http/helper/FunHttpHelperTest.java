/*
 * Tests FunHttpHelper.send against a local com.sun HttpServer on a free loopback port. The /echo
 * route records the request body and AUTH header and answers 200; the /fail route answers 500 with
 * a JSON error. Each test builds a FunRequest and hands it to sendAndWait, which blocks on a latch
 * while it pumps the Robolectric main looper so UI-thread callbacks can run. The test then checks
 * the captured FunResponse or FunHttpException against what the server recorded. setUp and
 * tearDown run around every test, so each test gets a fresh server and port.
 */
package com.milavia.sdk.base.http.helper;

import android.os.Looper;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FunHttpHelperTest {
    private HttpServer server;
    private String base;
    /**
     * The server's handler thread writes these and the test thread reads them, so AtomicReference
     * makes the writes visible. They hold the body and AUTH header of the latest /echo request.
     */
    private final AtomicReference<String> receivedBody = new AtomicReference<>();
    private final AtomicReference<String> receivedAuth = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the OS pick a free port, which base reads back below. A backlog of 0 asks
        // for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // request body as one token.
            receivedBody.set(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            receivedAuth.set(exchange.getRequestHeaders().getFirst("AUTH"));
            reply(exchange, 200, "{\"code\":0}");
        });
        server.createContext("/fail", exchange -> reply(exchange, 500, "{\"code\":7,\"msg\":\"bad\"}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The length is measured in UTF-8 bytes, not characters, and is sent with the status before
     * any byte is written. Closing the body stream through try-with-resources ends the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(FunIOUtil.UTF8_CHARSET);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends and waits, running the main looper so that toUIThread callbacks can arrive. */
    private static Object[] sendAndWait(FunRequest request) throws InterruptedException {
        // Slot 0 holds the FunResponse or FunHttpException. Slot 1 records whether the callback
        // ran on the main looper's thread.
        final Object[] result = new Object[2];
        final CountDownLatch latch = new CountDownLatch(1);
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                result[0] = response;
                result[1] = Looper.myLooper() == Looper.getMainLooper();
                latch.countDown();
            }

            @Override
            public void onFailure(FunHttpException e) {
                result[0] = e;
                result[1] = Looper.myLooper() == Looper.getMainLooper();
                latch.countDown();
            }
        });
        // Waits up to ten seconds, polling the latch every 10 ms and idling the main looper
        // between polls so a callback posted there can run. Without the idling, a toUIThread
        // callback never arrives and the wait runs out. On timeout both slots stay null.
        long end = System.currentTimeMillis() + 10000;
        while (!latch.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        return result;
    }

    @Test
    public void postRoundTripDeliversOnUiThread() throws Exception {
        Object[] result = sendAndWait(new FunRequest.Builder()
                .post(FunRequestBody.createJsonBody("{\"a\":1}"))
                .url(base + "/echo")
                .addHeader("AUTH", "sig")
                .toUIThread()
                .build());

        // Both values were captured by the server's handler, so they show that the JSON body and
        // the custom header went over the wire.
        assertEquals("{\"a\":1}", receivedBody.get());
        assertEquals("sig", receivedAuth.get());
        // The callback ran on the main looper because the request was built with toUIThread().
        assertEquals(true, result[1]);
        FunResponse response = (FunResponse) result[0];
        assertEquals(200, response.httpCode());
        // The body is buffered: it can be read as text and then parsed again.
        assertEquals("{\"code\":0}", response.bodyString());
        assertEquals(0, response.bodyJson().optInt("code", -1));
    }

    @Test
    public void errorStatusAndNoResponseReachOnFailure() throws Exception {
        // A 500 status goes to onFailure, not onResponse. The exception carries the status and the
        // raw body, and its response() body still parses as JSON.
        FunHttpException e = (FunHttpException) sendAndWait(new FunRequest.Builder().url(base + "/fail").build())[0];
        assertEquals(500, e.httpCode());
        assertEquals("{\"code\":7,\"msg\":\"bad\"}", e.bodyString());
        assertEquals(7, e.response().bodyJson().optInt("code"));
        assertTrue(e.httpInfo(), e.httpInfo().contains("500"));

        // Binding port 0 and closing the socket at once leaves a port with nothing listening on
        // it, so the next request cannot connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        e = (FunHttpException) sendAndWait(new FunRequest.Builder().url("http://127.0.0.1:" + closedPort + "/x").build())[0];
        // When no HTTP response arrives, httpCode is -1 and bodyString is null, yet response()
        // still returns a response whose body reads as empty text.
        assertEquals(-1, e.httpCode());
        assertNull(e.bodyString());
        assertEquals("", e.response().bodyString());
    }

    @Test
    public void interceptorReplacesResponseBody() throws Exception {
        // The interceptor gets the server's response and returns a new one with the same request,
        // status and message. Its body text has each 0 replaced by 5, so {"code":0} becomes
        // {"code":5}.
        FunRequest request = new FunRequest.Builder().url(base + "/echo")
                .post(FunRequestBody.createJsonBody("{}"))
                .setResponseInterceptor(old -> new FunResponse.Builder()
                        .request(old.request()).httpCode(old.httpCode()).msg(old.msg())
                        .body(new TextBody(old.bodyString().replace("0", "5")))
                        .build())
                .build();
        FunResponse response = (FunResponse) sendAndWait(request)[0];
        assertEquals(5, response.bodyJson().optInt("code"));
    }

    /**
     * An in-memory response body over UTF-8 bytes. bytes() returns the held array itself,
     * byteStream() opens a new stream on each call, and close() has nothing to release.
     */
    private static class TextBody implements IFunResponseBody {
        private final byte[] bytes;

        TextBody(String text) {
            bytes = text.getBytes(FunIOUtil.UTF8_CHARSET);
        }

        @Override
        public long contentLength() {
            return bytes.length;
        }

        @Override
        public String contentType() {
            return "application/json";
        }

        @Override
        public String string() {
            return new String(bytes, FunIOUtil.UTF8_CHARSET);
        }

        @Override
        public byte[] bytes() {
            return bytes;
        }

        @Override
        public InputStream byteStream() {
            return new ByteArrayInputStream(bytes);
        }

        @Override
        public void close() {
        }
    }
}
