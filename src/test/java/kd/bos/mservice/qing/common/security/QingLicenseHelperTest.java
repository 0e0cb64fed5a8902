/*
 * Exercises QingLicenseHelper's static checks by writing directly into the platform helpers'
 * static state (form configs, dispatch services, licence mode, OEM flag) and into three database
 * tables. setUp saves the request context and licence mode, then installs a user, three forms and
 * a form service for app qlh_app. tearDown restores all of these and deletes every row whose FID
 * matches qlh_%, so any id a test inserts must carry that prefix.
 */
package kd.bos.mservice.qing.common.security;

import static kd.bos.mservice.qing.common.security.QingLicenseHelper.*;
import static org.junit.Assert.*;

import com.kingdee.bos.qing.common.exception.*;
import com.kingdee.bos.qing.common.strategy.license.QingLicenseCheckResult;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.dispatch.DispatchServiceHelper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QingLicenseHelperTest {
    /**
     * checkLicenseForPublish returns this message, with hasLicense true, when a publish id has no
     * usable row.
     */
    private static final String NOT_FOUND = "发布内容不存在或已被删除";
    /**
     * qlh_std is a standard form and qlh_cus a custom one; qlh_lost sits in app qlh_noapp, which
     * has no form service registered.
     */
    private static final String[] FORMS = {"qlh_std", "qlh_cus", "qlh_lost"};
    private RequestContext prev;
    private int mode;

    /**
     * Registered as qlh_app's form service: the plug-in for a page and control is their two names
     * joined by a dot, so pageA with ctrA gives pageA.ctrA.
     */
    public static class FormSvc {
        public String getQingCtrlPlugin(String pageId, String ctrKey) {
            return pageId + "." + ctrKey;
        }
    }

    @Before
    public void setUp() {
        prev = RequestContext.get();
        mode = LicenseServiceHelper.modeType;
        RequestContext.create(true).setUserId("73010");
        for (String id : FORMS) {
            FormConfig f = new FormConfig();
            f.setAppId(id.equals("qlh_lost") ? "qlh_noapp" : "qlh_app");
            f.setEntityTypeId(id);
            f.setCustomForm(id.equals("qlh_cus"));
            FormMetadataCache.FORM_CONFIGS.put(id, f);
        }
        // The key is the app id and the service name joined by a dot, so calls for app qlh_noapp
        // find no service.
        DispatchServiceHelper.SERVICES.put("qlh_app.FormService", new FormSvc());
    }

    @After
    public void tearDown() throws Exception {
        RequestContext.set(prev);
        LicenseServiceHelper.modeType = mode;
        DevVerifyServiceHelper.oemEnv = false;
        System.clearProperty("qing.dw.public.cloud");
        FormMetadataCache.FORM_CONFIGS.keySet().removeAll(Arrays.asList(FORMS));
        DispatchServiceHelper.SERVICES.remove("qlh_app.FormService");
        for (String t : new String[] {"T_QING_PUBLISH", "T_QING_PUSH_CONFIG_INFO", "T_QING_PUB_EMAIL_CONF"}) {
            sql("DELETE FROM " + t + " WHERE FID LIKE ?", "qlh_%");
        }
    }

    /**
     * With nothing licensed, every module and user-group check here answers false, both for the
     * current user and for another user id.
     */
    @Test
    public void moduleAndUserGroupChecksRefuse() throws Exception {
        assertFalse(checkQingAnalysisModule());
        assertFalse(checkUserInQingAnalysisGroup());
        assertFalse(checkUserInQingAnalysisGroup("73011"));
        assertFalse(checkQingReportModule());
        assertFalse(checkUserInQingReportGroup());
        assertFalse(checkUserInQingReportGroup("73011"));
        assertFalse(checkQingReportSnapCenterModule());
        assertFalse(checkQingGPTModule());
        assertFalse(checkUserInQingGPTGroup());
        assertFalse(checkQingModelerModule());
    }

    @Test
    public void licenceResultsTurnIntoTheirExceptions() throws Exception {
        // Each check returns a failed result whose message is a code. parse maps 3010002 to the
        // analysis NoLicenseException singleton, 3010005 to the report one and 3010008 to the
        // modeler one; assertSame checks them by identity.
        assertSame(QingLicenseException.NoLicenseException, parse(failed(checkQingAnalysisLicense(), "3010002")));
        assertSame(QingReportLicenseException.NoLicenseException, parse(failed(checkQingReportLicense(), "3010005")));
        assertSame(QingModelerLicenseException.NoLicenseException, parse(failed(checkQingModelerLicense(), "3010008")));
        assertSame(QingLicenseException.NoLicenseException, parse(failed(checkLicenseForTheme("qlh_theme"), "3010002")));
        assertSame(QingLicenseException.NotRegisteredUserException, parse(new QingLicenseCheckResult(false, "3010003")));
        assertSame(QingReportLicenseException.NotRegisteredUserException, parse(new QingLicenseCheckResult(false, "3010006")));
        // A result that holds the licence parses to no exception, even when its message is a known
        // code.
        assertNull(parse(new QingLicenseCheckResult(true, "3010002")));
        // An unknown message gives a plain QingLicenseException with error code 1030001 and that
        // message. A null message gives the fixed text check License failed.
        AbstractQingException e = parse(new QingLicenseCheckResult(false, "qlh_code"));
        assertEquals(QingLicenseException.class, e.getClass());
        assertEquals(1030001, e.getErrorCode());
        assertEquals("qlh_code", e.getMessage());
        e = parse(new QingLicenseCheckResult(false, null));
        assertEquals(QingLicenseException.class, e.getClass());
        assertEquals("check License failed", e.getMessage());
    }

    @Test
    public void embeddedControlCodes() {
        // The three-argument form gets the plug-in from the form service, while the two-argument
        // form takes it as given. Both answer 0 for qlh_std with pageA.ctrA or with no plug-in,
        // and -1 for pageA.ctrB, pageC.ctrC and every custom-form case shown.
        assertEquals(0, checkQingEmbededLicense("qlh_std", "pageA", null));
        assertEquals(-1, checkQingEmbededLicense("qlh_cus", "pageA", ""));
        assertEquals(0, checkQingEmbededLicense("qlh_std", "pageA", "ctrA"));
        assertEquals(-1, checkQingEmbededLicense("qlh_std", "pageA", "ctrB"));
        assertEquals(-1, checkQingEmbededLicense("qlh_std", "pageC", "ctrC"));
        assertEquals(-1, checkQingEmbededLicense("qlh_cus", "pageA", "ctrA"));
        assertEquals(0, checkQingEmbededLicense("qlh_std", null));
        assertEquals(-1, checkQingEmbededLicense("qlh_cus", ""));
        assertEquals(0, checkQingEmbededLicense("qlh_std", "pageA.ctrA"));
        assertEquals(-1, checkQingEmbededLicense("qlh_std", "pageA.ctrB"));
        assertEquals(-1, checkQingEmbededLicense("qlh_cus", "pageA.ctrA"));
    }

    @Test
    public void embeddedControlOemBranchAndMissingFormService() {
        // Outside OEM, resolving a plug-in for qlh_lost throws, because no service is registered
        // for its app.
        assertThrows(RuntimeException.class, () -> checkQingEmbededLicense("qlh_lost", "pageA", "ctrA"));
        // With the OEM flag on, the three-argument form answers -1 even for a null control and
        // returns -1 instead of throwing for qlh_lost. The two-argument form still passes
        // pageA.ctrA.
        DevVerifyServiceHelper.oemEnv = true;
        assertEquals(-1, checkQingEmbededLicense("qlh_std", "pageA", null));
        assertEquals(-1, checkQingEmbededLicense("qlh_std", "pageA", "ctrA"));
        assertEquals(-1, checkQingEmbededLicense("qlh_lost", "pageA", "ctrA"));
        assertEquals(0, checkQingEmbededLicense("qlh_std", "pageA.ctrA"));
    }

    @Test
    public void publishCheckBySource() throws Exception {
        // The rows are qlh_pub_r from extreport, qlh_pub_d from dashboard, qlh_pub_n with no
        // source, and qlh_pub_x with the unknown source qlh_bad.
        sql("INSERT INTO T_QING_PUBLISH VALUES (?, ?, NULL), (?, ?, NULL), (?, NULL, NULL), (?, ?, NULL)",
                "qlh_pub_r", "extreport", "qlh_pub_d", "dashboard", "qlh_pub_n", "qlh_pub_x", "qlh_bad");
        // An empty id, an id with no row, and a row with an unknown source all count as licensed
        // and carry the not-found message.
        for (String id : new String[] {"", "qlh_pub_none", "qlh_pub_x"}) {
            QingLicenseCheckResult r = checkLicenseForPublish(id);
            assertTrue(r.isHasLicense());
            assertEquals(NOT_FOUND, r.getMessage());
        }
        // extreport gets the report code 3010005; dashboard and a null source both get the
        // analysis code 3010002.
        failed(checkLicenseForPublish("qlh_pub_r"), "3010005");
        failed(checkLicenseForPublish("qlh_pub_d"), "3010002");
        failed(checkLicenseForPublish("qlh_pub_n"), "3010002");
    }

    @Test
    public void pushCheckByTarget() throws Exception {
        sql("INSERT INTO T_QING_PUBLISH VALUES (?, ?, NULL)", "qlh_pub_r", "extreport");
        sql("INSERT INTO T_QING_PUSH_CONFIG_INFO VALUES (?, ?, ?)", "qlh_cfg_l", "qlh_tag", "EXTREPORT");
        sql("INSERT INTO T_QING_PUB_EMAIL_CONF VALUES (?, ?, ?)", "qlh_cfg_e", "qlh_pub_r", "analysis");
        failed(checkLicenseForPush("lapp", "qlh_cfg_l"), "3010005");
        // The email config answers 3010005, as its publish qlh_pub_r does. An email lookup of the
        // lapp config id finds no email row and gives 3010002, and an unknown type fails with a
        // message naming that type.
        failed(checkLicenseForPush("email", "qlh_cfg_e"), "3010005");
        failed(checkLicenseForPush("email", "qlh_cfg_l"), "3010002");
        failed(checkLicenseForPush("sms", "qlh_cfg_l"), "未知定时推送类型：sms");
    }

    @Test
    public void dataPlatformRefusesOnPrivateAndPublicCloud() throws Exception {
        for (String publicCloud : new String[] {"false", "true"}) {
            // Both values of the public-cloud property are tried and every data-platform check
            // stays false; tearDown clears the property.
            System.setProperty("qing.dw.public.cloud", publicCloud);
            assertFalse(checkDataCloudLicense());
            assertFalse(checkQingDwAccess());
            assertFalse(checkQingDwModule(false));
            assertFalse(checkQingDwModule(true));
            assertFalse(checkQingDwTrialLicense());
        }
    }

    @Test
    public void storageSizesAndProductMode() {
        // A snapshot of the assigned counts, used to show that updateLicenseSize changes nothing.
        Map<Long, Integer> counts = new HashMap<>(LicenseServiceHelper.ASSIGN_COUNTS);
        for (int m : new int[] {3, 4}) {
            LicenseServiceHelper.modeType = m;
            // isCosmicK3CloudProduct is true only for mode 4. getProductModeType echoes the mode,
            // and both storage sizes are 0 in either mode.
            assertEquals(m == 4, isCosmicK3CloudProduct());
            assertFalse(isCosmicK3CloudFormalProduct());
            assertEquals(m, getProductModeType());
            assertEquals(0, getQingStorageSize());
            assertEquals(0, getQingDWStorageSize());
            updateLicenseSize("qlh_acc");
            assertEquals(counts, LicenseServiceHelper.ASSIGN_COUNTS);
        }
    }

    private static QingLicenseCheckResult failed(QingLicenseCheckResult r, String message) {
        assertFalse(r.isHasLicense());
        assertEquals(message, r.getMessage());
        return r;
    }

    /**
     * Returns the exception that parseLicenseCheckResult throws, or null when it returns normally.
     */
    private static AbstractQingException parse(QingLicenseCheckResult r) {
        try {
            parseLicenseCheckResult(r);
            return null;
        } catch (AbstractQingException e) {
            return e;
        }
    }

    private static void sql(String s, Object... params) throws Exception {
        try (Connection c = DB.getConnection(); PreparedStatement st = c.prepareStatement(s)) {
            for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
            st.execute();
        }
    }
}
