/*
 * Holds error-category constants numbered 1 to 5, while typeOf returns a zero-based slot: 4 for a
 * CRXMLHttpRequestException and 3 for any other throwable, null included.
 */
package com.crittercism.internal;

import com.crittercism.error.CRXMLHttpRequestException;

public final class ErrorType {

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int OTHER = 4;
    public static final int XML_HTTP_REQUEST = 5;

    private static final int[] VALUES = { TYPE_1, TYPE_2, TYPE_3, OTHER, XML_HTTP_REQUEST };

    public static int typeOf(Throwable error) {
        int type = ErrorType.OTHER - 1;
        if (error instanceof CRXMLHttpRequestException) {
            type = ErrorType.XML_HTTP_REQUEST - 1;
        }
        return type;
    }

    private ErrorType() {
    }
}
