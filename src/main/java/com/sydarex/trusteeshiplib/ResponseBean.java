package com.sydarex.trusteeshiplib;

/**
 * The API's reply envelope: code "200" on success, desc the message, data the payload (may be null).
 */
public class ResponseBean<T> {

    private String code;
    private String desc;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
