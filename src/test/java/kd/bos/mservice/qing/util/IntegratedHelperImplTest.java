package kd.bos.mservice.qing.util;

import static java.util.Arrays.asList;
import static kd.bos.mservice.qing.util.IntegratedHelperImpl.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.kingdee.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.kingdee.bos.qing.preset.strategy.QingUserStrategy;
import com.kingdee.bos.qing.util.IntegratedHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.*;
import java.util.function.Predicate;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.*;
import kd.bos.db.DB;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.*;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.form.*;
import kd.bos.instance.Instance;
import kd.bos.lang.Lang;
import kd.bos.logging.logback.kafka.*;
import kd.bos.login.service.impl.LoginAuthenticationServiceImpl;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.permission.api.RoleInfo;
import kd.bos.servicehelper.*;
import kd.bos.servicehelper.devportal.*;
import kd.bos.servicehelper.inte.*;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.permission.*;
import kd.bos.servicehelper.user.UserServiceHelper;
import org.junit.*;

public class IntegratedHelperImplTest {
	private static final IIntegratedHelperStrategy H = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
	private static final String P = QingUserStrategy.PRESET_USER_ID, A = "7301001", B = "7301002", C = "7301003",
			PN = "系统预置", NF = "该账号不存在或已被删除", G = "47150e89000000ac";
	private final List<Runnable> undo = new ArrayList<>();
	private RequestContext prev, rc;

	@Before
	public void setUp() {
		prev = RequestContext.get();
		rc = RequestContext.create(true);
		rc.setUserId(A);
		rc.setTenantId("ih_t");
		rc.setAccountId("ih_a1");
		rc.setTraceId("ih_tr" + System.nanoTime());
	}

	@After
	public void tearDown() {
		for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
		RequestContext.set(prev);
	}

	private <K, V> void put(Map<K, V> m, K k, V v) {
		boolean had = m.containsKey(k);
		V old = m.put(k, v);
		undo.add(() -> { if (had) m.put(k, old); else m.remove(k); });
	}

