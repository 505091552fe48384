// Stand-in for the carrier one-tap login SDK (not served; its real names are not known, so it keeps
// the names the app calls). There is no carrier here: pre-fetching the phone number always fails.
package e.d.a;

public class a {
    /** The SDK's code for a successful pre-fetch; this stand-in never answers it. */
    public static final int CODE_SUCCESS = 1022;
    public static final int CODE_NO_CARRIER = 1023;
    private static final a INSTANCE = new a();

    public interface PhoneInfoListener {
        void a(int code, String result);
    }

    public static a b() {
        return INSTANCE;
    }

    /** Pre-fetches the phone number of the SIM for one-tap login. */
    public void c(PhoneInfoListener listener) {
        listener.a(CODE_NO_CARRIER, "{\"message\":\"no carrier network\"}");
    }
}
