/*
 * Drives the HTTP parse states through a MessageHost double that records each callback as a string
 * event. A Host starts in the state getNextState returns: RequestLineState for requests,
 * StatusLineState for responses. The states report request lines, hosts, status codes and
 * complete-message sizes back to the host and replace the host's current state as they advance.
 * `parse` feeds the same text byte by byte to one host and in blocks to another and demands
 * identical events, so both entry points of every state are checked. Malformed or over-long input
 * is expected to leave the host in EndState.INSTANCE.
 */
package com.crittercism.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The parse states report requests and responses to the caller's MessageHost. */
public class HttpParseTest {

    /**
     * Events read like "GET /b", "host x", "status 200", "size 42", in callback order.
     */
    static final class Host implements MessageHost {
        final boolean requests;
        final List<String> events = new ArrayList<String>();
        /**
         * Returned by getMethod; response tests set it to "HEAD" or "GET" so the parser can tell
         * whether a body follows.
         */
        String method = "GET";
        ParseState current;

        Host(boolean requests) {
            this.requests = requests;
            // Starts in the same state the parser asks for after each message.
            current = getNextState();
        }

        /**
         * setNextState and setCurrentState both write `current`, so whichever a state calls moves
         * the parser.
         */
        @Override public void setNextState(ParseState state) { current = state; }
        /**
         * Builds a new start state on each call, so pipelined messages are parsed from a clean
         * state.
         */
        @Override public ParseState getNextState() {
            return requests ? new RequestLineState(this) : new StatusLineState(this);
        }
        @Override public void setRequestLine(String method, String path) { events.add(method + " " + path); }
        @Override public void setStatusCode(int statusCode) { events.add("status " + statusCode); }
        @Override public String getMethod() { return method; }
        @Override public void setCurrentState(ParseState state) { current = state; }
        @Override public void messageComplete(int byteCount) { events.add("size " + byteCount); }
        @Override public ParseState getCurrentState() { return current; }
        @Override public void setHost(String host) { events.add("host " + host); }

        /** Feeds a block to the current state and the states that follow it; a length of -1 ends the stream. */
        void consume(byte[] bytes, int offset, int length) {
            // A length of -1 marks end of stream and is passed on once, without the loop below.
            if (length == -1) {
                current.consumeBytes(bytes, offset, -1);
                return;
            }
            int done = 0;
            while (done < length) {
                // A state may take only part of the block, for example up to the end of a message;
                // the rest goes to whichever state is now current.
                int n = current.consumeBytes(bytes, offset + done, length - done);
                // Stops if a state takes nothing, which would otherwise loop forever.
                if (n <= 0) {
                    break;
                }
                done += n;
            }
        }
    }

    /** Feeds the text byte by byte, and in one block to a second host: both see the same. */
    private static List<String> parse(boolean requests, String method, String text, boolean close) {
        // ISO-8859-1 gives one byte per char, so each expected "size" can use String.length().
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        Host single = new Host(requests);
        Host block = new Host(requests);
        single.method = block.method = method;
        for (byte b : bytes) {
            // Masking with 0xFF keeps bytes in 0..255, so no data byte can equal -1, the
            // end-of-stream value used below.
            single.getCurrentState().consumeByte(b & 0xFF);
        }
        block.consume(bytes, 0, bytes.length);
        if (close) {
            single.getCurrentState().consumeByte(-1);
            block.consume(bytes, 0, -1);
        }
        // Byte-wise and block-wise feeding must report exactly the same events.
        assertEquals(single.events, block.events);
        return block.events;
    }

    @Test
    public void pipelinedRequestsWithFixedLengthBody() {
        // Content-Length 5 covers "hello"; the second Host header after it is not reported, only
        // "one.example"; the size is the whole message, head plus body.
        String first = "POST /a?q=1 HTTP/1.1\r\nHost: one.example\r\nContent-Length: 5\r\nHost: other\r\n\r\nhello";
        // A lower-case "host:" header is still recognised.
        String second = "GET /b HTTP/1.1\r\nhost: two.example\r\n\r\n";
        assertEquals(Arrays.asList("POST /a?q=1", "host one.example", "size " + first.length(),
                "GET /b", "host two.example", "size " + second.length()),
                parse(true, null, first + second, false));
    }

