package a.a.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request. a(l) sends it on a background thread.
 */
public class k {

    private final String url;
    private final String method;
    private final String contentType;
    private final String body;

    public k(String url, String method, String contentType, String body) {
        this.url = url;
        this.method = method;
        this.contentType = contentType;
        this.body = body;
    }

    public void a(final l callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                k0 response;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    String message = conn.getResponseMessage();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    response = new k0(conn, code, message, in == null ? null : new l0(read(in)));
                } catch (IOException e) {
                    callback.a(k.this, e);
                    return;
                }
                callback.a(k.this, response);
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            text.write(buffer, 0, n);
        }
        in.close();
        return text.toString("UTF-8");
    }
}
