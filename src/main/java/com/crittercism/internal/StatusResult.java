/*
 * Holds a result code together with the zero-based ErrorType slot it belongs to, built from raw
 * numbers or from a throwable.
 */
package com.crittercism.internal;

/**
 * A value object for status codes
 */
public final class StatusResult {

    public int code;
    public int errorType = ErrorType.OTHER - 1;

    public StatusResult(int errorType,
            int code) {
        this.errorType = errorType;
        this.code = code;
    }

    /**
     * A null error gives ResultCode.OK in default slot 3. A CRXMLHttpRequestException must carry a
     * numeric message, which becomes the code.
     */
    public StatusResult(Throwable err) {
        if (null == err) {
            this.code = ResultCode.OK.value;
        } else {
            this.errorType = ErrorType.typeOf(err);

            switch (this.errorType) {
            case (ErrorType.OTHER - 1):
                this.code = ResultCode.forThrowable(err).value;
                break;
            default:
                this.code = Integer.parseInt(err.getMessage());
                break;
            }
        }
    }

    /**
     * True only for slot 3 results whose code equals the given value.
     */
    public boolean matches(ResultCode result) {
        return ErrorType.OTHER - 1 == this.errorType &&
                this.code == result.value;
    }
}