    @Test
    public void chunkedBodiesWithTrailers() {
        // Chunk sizes are hex (4, 5); the ";ext=1" extension is skipped; the 0 chunk is followed
        // by a trailer line and a blank line before the size event.
        String response = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                + "4\r\nWiki\r\n5;ext=1\r\npedia\r\n0\r\nX-Trailer: 1\r\n\r\n";
        // Follows at once to check the parser restarts after a chunked message.
        String next = "HTTP/1.1 201 Created\r\nContent-Length: 2\r\n\r\nok";
        assertEquals(Arrays.asList("status 200", "size " + response.length(), "status 201", "size " + next.length()),
                parse(false, "GET", response + next, false));

        // Chunked bodies are handled in requests as well as responses.
        String request = "PUT /c HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n0\r\n\r\n";
        assertEquals(Arrays.asList("PUT /c", "size " + request.length()), parse(true, null, request, false));
    }

    @Test
    public void responsesWithoutBody() {
        // A response to HEAD has no body despite Content-Length 10, so the size is the head alone.
        String head = "HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\n";
        assertEquals(Arrays.asList("status 200", "size " + head.length()), parse(false, "HEAD", head, false));

        String noContent = "HTTP/1.1 204 No Content\r\n\r\n";
        // 204 and 304 carry no body; the 304's Content-Length 10 is ignored.
        String notModified = "HTTP/1.1 304 Not Modified\r\nContent-Length: 10\r\n\r\n";
        assertEquals(Arrays.asList("status 204", "size " + noContent.length(),
                "status 304", "size " + notModified.length()),
                parse(false, "GET", noContent + notModified, false));
    }

    @Test
    public void bodyUntilClose() {
        // HTTP/1.0 with neither length nor chunking: the body runs until the stream ends, which
        // `close` signals with -1.
        String response = "HTTP/1.0 200 OK\r\nServer: x\r\n\r\nall of this until the end";
        assertEquals(Arrays.asList("status 200", "size " + response.length()), parse(false, "GET", response, true));
    }

    @Test
    public void overLongHeaderLineIsSkipped() {
        // A 300-char header line is skipped while the following Host header is still read.
        char[] cookie = new char[300];
        Arrays.fill(cookie, 'c');
        String request = "GET / HTTP/1.1\r\nCookie: " + new String(cookie) + "\r\nHost: h\r\n\r\n";
        assertEquals(Arrays.asList("GET /", "host h", "size " + request.length()), parse(true, null, request, false));
    }

    @Test
    public void overLongOrMalformedLinesEndParsing() {
        // A 3000-char path makes the request line too long: parsing stops with no events at all.
        char[] path = new char[3000];
        Arrays.fill(path, 'p');
        Host host = new Host(true);
        byte[] bytes = ("GET /" + new String(path) + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
        host.consume(bytes, 0, bytes.length);
        assertSame(EndState.INSTANCE, host.getCurrentState());
        assertEquals(0, host.events.size());

        // Each ends parsing: text before the status line, a non-numeric code, a header without a
        // colon, a negative length, a non-hex chunk size.
        for (String bad : new String[] { "garbage\r\nHTTP/1.1 200 OK\r\n\r\n",
                "HTTP/1.1 abc OK\r\n\r\n",
                "HTTP/1.1 200 OK\r\nno colon here\r\n\r\n",
                "HTTP/1.1 200 OK\r\nContent-Length: -4\r\n\r\n",
                "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nzz\r\n" }) {
            host = new Host(false);
            bytes = bad.getBytes(StandardCharsets.ISO_8859_1);
            host.consume(bytes, 0, bytes.length);
            assertSame(bad, EndState.INSTANCE, host.getCurrentState());
            // Only size events are counted, since a status may already have been reported before
            // the bad line.
            assertEquals(bad, 0, host.events.stream().filter(e -> e.startsWith("size")).count());
        }
    }
}
