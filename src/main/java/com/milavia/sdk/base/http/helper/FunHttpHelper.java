/*
 * Handles each request's whole life in one ThreadUtil task. execute opens the connection, writes
 * any body, reads the full reply into memory and disconnects. send turns a thrown exception into a
 * code -1 response, lets the request's interceptor replace the response, and then picks onResponse
 * or onFailure by the final status. The interceptor runs before that status check, so it can
 * change which callback fires.
 */
package com.milavia.sdk.base.http.helper;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends FunRequests over HttpURLConnection on a worker thread.
 */
public class FunHttpHelper {
    /**
     * Connect and read timeout for requests that set none.
     */
    private static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

    /**
     * Runs the request on a worker thread, passes the response (or a -1 response when none
     * arrived) through the request's interceptor, then calls onResponse for 2xx and onFailure
     * otherwise, on the main thread when the request asked for toUIThread.
     */
    public static void send(final FunRequest request, final FunCallback callback) {
        ThreadUtil.exec(() -> {
            FunResponse response;
            Exception error = null;
            try {
                response = execute(request);
            } catch (Exception e) {
                FunLog.w("[FunHttpHelper|send] request failed: {0}", request.url(), e);
                error = e;
                // A reply that never arrived becomes code -1 with the exception text as its
                // message, so the interceptor and the failure path handle it like a real reply.
                response = new FunResponse.Builder().request(request).httpCode(-1).msg(e.toString()).build();
            }
            if (request.responseInterceptor() != null) {
                // The interceptor runs on the worker thread and also sees -1 responses; whatever
                // it returns replaces the response.
                response = request.responseInterceptor().handleResponse(response);
            }

            final FunResponse result = response;
            // A thrown exception becomes the FunHttpException's cause; for an HTTP error status
            // the cause is null.
            final Exception cause = error;
            int code = result.httpCode();
            // Only 200 to 299 count as success, e.g. 204 goes to onResponse while 304 and 404 go
            // to onFailure.
            Runnable deliver = code >= 200 && code < 300
                    ? () -> callback.onResponse(result)
                    : () -> callback.onFailure(new FunHttpException(result, cause));
            if (request.isToUIThread()) {
                ThreadUtil.runOnUI(deliver);
            } else {
                // Without toUIThread the callback runs on the same worker thread that did the
                // request.
                deliver.run();
            }
        });
    }

    private static FunResponse execute(FunRequest request) throws IOException {
        FunLog.d("[FunHttpHelper|execute] {0} {1}", request.method(), request.url());
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
        try {
            // The same value is used for connecting and for each read, e.g. a request timeout of 0
            // gives 10000 ms for both.
            int timeout = request.timeout() > 0 ? request.timeout() : DEFAULT_TIMEOUT_MS;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(request.method());
            FunRequestBody body = request.body();
            if (body != null) {
                // Content-Type is set before the custom headers, so a Content-Type header added to
                // the request overrides the body's.
                conn.setRequestProperty("Content-Type", body.contentType());
            }
            for (Map.Entry<String, String> header : request.headers().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                // Fixed-length streaming sends the exact byte count as Content-Length, and the
                // connection does not buffer the body itself.
                conn.setFixedLengthStreamingMode(body.bytes().length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.bytes());
                }
            }

            // This call also sends a request that had no body written; a connection failure throws
            // here and becomes a -1 response in send.
            int code = conn.getResponseCode();
            // Error statuses carry their body on the error stream.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream may return null when the server sent no body, and that case gives an
            // empty body instead.
            byte[] bytes = in == null ? new byte[0] : FunIOUtil.readAll(in);
            FunLog.d("[FunHttpHelper|execute] httpCode: {0}", code);
            return new FunResponse.Builder()
                    .request(request)
                    .httpCode(code)
                    .msg(conn.getResponseMessage())
                    .body(new BufferedBody(conn.getContentType(), bytes))
                    .build();
        } finally {
            // The body has already been read into memory, so the response stays usable after the
            // connection is closed.
            conn.disconnect();
        }
    }

    /**
     * The body read in full, so it can be read any number of times.
     */
    private static class BufferedBody implements IFunResponseBody {
        private final String mContentType;
        private final byte[] mBytes;

        BufferedBody(String contentType, byte[] bytes) {
            mContentType = contentType;
            mBytes = bytes;
        }

        @Override
        public long contentLength() {
            return mBytes.length;
        }

        @Override
        public String contentType() {
            return mContentType;
        }

        @Override
        public String string() {
            // The bytes are decoded as UTF-8, whatever charset the content type names.
            return new String(mBytes, FunIOUtil.UTF8_CHARSET);
        }

        @Override
        public byte[] bytes() {
            // The stored array itself is returned, so changing it also changes what later string()
            // and byteStream() calls give.
            return mBytes;
        }

        @Override
        public InputStream byteStream() {
            // Each call gives a new stream that starts at the first byte.
            return new ByteArrayInputStream(mBytes);
        }

        /**
         * There is nothing to release: the connection is already disconnected and the bytes are
         * held in memory.
         */
        @Override
        public void close() {
        }
    }
}
