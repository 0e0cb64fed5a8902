/* Stand-in for the remote business system's sign-in: issues a token for a complete auth model, refuses an incomplete one. */
package com.kingdee.bos.qing.data.util;

import com.kingdee.bos.qing.data.model.designtime.source.authmodel.CosmicAuthModel;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TokenUtil {
    private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();

    public static String getAccessToken(CosmicAuthModel model, Map<String, String> headers) {
        String[] parts = { model.getCosmicServerAddress(), model.getTenantId(), model.getAccountId(), model.getAppId(),
                model.getAppSecret(), model.getUser() };
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                throw new IllegalArgumentException("incomplete auth model");
            }
        }
        String token = UUID.randomUUID().toString();
        ISSUED.add(token);
        headers.put("access_token", token);
        return token;
    }

    public static boolean isIssued(String token) {
        return ISSUED.contains(token);
    }
}
