package com.welravel.netutil.excepiton;

/**
 * A failed request: the server's status (or a local code), its message and any data it sent.
 */
public class ApiExeption extends Exception {
    private final int code;
    private final String detail;
    private final Object data;

    public ApiExeption(int code, String detail) {
        this(code, detail, null);
    }

    public ApiExeption(int code, String detail, Object data) {
        super(detail);
        this.code = code;
        this.detail = detail;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public Object getData() {
        return data;
    }
}
