/* Stand-in for the analysis engine's business-system auth model: where and as whom to sign in. */
package com.kingdee.bos.qing.data.model.designtime.source.authmodel;

public class CosmicAuthModel extends AbstractAuthModel {
    private String cosmicServerAddress;
    private String accountId;
    private String appId;
    private String appSecret;
    private String user;

    public String getCosmicServerAddress() {
        return cosmicServerAddress;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getUser() {
        return user;
    }
}
