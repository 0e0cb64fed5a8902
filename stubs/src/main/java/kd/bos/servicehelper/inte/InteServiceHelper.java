/* Stand-in for the business platform's localization service: user formats held by user id in a
 * static map that callers fill. */
package kd.bos.servicehelper.inte;

import java.util.HashMap;
import java.util.Map;

public class InteServiceHelper {
    public static final Map<Long, UserFormat> USER_FORMATS = new HashMap<>();

    public static UserFormat getUserFormat(long userId) {
        return USER_FORMATS.get(userId);
    }
}
