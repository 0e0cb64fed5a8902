/*
 * Stand-in for the analysis engine starting the project: sets a user's request context, puts a
 * little platform data in place and calls a few jobs through the project's classes.
 */
package com.kingdee.bos.qing.example;

import com.kingdee.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.kingdee.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.kingdee.bos.qing.common.strategy.license.QingLicenseCheckResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.mservice.qing.common.security.QingLicenseHelper;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.resource.ResourceManager;
import kd.bos.servicehelper.user.UserServiceHelper;

public class EngineExample {
    public static void main(String[] args) throws Exception {
        RequestContext rc = RequestContext.create(true);
        rc.setUserId("1001");
        rc.setTenantId("tenant1");
        rc.setAccountId("account1");

        Map<String, Object> user = new HashMap<>();
        user.put("id", 1001L);
        user.put("username", "alice");
        user.put("name", "Alice");
        user.put("number", "E1001");
        user.put("enable", Boolean.TRUE);
        UserServiceHelper.USERS.put(1001L, user);
        FormConfig form = new FormConfig();
        form.setAppId("sales");
        form.setCaption(new LocaleString("Sales order"));
        FormMetadataCache.FORM_CONFIGS.put("sal_order", form);
        try (Connection connection = DB.getConnection();
             PreparedStatement paySize = connection.prepareStatement("INSERT INTO T_QING_TENANT_PAYSIZE VALUES (?, ?)");
             PreparedStatement publish = connection.prepareStatement("INSERT INTO T_QING_PUBLISH VALUES (?, ?, NULL)")) {
            paySize.setString(1, "tenant1");
            paySize.setInt(2, 20);
            paySize.execute();
            publish.setString(1, "pub1");
            publish.setString(2, "extreport");
            publish.execute();
        }

        IIntegratedHelperStrategy helper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
        System.out.println("user names: " + helper.getUserNamesByUserIds(Arrays.asList("1001", "1002", helper.getPresetUserId())));
        System.out.println("form sal_order exists: " + helper.queryFormExist("sal_order") + ", caption: " + helper.queryFormDisplayName("sal_order"));
        System.out.println("valid users: " + helper.getValidUserIds(Arrays.asList("1001", "1002")));
        print("analysis licence", QingLicenseHelper.checkQingAnalysisLicense());
        print("publish pub1 licence", QingLicenseHelper.checkLicenseForPublish("pub1"));
        System.out.println("embedded control on a built-in form: " + QingLicenseHelper.checkQingEmbededLicense("sal_order", "page1", null));
        System.out.println("storage size of tenant1: " + new ResourceManager(new QingIntegratedContext()).getLicenseStorageSize());
    }

    private static void print(String job, QingLicenseCheckResult result) {
        System.out.println(job + ": licensed " + result.isHasLicense() + ", message " + result.getMessage());
    }
}
