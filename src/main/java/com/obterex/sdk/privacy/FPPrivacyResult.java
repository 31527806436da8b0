package com.obterex.sdk.privacy;

/**
 * A privacy server answer: code 0 is success, and data carries the value read from it.
 */
public class FPPrivacyResult<T> {
    public int code;
    public String msg;
    public T data;

    public FPPrivacyResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }
}
