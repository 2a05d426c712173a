/*
 * Exception that carries the raw JSON payload it was built with, readable back through its getter.
 */
package com.tellelin.android.exceptions;

public class VPRestCallException extends VPException {

    private String jsonData;

    public VPRestCallException(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getJsonData() {
        return jsonData;
    }
}
