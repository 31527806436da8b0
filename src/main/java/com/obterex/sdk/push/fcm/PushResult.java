package com.obterex.sdk.push.fcm;

/**
 * Result of a push server request: code 1 is success, 101000 a network or other error.
 */
public class PushResult<T> {
    public int code;
    public String msg;
    public T data;

    public PushResult() {
    }

    public PushResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "PushResult{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
