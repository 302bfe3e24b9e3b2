package a.a.a.a;

/**
 * The body of a response.
 */
public class l0 {

    private final String text;

    l0(String text) {
        this.text = text;
    }

    public String l() {
        return text;
    }
}
