/*
 * Checked exception whose message starts as a fixed no-parameter text and can be replaced later
 * through the setter.
 */
package com.tellelin.android.exceptions;

public class StreamingParamsNotFoundException extends Exception {
    private String message = "No parameter was found for your network";
    public String getMessage(){
        return this.message;
    }
    public void setMessage(String message){
        this.message = message;
    }

}
