/* Plain stand-in for the ad-consent SDK's error: a() is its code, b() its message. */
package c.a.a.b;

public class e {
    private final int code;
    private final String message;

    public e(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
