/*
 * Wraps an exception recorded as type, value and stack-trace text, and printing it writes that
 * text back line by line. The constructor splits the text on CRLF pairs, and both printStackTrace
 * overloads write each piece followed by a single newline, so CRLF breaks come out as LF.
 */
package com.crittercism.internal;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class ReadableTraceException extends BaseTraceException {

    private static final long serialVersionUID = -5983887553268578751L;

    private String[] lines = null;
    private boolean truncated;

    public ReadableTraceException(String type,
            String value,
            String stackTrace,
            boolean truncated) {
        super(type, value, stackTrace);
        // stackTrace must be non-null because split is called on it; text that has only bare
        // newlines stays one piece.
        lines = stackTrace.split("\\r\\n");
        this.truncated = truncated;
    }

    @Override
    public void printStackTrace(PrintStream s) {
        for (String line : lines) {
            s.append(line);
            s.append("\n");
        }
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        for (String line : lines) {
            s.append(line);
            s.append("\n");
        }
    }
}
