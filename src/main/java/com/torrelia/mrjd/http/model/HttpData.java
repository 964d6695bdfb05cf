package com.torrelia.mrjd.http.model;

/**
 * The server's reply envelope: a code (200 is success), a message and the data.
 */
public class HttpData<T> {

    /** The code of a successful reply. */
    public static final int SUCCESS_CODE = 200;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