	private <T> void add(List<T> l, T t) {
		l.add(t);
		undo.add(() -> l.remove(t));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static DynamicObject obj(String k, Object v) {
		DynamicObject o = new DynamicObject();
		o.set(k, v);
		return o;
	}

	private static QingContext ctx(String user) {
		RequestContext r = RequestContext.create(false);
		r.setUserId(user);
		return new QingIntegratedContext(r);
	}

	private void grant(String user, String app, String item, String perm) {
		add(PermissionServiceHelper.GRANTS, new PermissionGrant(Long.parseLong(user), app, item, perm));
	}

	// refused without the grant, passed with exactly that grant
	private void chk(String user, String app, String item, String perm, Predicate<QingContext> check) {
		assertFalse(item, check.test(ctx(user)));
		grant(user, app, item, perm);
		assertTrue(item, check.test(ctx(user)));
	}

	private void app(String number, String id, String cloud) {
		AppInfo app = new AppInfo();
		app.setId(id);
		app.setCloudId(cloud);
		app.setName(new LocaleString("App1"));
		put(AppMetadataCache.APPS, number, app);
	}

	private void apps() {
		put(BizCloudServiceHelp.CLOUDS, "ih_c1", obj("name", new LocaleString("Cloud1")));
		app("ih_app", "ih_appid", "ih_c1");
	}

	private void form(String id, String app, String entity, String caption) {
		FormConfig f = new FormConfig();
		f.setAppId(app);
		f.setEntityTypeId(entity);
		f.setCaption(new LocaleString(caption));
		put(FormMetadataCache.FORM_CONFIGS, id, f);
	}

	private void entity(String number, String key, Class<?> type, boolean dbIgnore) {
		put(EntityMetadataCache.DATA_ENTITY_TYPES, number, new DataEntityType(new SimpleProperty(key, type), dbIgnore));
	}

	private static void sql(String s, Object... params) {
		try (Connection c = DB.getConnection(); PreparedStatement st = c.prepareStatement(s)) {
			for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
			st.execute();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void userLookups() {
		put(UserServiceHelper.USERS, 7301001L, map("id", 7301001L, "username", "ih_alice", "name", "Alice", "number", "E1", "enable", true,
				"entryentity", asList(map("dpt", obj("name", new LocaleString("Sales"))), map("dpt", obj("name", "Other")))));
		put(UserServiceHelper.USERS, 7301002L, map("id", 7301002L, "username", "ih_bob", "enable", false));
		List<Long> ids = new ArrayList<>(asList(7301001L, Long.valueOf(P), 7301002L, 7301003L));
		Map<String, Map<String, Object>> un = H.getUserAndName(ids);
		assertEquals(map("name", "Alice", "username", "ih_alice", "number", "E1", "dpt", "Sales"), un.get(A));
		assertEquals(map("name", PN, "username", Long.valueOf(P)), un.get(P));
		assertEquals(map("name", null, "username", "ih_bob", "number", null), un.get(B));
		assertEquals(map("name", NF, "username", C), un.get(C));
		assertEquals(4, un.size());
		assertFalse(ids.contains(Long.valueOf(P)));
		assertNull(H.getUserAndName(new ArrayList<>()));
		assertEquals(asList(PN, "Alice", null, NF, null), asList(H.getUserName(P), H.getUserName(A), H.getUserName(B), H.getUserName(C), H.getUserName("x")));
		assertEquals(asList("Alice"), H.getUserNames(asList(A, C)));
		assertTrue(H.getUserNames(asList(A, "x")).isEmpty());
		assertEquals(map(P, PN, A, "Alice", C, NF), H.getUserNamesByUserIds(asList(P, A, C)));
		assertEquals(Collections.singletonMap(P, PN), H.getUserNamesByUserIds(asList(P, A, "x")));
		assertEquals(asList("E1", null, null), asList(H.getJobId(A), H.getJobId(B), H.getJobId("x")));
		assertEquals(asList("E1"), H.getJobIds(asList(B, A, C)));
		assertTrue(H.getJobIds(asList(A, "x")).isEmpty());
		assertTrue(H.isNormalUser(A));
		assertFalse(H.isNormalUser(B) || H.isNormalUser(C) || H.isNormalUser("x"));
		assertEquals(asList(A), H.getValidUserIds(asList(B, A, C)));
		assertTrue(H.getValidUserIds(asList(A, "x")).isEmpty());
	}

	@Test
	public void userIdByNameReadsPlatformUserTable() {
		undo.add(() -> sql("DELETE FROM bos_user WHERE id = ?", 7301001L));
		sql("INSERT INTO bos_user VALUES (?, ?, ?)", 7301001L, "ih_alice", "Alice");
		assertEquals(A, H.getUserIdByName("ih_alice"));
		assertNull(H.getUserIdByName("ih_nobody"));
		assertThrows(IllegalArgumentException.class, () -> H.getUserIdByName(""));
	}

	@Test
	public void rolesAndPresetIds() {
		put(PermissionServiceHelper.ROLES, "ih_r1", new RoleInfo("ih_r1", "Role1", "R01", true));
		put(PermissionServiceHelper.ROLES, "ih_r2", new RoleInfo("ih_r2", "Role2", "R02", false));
		Set<String> both = new HashSet<>(asList("ih_r1", "ih_r2"));
		put(PermissionServiceHelper.USER_ROLES, 7301001L, both);
		put(PermissionServiceHelper.USER_ROLES, 7301002L, Collections.singleton("ih_r1"));
		assertEquals(asList("Role1", "R01", null, null), asList(H.getRoleName("ih_r1"), H.getRoleNum("ih_r1"), H.getRoleName("ih_no"), H.getRoleNum("ih_no")));
		assertEquals(both, H.getUserRoleIds(A));
		assertEquals(both, H.getUserRoleIds());
		assertThrows(NumberFormatException.class, () -> H.getUserRoleIds("x"));
		assertEquals(new HashSet<>(asList(A, B)), new HashSet<>(H.getUserIdsByRoleId("ih_r1")));
		assertTrue(H.getUserIdsByRoleId("ih_no").isEmpty());
		assertEquals(asList("ih_r1"), H.getValidRoleIds(asList("ih_r2", "ih_r1", "ih_no")));
		assertEquals(QingUserStrategy.PRESET_ROLE_ID, H.getQingAdminRoleID());
		assertEquals(P, H.getPresetUserId());
		assertEquals(P, IntegratedHelper.getPresetUserId());
	}

	@Test
	public void cloudAppAndMenuNames() {
		apps();
		AppMenuElement menu = new AppMenuElement();
		menu.setName(new LocaleString("Menu1"));
		put(BizAppServiceHelp.MENUS, "ih_appid", Collections.singletonMap("ih_m1", menu));
		assertEquals("Cloud1/App1", getAppFullPath("ih_app"));
		assertEquals("App1", getAppNameById("ih_appid"));
		assertEquals("APP_HAS_BEEN_DELETED", getAppNameById("ih_no"));
		assertEquals("ih_appid", getAppIdByAppNumber("ih_app"));
		assertEquals("Menu1", getAppMenuNameById("ih_appid", "ih_m1"));
		assertEquals("APP_MENU_HAS_BEEN_DELETED", getAppMenuNameById("ih_appid", "ih_m2"));
		assertEquals("Cloud1", getCloudNameByAppId("ih_appid"));
		assertEquals("CLOUD_HAS_BEEN_DELETED", getCloudNameById("ih_no"));
		assertEquals("CLOUD_HAS_BEEN_DELETED", getCloudNameByAppId("ih_no"));
		assertThrows(NullPointerException.class, () -> getAppFullPath("ih_no"));
		rc.setLang(Lang.en_US);
		assertEquals("Cloud1", getCloudNameById("ih_c1"));
		assertNull(getCloudNameByAppId("ih_appid"));
	}

	@Test
	public void formAndEntityMetadata() {
		apps();
		form("ih_f1", "ih_app", "ih_e1", "Form1");
		form("ih_f2", null, "ih_e2", " ");
		form("ih_f3", "ih_gone", "ih_e3", "F3");
		entity("ih_e1", "fid", String.class, false);
		entity("ih_e2", "id", Long.class, false);
		entity("ih_e3", "id", String.class, true);
		put(FormMetadataCache.LIST_METAS, "ih_f1", map("BillList", "{\"type\":\"BillList\",\"items\":[{\"type\":\"ListGridView\",\"items\":[{}]}]}"));
		put(FormMetadataCache.LIST_METAS, "ih_f2", map("BillList", "{\"type\":\"BillList\"}"));
		put(FormMetadataCache.LIST_METAS, "ih_f3", map("Other", "{}"));
		assertEquals("ih_app", H.getAppIdByFormId("ih_f1"));
		assertNull(H.getAppIdByFormId("ih_no"));
		assertTrue(H.queryFormExist("ih_f1"));
		assertFalse(H.queryFormExist("ih_f2") || H.queryFormExist("ih_no"));
		assertEquals(asList("Form1", "ih_f2", "ih_no"),
				asList(H.queryFormDisplayName("ih_f1"), H.queryFormDisplayName("ih_f2"), H.queryFormDisplayName("ih_no")));
		assertEquals("Cloud1/App1", H.queryEntityFullPath("ih_f1"));
		assertEquals("CLOUD_HAS_BEEN_DELETED/APP_HAS_BEEN_DELETED", H.queryEntityFullPath("ih_f2"));
		assertNull(H.queryEntityFullPath("ih_f3"));
		assertEquals(map("ih_f1", "Cloud1/App1", "ih_no", null), H.queryEntityFullPath(asList("ih_f1", "ih_no", "ih_f1")));
		assertEquals("fid", getEntityPrimaryKeyName("ih_f1"));
		assertEquals(asList("String", "Long", "Long"), asList(getEntityPrimaryDataType("ih_f1"),
				getEntityPrimaryDataType("ih_f2"), getEntityPrimaryDataType("ih_f3")));
		assertTrue(checkEntityHasListView("ih_f1"));
		assertFalse(checkEntityHasListView("ih_f2") || checkEntityHasListView("ih_f3") || checkEntityHasListView("ih_no"));
	}

	@Test
	public void presetUserShortcut() {
		apps();
		QingContext p = ctx(P);
		List<Predicate<QingContext>> pass = asList(H::checkMapPermission, H::checkQingModelerPermission,
				H::checkQingModelerPresetPermission, H::checkQingDWPresetPermission, H::checkQingDWDataCatalogManagePermission,
				H::checkQingMetricLibraryPermission, H::checkExtreportPermission, H::checkExtReportPresetManagePermission,
				H::checkQingDwPermission, H::checkQingDwStoragePermission, c -> H.checkRptAccessRecordPermission(c, "ih_no"),
				c -> H.checkRptCreateRecordPermission(c, "ih_no"), c -> H.checkPublishPermPermission(c, "ih_no"));
		for (Predicate<QingContext> check : pass) assertTrue(check.test(p));
		List<Predicate<QingContext>> refuse = asList(H::checkQingRptSnapCenterPermission, H::checkMacroPermission,
				c -> H.checkLappManagePermission(c, "ih_app"), c -> H.checkMacroPermission(c, "qing"),
				c -> H.checkDBCenterPermission(c.getUserId()));
		for (Predicate<QingContext> check : refuse) assertFalse(check.test(p));
	}

	@Test
	public void grantDecidedChecks() {
		apps();
		app("qing_rpt", "ih_rptid", null);
		chk(A, "qing_map", "qing_map_index", G, H::checkMapPermission);
		chk(A, "qing_modeler", "qing_modeler_apphome", G, H::checkQingModelerPermission);
		chk(A, "qing_modeler", "qing_modeler_apphome", "3TYSX90I6INR", H::checkQingModelerPresetPermission);
		chk(A, "qing_dw", "preset_workspace", "4S6=1DPCQ83G", H::checkQingDWPresetPermission);
		chk(A, "qing_dw", "qing_dw_datacatalog", "5PAV1630MSLR", H::checkQingDWDataCatalogManagePermission);
		chk(A, "qing_dw", "qing_dw_apphome", G, H::checkQingDwPermission);
		chk(A, "qing_dw", "qing_dw_storage", G, H::checkQingDwStoragePermission);
		chk(A, "metric_library", "metric_library_apphome", G, H::checkQingMetricLibraryPermission);
		chk(A, "qing_rpt", "qing_rpt_apphome", G, H::checkExtreportPermission);
		chk(A, "qing_rpt", "qing_rpt_snapcenter", G, H::checkQingRptSnapCenterPermission);
		chk(A, "ih_rptid", "qing_rpt_apphome", "37=775XZ9K5N", H::checkExtReportPresetManagePermission);
		chk(A, "ih_appid", "qing_rpt_apphome", "52Q83ID7LTP7", c -> H.checkLappManagePermission(c, "ih_app"));
		chk(A, "ih_appid", "qing_rpt_access_record", G, c -> H.checkRptAccessRecordPermission(c, "ih_app"));
		chk(A, "ih_appid", "qing_rpt_create_record", G, c -> H.checkRptCreateRecordPermission(c, "ih_app"));
		chk(A, "ih_appid", "qing_publishperm", G, c -> H.checkPublishPermPermission(c, "ih_app"));
		chk(B, "ih_appid", "qing_rpt_publishperm", G, c -> H.checkPublishPermPermission(c, "ih_app"));
		chk(A, "ih_app", "qing_code_library", G, c -> H.checkCodeLibPermission(c, "ih_app"));
		chk(A, "ih_app", "qing_code_library", "55S2EZTVQTA4", c -> H.checkChartDevPermission(c, "ih_app"));
		chk(A, "sys", "db_center_permission", G, c -> H.checkDBCenterPermission(c.getUserId()));
		chk(A, "qing", "qing_macro_manage", G, H::checkMacroPermission);
		chk(B, "qing_rpt", "qing_rpt_macro_manage", G, H::checkMacroPermission);
		chk(C, "qing_modeler", "qing_modeler_macro_manage", G, H::checkMacroPermission);
		assertFalse(H.checkMacroPermission(ctx("x")) || H.checkExtReportPresetManagePermission(ctx("x")));
		assertThrows(NumberFormatException.class, () -> H.checkMapPermission(ctx("x")));
	}

	@Test
	public void appWhitelistsAndDerivedItems() {
		for (String a : new String[] {"qing", "qing_rpt", "qing_modeler", "qing_dw"}) {
			chk(A, a, a + "_macro_manage", G, c -> H.checkMacroPermission(c, a));
			chk(A, a, a + "_db_manage", G, c -> H.checkDBManagePermission(c, a));
		}
		for (String a : new String[] {"qing", "qing_rpt"}) {
			chk(A, a, a + "_imagelib", G, c -> H.checkImageLibraryPermission(c, a));
			chk(A, a, a + "_imagelib", "2JN0/YXOJ8+C", c -> H.checkImageLibraryPublicPermission(c, a));
			chk(A, a, a + "_resource_statisstics", G, c -> H.checkResourceStatisticsPermission(c, a));
			chk(A, a, a + "_access_analysis", G, c -> H.checkAccessAnalysisPermission(c, a));
		}
		for (String a : new String[] {"ih_app", "qing_dw"}) {
			for (String s : new String[] {"_macro_manage", "_db_manage", "_imagelib", "_resource_statisstics", "_access_analysis"}) grant(A, a, a + s, G);
			grant(A, a, a + "_imagelib", "2JN0/YXOJ8+C");
		}
		QingContext c = ctx(A);
		assertFalse(H.checkMacroPermission(c, "ih_app") || H.checkDBManagePermission(c, "ih_app"));
		assertFalse(H.checkImageLibraryPermission(c, "qing_dw") || H.checkImageLibraryPublicPermission(c, "qing_dw")
				|| H.checkResourceStatisticsPermission(c, "qing_dw") || H.checkAccessAnalysisPermission(c, "qing_dw"));
		chk(A, "ih_app", "ih_app_font_library", G, x -> H.checkFontLibPermission(x, "ih_app"));
		assertFalse(H.checkMacroPermission(ctx("x"), "qing"));
	}

	@Test
	public void dateFormattingAndTimeZone() {
		put(InteServiceHelper.USER_FORMATS, 7301001L, new UserFormat(new DateFormatSetting("dd/MM/yyyy", "HH.mm.ss", "GMT+1")));
		Date d = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 5, 30).getTime();
		assertEquals("05/03/2024 14.05.30", H.formatDateTime(d));
		assertEquals("05/03/2024", H.formatDate(d));
		assertEquals("14.05.30", H.formatTime(d));
		assertEquals("", H.formatDateTime(null) + H.formatDate(null) + H.formatTime(null));
		Date x = new Date(1710066600000L);
		// "-3" means GMT-3, "1" GMT+1; the wall time is read back in the user's GMT+1
		assertEquals(new Date(x.getTime() - 4 * 3600000L), H.convertToTimeZoneDate("-3", x));
		assertEquals(x, H.convertToTimeZoneDate("1", x));
		rc.setUserId(C);
		assertSame(x, H.convertToTimeZoneDate("8", x));
	}

	private static List<String> who(QingContext c) {
		return asList(c.getTenantId(), c.getAccountId(), c.getUserId());
	}

	@Test
	public void scheduleContextsTenantAndAccounts() {
		assertEquals(asList("ih_t2", "ih_a2", B), who(H.createScheduleContext("ih_t2", "ih_a2", B)));
		assertEquals(asList("ih_t2", "ih_a2", "1"), who(H.createScheduleAdminContext("ih_t2", "ih_a2")));
		assertSame(rc, RequestContext.get());
		assertEquals("ih_t", H.getTenantId());
		add(AccountUtils.ACCOUNTS, new Account("ih_a1", "ih_t"));
		add(AccountUtils.ACCOUNTS, new Account("ih_a3", "ih_t3"));
		add(AccountUtils.ACCOUNTS, new Account("ih_a2", "ih_t"));
		assertEquals(asList("ih_a1", "ih_a2"), H.getAllAccountIds("ih_t"));
	}

	@Test
	public void permissionUsersOfEntity() {
		if (!BusinessDataServiceHelper.ROWS.containsKey("bos_objecttype")) put(BusinessDataServiceHelper.ROWS, "bos_objecttype", new ArrayList<>());
		add(BusinessDataServiceHelper.ROWS.get("bos_objecttype"), obj("number", "ih_ent"));
		put(EntityMetadataCache.PERMISSION_CONTROL_TYPES, "ih_ent", new PermissionControlType("DIM_NULL"));
		grant(A, "ih_app", "ih_ent", G);
		grant(A, "ih_app2", "ih_ent", "ih_p2");
		grant(B, "ih_app", "ih_ent", G);
		grant(C, "ih_app", "ih_ent2", G);
		List<String> users = H.getPermissionUserByEntityNumber("ih_ent");
		Collections.sort(users);
		assertEquals(asList(A, B), users);
	}

	private static List<String> f(JSONObject o, String... keys) {
		List<String> l = new ArrayList<>();
		for (String k : keys) l.add(o.getString(k));
		return l;
	}

	@Test
	public void bizLogAndMetricsGoToLogQueue() {
		Map<String, String> labels = Collections.singletonMap("k", "v");
		Date d = new Date(1710066600000L);
		H.record("ih_ap", "ih_fm", "n1", d, labels, 2.5);
		H.bizMetrics("n2", d, labels, 3.0);
		List<KafkaMessage> mine = new ArrayList<>();
		for (KafkaMessage m : KafkaBlockingQueue.QUEUE) if (m.getMessage().contains(rc.getTraceId())) mine.add(m);
		KafkaBlockingQueue.QUEUE.removeAll(mine);
		String cl = Instance.getClusterName();
		assertEquals(3, mine.size());
		assertEquals(asList(cl + "-bizlog", cl + "-bizmetrics", cl + "-bizlog"),
				asList(mine.get(0).getTopic(), mine.get(1).getTopic(), mine.get(2).getTopic()));
		JSONObject r = JSONObject.parseObject(mine.get(0).getMessage());
		assertEquals(asList("ih_t", "ih_a1", "ih_ap", "ih_fm", "n1", cl, Instance.getInstanceId(), rc.getTraceId()),
				f(r, "tenantid", "accountid", "app", "form", "fnumber", "cluster", "instance", "traceid"));
		assertEquals("v", r.getJSONObject("labels").getString("k"));
		assertEquals(2.5, r.getDoubleValue("value"), 0);
		assertEquals(d, r.getDate("bizDate"));
		JSONObject m = JSONObject.parseObject(mine.get(1).getMessage());
		assertEquals(asList("n2", null, "ih_t"), f(m, "fnumber", "app", "tenantid"));
		assertEquals(3.0, m.getDoubleValue("value"), 0);
		assertEquals(mine.get(1).getMessage(), mine.get(2).getMessage());
	}

	@Test
	public void adminTicket() {
		add(AccountUtils.ACCOUNTS, new Account("ih_a1", "ih_t"));
		Map<String, String> t = H.generateAdminTicket();
		Map<String, Object> code = LoginAuthenticationServiceImpl.CODES.remove(t.get("ticket"));
		assertEquals(asList("1", "ih_a1"), asList(code.get("userId"), code.get("accountId")));
		assertEquals(asList("ih_a1", "ih_t"), asList(t.get("accountId"), t.get("tenantId")));
	}

	@Test
	public void licencePassThroughsRefuse() {
		String old = LicenseServiceHelper.pubTenantType;
		undo.add(() -> LicenseServiceHelper.pubTenantType = old);
		LicenseServiceHelper.pubTenantType = "ih_type";
		assertEquals("ih_type", H.getPubTenantType());
		assertFalse(H.checkQingDwTrialLicense() || H.checkDataCloudLicense());
		assertEquals(0, H.getQingDWStorageSize());
	}
}
