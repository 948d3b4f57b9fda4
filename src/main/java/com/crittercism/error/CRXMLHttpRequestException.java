package com.crittercism.error;

/**
 * An error of an XMLHttpRequest made by a hybrid app's JavaScript. Its message is the numeric status code.
 */
public class CRXMLHttpRequestException extends Exception {

    /**
     * This stays fixed so serialized instances still read back as this class.
     */
    private static final long serialVersionUID = 2484375296727153645L;

    public CRXMLHttpRequestException(String message) {
        super(message);
    }
}
