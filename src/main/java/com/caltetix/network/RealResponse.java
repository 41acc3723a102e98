/*
 * Public-field holder for one HTTP response's code, headers, length, body and error streams, and
 * any caught exception.
 */
package com.caltetix.network;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class RealResponse {
    public InputStream errorStream;

    public InputStream inputStream;

    public int code;

    public Map<String, List<String>> headers;

    public Exception exception;

    public long contentLength;
}
