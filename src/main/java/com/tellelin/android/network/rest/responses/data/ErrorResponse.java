package com.tellelin.android.network.rest.responses.data;

/**
 * <p>
 * The JSON body the REST API sends with an error status. Filled by Gson.
 */
public class ErrorResponse {

    /**
     * An Integer rather than an int, so a missing status stays null instead of reading as 0.
     */
    private Integer status;
    private String message;
    private String developerMessage;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getDeveloperMessage() {
        return developerMessage;
    }
}
