package com.obterex.sdk.account.bean;

/**
 * Result of an account request: the server's code and msg, and the parsed data.
 */
public class FPResult<T> {
    public int code;
    public String msg;
    public T data;

    public FPResult() {
    }

    public FPResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public FPResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        return "FPResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
