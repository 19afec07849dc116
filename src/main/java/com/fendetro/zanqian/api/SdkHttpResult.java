package com.fendetro.zanqian.api;

/**
 * Reply envelope of every endpoint: {"code": int, "msg": String, "data": T}. code 0 is success.
 */
public class SdkHttpResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SdkHttpResult{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
