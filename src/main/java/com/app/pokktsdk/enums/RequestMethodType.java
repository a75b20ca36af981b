package com.app.pokktsdk.enums;

/**
 * HTTP methods; the value is what HttpURLConnection.setRequestMethod takes.
 */
public enum RequestMethodType {
    GET("GET"),
    POST("POST");

    private String value;

    RequestMethodType(String value) {
        this.value = value;
    }

    public String getValue() { return value; }
}
