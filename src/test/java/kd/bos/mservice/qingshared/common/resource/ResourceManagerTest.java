/*
 * Checks ResourceManager for tenants set through a fresh request context. The licensed storage
 * size is read per tenant from T_QING_TENANT_PAYSIZE, and hasResourceManager is decided by two
 * system properties. tearDown restores both properties and deletes every rmTest row.
 */
package kd.bos.mservice.qingshared.common.resource;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import org.junit.After;
import org.junit.Test;

public class ResourceManagerTest {
    private static final String PUB = "qing.resource.manager.public.tenant", CLOUD = "qing.dw.public.cloud";
    /**
     * JUnit builds a new instance for each test, so these hold the property values from before
     * that test.
     */
    private final String pub = System.getProperty(PUB), cloud = System.getProperty(CLOUD);

    @After
    public void tearDown() throws Exception {
        RequestContext.set(null);
        restore(PUB, pub);
        restore(CLOUD, cloud);
        sql("DELETE FROM T_QING_TENANT_PAYSIZE WHERE FTENANTID LIKE ?", "rmTest%");
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    private static void sql(String s, Object... params) throws Exception {
        try (Connection c = DB.getConnection(); PreparedStatement st = c.prepareStatement(s)) {
            for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
            st.execute();
        }
    }

    private static ResourceManager manager(String tenantId) {
        // The manager is built after this request context, and the tenant set here is the one it
        // reads.
        RequestContext.create(true).setTenantId(tenantId);
        return new ResourceManager(new QingIntegratedContext());
    }

    @Test
    public void licenceRefusedStorageSizeIsTenantPaidSize() throws Exception {
        sql("INSERT INTO T_QING_TENANT_PAYSIZE VALUES (?, ?)", "rmTestPaid", 512);
        assertEquals(512, manager("rmTestPaid").getLicenseStorageSize());
        // A tenant with no paid-size row gets 0.
        assertEquals(0, manager("rmTestUnpaid").getLicenseStorageSize());
    }

    @Test
    public void tenantPropertyOverridesPublicCloud() {
        System.clearProperty(CLOUD);
        // When the tenant property is set, it decides the result: "TRUE" gives true without the
        // cloud property, and "yes" gives false even with cloud "true".
        System.setProperty(PUB, "TRUE");
        assertTrue(manager("rmTest1").hasResourceManager());
        System.setProperty(CLOUD, "true");
        System.setProperty(PUB, "yes");
        assertFalse(manager("rmTest1").hasResourceManager());
    }

    @Test
    public void withoutTenantPropertyFollowsPublicCloud() {
        // Without the tenant property, the result follows the cloud property.
        System.clearProperty(PUB);
        System.setProperty(CLOUD, "true");
        assertTrue(manager("rmTest1").hasResourceManager());
        System.clearProperty(CLOUD);
        assertFalse(manager("rmTest1").hasResourceManager());
    }
}
