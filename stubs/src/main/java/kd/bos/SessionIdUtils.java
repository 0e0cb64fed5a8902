/* Stand-in for the business platform's session id generator: a fresh random id per call. */
package kd.bos;

import java.util.UUID;

public class SessionIdUtils {
    public static String newSessionId() {
        return UUID.randomUUID().toString();
    }
}
