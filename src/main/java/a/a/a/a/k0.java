package a.a.a.a;

import java.net.HttpURLConnection;

/**
 * The response to a request.
 */
public class k0 {

    private final HttpURLConnection connection;
    private final int code;
    private final String message;
    private final l0 body;

    k0(HttpURLConnection connection, int code, String message, l0 body) {
        this.connection = connection;
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /**
     * True for a 2xx status.
     */
    public boolean n() {
        return code >= 200 && code < 300;
    }

    public l0 i() {
        return body;
    }

    public String o() {
        return message;
    }

    public void close() {
        connection.disconnect();
    }
}
