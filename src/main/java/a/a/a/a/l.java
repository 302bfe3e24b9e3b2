package a.a.a.a;

import java.io.IOException;

/**
 * The response callback of a request: exactly one of the two is called.
 */
public interface l {

    void a(k call, k0 response);

    void a(k call, IOException e);
}
