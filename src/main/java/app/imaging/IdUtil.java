package app.imaging;

import java.util.UUID;

public class IdUtil {
    /**
     * A random 32-character hex id (a UUID without its dashes), different on every call.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
