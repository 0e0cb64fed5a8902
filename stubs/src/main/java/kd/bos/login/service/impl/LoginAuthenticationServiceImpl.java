/* Stand-in for the business platform's sign-in service: issues a random code for an account and
 * user and remembers it in a static map. */
package kd.bos.login.service.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dc.api.model.Account;

public class LoginAuthenticationServiceImpl {
    public static final Map<String, Map<String, Object>> CODES = new ConcurrentHashMap<>();

    public Map<String, Object> generateAuthorizaCode(Object request, Account account, String userId) {
        if (account == null) {
            throw new IllegalArgumentException("unknown account");
        }
        Map<String, Object> result = new HashMap<>();
        String code = UUID.randomUUID().toString();
        result.put("code", code);
        result.put("accountId", account.getAccountId());
        result.put("userId", userId);
        CODES.put(code, new HashMap<>(result));
        return result;
    }
}
