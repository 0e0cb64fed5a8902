/*
 * Runs the registered integrated helper strategy against static registries of users, roles,
 * grants, apps, clouds, forms, entities and accounts. Tests fill these registries through put, add
 * and grant, and each change records an undo step. The tests then assert lookups, fallback texts,
 * permission checks, date handling, contexts and log output. setUp installs a fresh request
 * context for USER_A in tenant ih_t and account ih_a1, with a unique trace id that several helper
 * calls read. tearDown replays the undo steps in reverse and restores the previous request
 * context.
 */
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
	/**
	 * Most tests reach the implementation through the strategy registered for
	 * IIntegratedHelperStrategy. The statically imported helper methods are called directly.
	 */
	private static final IIntegratedHelperStrategy HELPER = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
	/**
	 * The user ids are numeric strings, because several helpers parse ids as longs. "x" is used
	 * throughout as a non-numeric id. ANY_PERM is the permission id given for plain access grants.
	 */
	private static final String PRESET = QingUserStrategy.PRESET_USER_ID, USER_A = "7301001", USER_B = "7301002", USER_C = "7301003",
			PRESET_NAME = "系统预置", NOT_FOUND = "该账号不存在或已被删除", ANY_PERM = "47150e89000000ac";
	/**
	 * Compensating actions collected while a test changes shared static state; they run last-in
	 * first-out.
	 */
	private final List<Runnable> undo = new ArrayList<>();
	private RequestContext prev, rc;

	@Before
	public void setUp() {
		prev = RequestContext.get();
		rc = RequestContext.create(true);
		rc.setUserId(USER_A);
		rc.setTenantId("ih_t");
		rc.setAccountId("ih_a1");
		// nanoTime makes the trace id unique, which lets the log test pick its own messages out of
		// the shared queue.
		rc.setTraceId("ih_tr" + System.nanoTime());
	}

	@After
	public void tearDown() {
		// Reverse order matters when one key is put twice. The later undo restores the first
		// value, and then the earlier undo restores the original.
		for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
		RequestContext.set(prev);
	}

	private <K, V> void put(Map<K, V> m, K k, V v) {
		// containsKey is read separately because put returns null both for an absent key and for a
		// key mapped to null. Undo then either removes the key or restores the old value.
		boolean had = m.containsKey(k);
		V old = m.put(k, v);
		undo.add(() -> { if (had) m.put(k, old); else m.remove(k); });
	}

	private <T> void add(List<T> l, T t) {
		l.add(t);
		undo.add(() -> l.remove(t));
	}

	/**
	 * Builds a map from alternating key and value arguments. Keys must be strings, and an odd
	 * argument count throws ArrayIndexOutOfBoundsException.
	 */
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

	/**
	 * Wraps a separate request context that carries only a user id, so permission checks can run
	 * for any user.
	 */
	private static QingContext ctx(String user) {
		RequestContext r = RequestContext.create(false);
		r.setUserId(user);
		return new QingIntegratedContext(r);
	}

	private void grant(String user, String app, String item, String perm) {
		// The user id is parsed with Long.parseLong, so only numeric ids can be granted.
		add(PermissionServiceHelper.GRANTS, new PermissionGrant(Long.parseLong(user), app, item, perm));
	}

	// refused without the grant, passed with exactly that grant
	private void chk(String user, String app, String item, String perm, Predicate<QingContext> check) {
		assertFalse(item, check.test(ctx(user)));
		// Grants pile up across chk calls in a test and are removed only in tearDown. Each later
		// check therefore starts from the grants of the earlier ones.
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

	/**
	 * Registers cloud ih_c1 (Cloud1) and app number ih_app with id ih_appid. Path lookups and
	 * app-scoped checks need this pair.
	 */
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

	/**
	 * Entity type whose single property is its primary key; dbIgnore changes the reported primary
	 * type, as formAndEntityMetadata shows.
	 */
	private void entity(String number, String key, Class<?> type, boolean dbIgnore) {
		put(EntityMetadataCache.DATA_ENTITY_TYPES, number, new DataEntityType(new SimpleProperty(key, type), dbIgnore));
	}

	/**
	 * Runs one statement on the platform database. Failures are rethrown unchecked so that undo
	 * lambdas can call it.
	 */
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
		// The second entry's dpt holds a plain string, and only the first entry's department name
		// ends up in the result.
		put(UserServiceHelper.USERS, 7301001L, map("id", 7301001L, "username", "ih_alice", "name", "Alice", "number", "E1", "enable", true,
				"entryentity", asList(map("dpt", obj("name", new LocaleString("Sales"))), map("dpt", obj("name", "Other")))));
		put(UserServiceHelper.USERS, 7301002L, map("id", 7301002L, "username", "ih_bob", "enable", false));
		// The list is a mutable copy because getUserAndName removes the preset id from the list it
		// is given, as checked below.
		List<Long> ids = new ArrayList<>(asList(7301001L, Long.valueOf(PRESET), 7301002L, 7301003L));
		Map<String, Map<String, Object>> un = HELPER.getUserAndName(ids);
		assertEquals(map("name", "Alice", "username", "ih_alice", "number", "E1", "dpt", "Sales"), un.get(USER_A));
		// The preset id gets the preset name constant, and its username is the Long id itself, not
		// a string.
		assertEquals(map("name", PRESET_NAME, "username", Long.valueOf(PRESET)), un.get(PRESET));
		// The disabled USER_B has name and number null and no dpt key; the unknown USER_C gets the
		// not-found text as name and its id string as username.
		assertEquals(map("name", null, "username", "ih_bob", "number", null), un.get(USER_B));
		assertEquals(map("name", NOT_FOUND, "username", USER_C), un.get(USER_C));
		assertEquals(4, un.size());
		assertFalse(ids.contains(Long.valueOf(PRESET)));
		// Empty input yields null, not an empty map.
		assertNull(HELPER.getUserAndName(new ArrayList<>()));
		assertEquals(asList(PRESET_NAME, "Alice", null, NOT_FOUND, null), asList(HELPER.getUserName(PRESET), HELPER.getUserName(USER_A), HELPER.getUserName(USER_B), HELPER.getUserName(USER_C), HELPER.getUserName("x")));
		// The list variants drop not-found users, and one non-numeric id among the inputs makes
		// the whole result empty.
		assertEquals(asList("Alice"), HELPER.getUserNames(asList(USER_A, USER_C)));
		assertTrue(HELPER.getUserNames(asList(USER_A, "x")).isEmpty());
		// The map variant keeps USER_C with the not-found text. With "x" among the ids, only the
		// preset entry survives.
		assertEquals(map(PRESET, PRESET_NAME, USER_A, "Alice", USER_C, NOT_FOUND), HELPER.getUserNamesByUserIds(asList(PRESET, USER_A, USER_C)));
		assertEquals(Collections.singletonMap(PRESET, PRESET_NAME), HELPER.getUserNamesByUserIds(asList(PRESET, USER_A, "x")));
		// The job id is the user's number field; USER_B has none, so it gives null and getJobIds
		// skips it.
		assertEquals(asList("E1", null, null), asList(HELPER.getJobId(USER_A), HELPER.getJobId(USER_B), HELPER.getJobId("x")));
		assertEquals(asList("E1"), HELPER.getJobIds(asList(USER_B, USER_A, USER_C)));
		assertTrue(HELPER.getJobIds(asList(USER_A, "x")).isEmpty());
		// Only an existing, enabled user counts as normal or valid.
		assertTrue(HELPER.isNormalUser(USER_A));
		assertFalse(HELPER.isNormalUser(USER_B) || HELPER.isNormalUser(USER_C) || HELPER.isNormalUser("x"));
		assertEquals(asList(USER_A), HELPER.getValidUserIds(asList(USER_B, USER_A, USER_C)));
		assertTrue(HELPER.getValidUserIds(asList(USER_A, "x")).isEmpty());
	}

	@Test
	public void userIdByNameReadsPlatformUserTable() {
		// Cleanup is registered before the insert, so the row is deleted even when an assertion
		// fails.
		undo.add(() -> sql("DELETE FROM bos_user WHERE id = ?", 7301001L));
		sql("INSERT INTO bos_user VALUES (?, ?, ?)", 7301001L, "ih_alice", "Alice");
		assertEquals(USER_A, HELPER.getUserIdByName("ih_alice"));
		assertNull(HELPER.getUserIdByName("ih_nobody"));
		// An unknown name gives null, while an empty name is rejected with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> HELPER.getUserIdByName(""));
	}

	@Test
	public void rolesAndPresetIds() {
		// The two roles differ in the fourth RoleInfo argument, and getValidRoleIds below keeps
		// only ih_r1.
		put(PermissionServiceHelper.ROLES, "ih_r1", new RoleInfo("ih_r1", "Role1", "R01", true));
		put(PermissionServiceHelper.ROLES, "ih_r2", new RoleInfo("ih_r2", "Role2", "R02", false));
		Set<String> both = new HashSet<>(asList("ih_r1", "ih_r2"));
		put(PermissionServiceHelper.USER_ROLES, 7301001L, both);
		put(PermissionServiceHelper.USER_ROLES, 7301002L, Collections.singleton("ih_r1"));
		assertEquals(asList("Role1", "R01", null, null), asList(HELPER.getRoleName("ih_r1"), HELPER.getRoleNum("ih_r1"), HELPER.getRoleName("ih_no"), HELPER.getRoleNum("ih_no")));
		assertEquals(both, HELPER.getUserRoleIds(USER_A));
		// The no-argument form uses the user of the current request context, USER_A.
		assertEquals(both, HELPER.getUserRoleIds());
		// The user id is parsed as a long, so a non-numeric id throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> HELPER.getUserRoleIds("x"));
		assertEquals(new HashSet<>(asList(USER_A, USER_B)), new HashSet<>(HELPER.getUserIdsByRoleId("ih_r1")));
		assertTrue(HELPER.getUserIdsByRoleId("ih_no").isEmpty());
		assertEquals(asList("ih_r1"), HELPER.getValidRoleIds(asList("ih_r2", "ih_r1", "ih_no")));
		assertEquals(QingUserStrategy.PRESET_ROLE_ID, HELPER.getQingAdminRoleID());
		assertEquals(PRESET, HELPER.getPresetUserId());
		assertEquals(PRESET, IntegratedHelper.getPresetUserId());
	}

	@Test
	public void cloudAppAndMenuNames() {
		apps();
		AppMenuElement menu = new AppMenuElement();
		menu.setName(new LocaleString("Menu1"));
		// MENUS is keyed by app id, not app number, and then by menu id.
		put(BizAppServiceHelp.MENUS, "ih_appid", Collections.singletonMap("ih_m1", menu));
		// The full path is the cloud name, a slash and the app name, found from the app number.
		assertEquals("Cloud1/App1", getAppFullPath("ih_app"));
		assertEquals("App1", getAppNameById("ih_appid"));
		// Missing apps, menus and clouds give fixed marker strings rather than null, but
		// getAppFullPath throws NullPointerException for an unknown app.
		assertEquals("APP_HAS_BEEN_DELETED", getAppNameById("ih_no"));
		assertEquals("ih_appid", getAppIdByAppNumber("ih_app"));
		assertEquals("Menu1", getAppMenuNameById("ih_appid", "ih_m1"));
		assertEquals("APP_MENU_HAS_BEEN_DELETED", getAppMenuNameById("ih_appid", "ih_m2"));
		assertEquals("Cloud1", getCloudNameByAppId("ih_appid"));
		assertEquals("CLOUD_HAS_BEEN_DELETED", getCloudNameById("ih_no"));
		assertEquals("CLOUD_HAS_BEEN_DELETED", getCloudNameByAppId("ih_no"));
		assertThrows(NullPointerException.class, () -> getAppFullPath("ih_no"));
		// After the context language changes, the cloud name read by cloud id is unchanged, while
		// the one reached through the app id becomes null.
		rc.setLang(Lang.en_US);
		assertEquals("Cloud1", getCloudNameById("ih_c1"));
		assertNull(getCloudNameByAppId("ih_appid"));
	}

	@Test
	public void formAndEntityMetadata() {
		apps();
		form("ih_f1", "ih_app", "ih_e1", "Form1");
		// f2 has no app and a blank caption; f3 points to an app id that is never registered.
		form("ih_f2", null, "ih_e2", " ");
		form("ih_f3", "ih_gone", "ih_e3", "F3");
		entity("ih_e1", "fid", String.class, false);
		entity("ih_e2", "id", Long.class, false);
		// ih_e3 is db-ignored, and its String key is reported as Long below.
		entity("ih_e3", "id", String.class, true);
		// Only f1's BillList meta contains a ListGridView item. f2's has no items, and f3 has no
		// BillList key.
		put(FormMetadataCache.LIST_METAS, "ih_f1", map("BillList", "{\"type\":\"BillList\",\"items\":[{\"type\":\"ListGridView\",\"items\":[{}]}]}"));
		put(FormMetadataCache.LIST_METAS, "ih_f2", map("BillList", "{\"type\":\"BillList\"}"));
		put(FormMetadataCache.LIST_METAS, "ih_f3", map("Other", "{}"));
		assertEquals("ih_app", HELPER.getAppIdByFormId("ih_f1"));
		assertNull(HELPER.getAppIdByFormId("ih_no"));
		assertTrue(HELPER.queryFormExist("ih_f1"));
		// f2 counts as not existing even though it is registered.
		assertFalse(HELPER.queryFormExist("ih_f2") || HELPER.queryFormExist("ih_no"));
		// The display name falls back to the form id when the caption is blank or the form is
		// unknown.
		assertEquals(asList("Form1", "ih_f2", "ih_no"),
				asList(HELPER.queryFormDisplayName("ih_f1"), HELPER.queryFormDisplayName("ih_f2"), HELPER.queryFormDisplayName("ih_no")));
		assertEquals("Cloud1/App1", HELPER.queryEntityFullPath("ih_f1"));
		// A null app resolves to both deleted markers joined by a slash. The unregistered app of
		// f3 gives null instead.
		assertEquals("CLOUD_HAS_BEEN_DELETED/APP_HAS_BEEN_DELETED", HELPER.queryEntityFullPath("ih_f2"));
		assertNull(HELPER.queryEntityFullPath("ih_f3"));
		// In the batch form, the duplicate f1 collapses into one key and an unknown form maps to
		// null.
		assertEquals(map("ih_f1", "Cloud1/App1", "ih_no", null), HELPER.queryEntityFullPath(asList("ih_f1", "ih_no", "ih_f1")));
		assertEquals("fid", getEntityPrimaryKeyName("ih_f1"));
		assertEquals(asList("String", "Long", "Long"), asList(getEntityPrimaryDataType("ih_f1"),
				getEntityPrimaryDataType("ih_f2"), getEntityPrimaryDataType("ih_f3")));
		assertTrue(checkEntityHasListView("ih_f1"));
		assertFalse(checkEntityHasListView("ih_f2") || checkEntityHasListView("ih_f3") || checkEntityHasListView("ih_no"));
	}

	@Test
	public void presetUserShortcut() {
		apps();
		QingContext p = ctx(PRESET);
		// With no grants at all, the preset user passes these checks, even those asked for the
		// unknown app ih_no.
		List<Predicate<QingContext>> pass = asList(HELPER::checkMapPermission, HELPER::checkQingModelerPermission,
				HELPER::checkQingModelerPresetPermission, HELPER::checkQingDWPresetPermission, HELPER::checkQingDWDataCatalogManagePermission,
				HELPER::checkQingMetricLibraryPermission, HELPER::checkExtreportPermission, HELPER::checkExtReportPresetManagePermission,
				HELPER::checkQingDwPermission, HELPER::checkQingDwStoragePermission, c -> HELPER.checkRptAccessRecordPermission(c, "ih_no"),
				c -> HELPER.checkRptCreateRecordPermission(c, "ih_no"), c -> HELPER.checkPublishPermPermission(c, "ih_no"));
		for (Predicate<QingContext> check : pass) assertTrue(check.test(p));
		// These checks still refuse the preset user.
		List<Predicate<QingContext>> refuse = asList(HELPER::checkQingRptSnapCenterPermission, HELPER::checkMacroPermission,
				c -> HELPER.checkLappManagePermission(c, "ih_app"), c -> HELPER.checkMacroPermission(c, "qing"),
				c -> HELPER.checkDBCenterPermission(c.getUserId()));
		for (Predicate<QingContext> check : refuse) assertFalse(check.test(p));
	}

	@Test
	public void grantDecidedChecks() {
		apps();
		// The qing_rpt app is registered with id ih_rptid and no cloud, because the preset-manage
		// check grants against that id.
		app("qing_rpt", "ih_rptid", null);
		chk(USER_A, "qing_map", "qing_map_index", ANY_PERM, HELPER::checkMapPermission);
		chk(USER_A, "qing_modeler", "qing_modeler_apphome", ANY_PERM, HELPER::checkQingModelerPermission);
		// USER_A already holds ANY_PERM on this item from the line above, yet this check fails
		// until the specific permission is granted.
		chk(USER_A, "qing_modeler", "qing_modeler_apphome", "3TYSX90I6INR", HELPER::checkQingModelerPresetPermission);
		chk(USER_A, "qing_dw", "preset_workspace", "4S6=1DPCQ83G", HELPER::checkQingDWPresetPermission);
		chk(USER_A, "qing_dw", "qing_dw_datacatalog", "5PAV1630MSLR", HELPER::checkQingDWDataCatalogManagePermission);
		chk(USER_A, "qing_dw", "qing_dw_apphome", ANY_PERM, HELPER::checkQingDwPermission);
		chk(USER_A, "qing_dw", "qing_dw_storage", ANY_PERM, HELPER::checkQingDwStoragePermission);
		chk(USER_A, "metric_library", "metric_library_apphome", ANY_PERM, HELPER::checkQingMetricLibraryPermission);
		chk(USER_A, "qing_rpt", "qing_rpt_apphome", ANY_PERM, HELPER::checkExtreportPermission);
		chk(USER_A, "qing_rpt", "qing_rpt_snapcenter", ANY_PERM, HELPER::checkQingRptSnapCenterPermission);
		chk(USER_A, "ih_rptid", "qing_rpt_apphome", "37=775XZ9K5N", HELPER::checkExtReportPresetManagePermission);
		// App-scoped checks take the number ih_app but are granted on its id ih_appid. The code
		// library and chart checks below are granted on the number itself.
		chk(USER_A, "ih_appid", "qing_rpt_apphome", "52Q83ID7LTP7", c -> HELPER.checkLappManagePermission(c, "ih_app"));
		chk(USER_A, "ih_appid", "qing_rpt_access_record", ANY_PERM, c -> HELPER.checkRptAccessRecordPermission(c, "ih_app"));
		chk(USER_A, "ih_appid", "qing_rpt_create_record", ANY_PERM, c -> HELPER.checkRptCreateRecordPermission(c, "ih_app"));
		chk(USER_A, "ih_appid", "qing_publishperm", ANY_PERM, c -> HELPER.checkPublishPermPermission(c, "ih_app"));
		// The publish check passes with either item: qing_publishperm, granted to USER_A, or
		// qing_rpt_publishperm, granted to USER_B.
		chk(USER_B, "ih_appid", "qing_rpt_publishperm", ANY_PERM, c -> HELPER.checkPublishPermPermission(c, "ih_app"));
		chk(USER_A, "ih_app", "qing_code_library", ANY_PERM, c -> HELPER.checkCodeLibPermission(c, "ih_app"));
		chk(USER_A, "ih_app", "qing_code_library", "55S2EZTVQTA4", c -> HELPER.checkChartDevPermission(c, "ih_app"));
		// The DB center check takes a bare user id, and its grant sits under app sys.
		chk(USER_A, "sys", "db_center_permission", ANY_PERM, c -> HELPER.checkDBCenterPermission(c.getUserId()));
		// The app-less macro check passes on any of three app and item pairs. Each pair uses a
		// different user, so each one starts refused.
		chk(USER_A, "qing", "qing_macro_manage", ANY_PERM, HELPER::checkMacroPermission);
		chk(USER_B, "qing_rpt", "qing_rpt_macro_manage", ANY_PERM, HELPER::checkMacroPermission);
		chk(USER_C, "qing_modeler", "qing_modeler_macro_manage", ANY_PERM, HELPER::checkMacroPermission);
		// For a non-numeric user, these two checks return false, while the map check throws.
		assertFalse(HELPER.checkMacroPermission(ctx("x")) || HELPER.checkExtReportPresetManagePermission(ctx("x")));
		assertThrows(NumberFormatException.class, () -> HELPER.checkMapPermission(ctx("x")));
	}

	@Test
	public void appWhitelistsAndDerivedItems() {
		// For these four apps, the macro and DB-manage items are the app number plus a suffix.
		for (String a : new String[] {"qing", "qing_rpt", "qing_modeler", "qing_dw"}) {
			chk(USER_A, a, a + "_macro_manage", ANY_PERM, c -> HELPER.checkMacroPermission(c, a));
			chk(USER_A, a, a + "_db_manage", ANY_PERM, c -> HELPER.checkDBManagePermission(c, a));
		}
		// The image library, resource statistics and access analysis checks accept only qing and
		// qing_rpt.
		for (String a : new String[] {"qing", "qing_rpt"}) {
			chk(USER_A, a, a + "_imagelib", ANY_PERM, c -> HELPER.checkImageLibraryPermission(c, a));
			chk(USER_A, a, a + "_imagelib", "2JN0/YXOJ8+C", c -> HELPER.checkImageLibraryPublicPermission(c, a));
			chk(USER_A, a, a + "_resource_statisstics", ANY_PERM, c -> HELPER.checkResourceStatisticsPermission(c, a));
			chk(USER_A, a, a + "_access_analysis", ANY_PERM, c -> HELPER.checkAccessAnalysisPermission(c, a));
		}
		// Matching grants are given for apps outside those lists, and the checks below still
		// refuse them.
		for (String a : new String[] {"ih_app", "qing_dw"}) {
			for (String s : new String[] {"_macro_manage", "_db_manage", "_imagelib", "_resource_statisstics", "_access_analysis"}) grant(USER_A, a, a + s, ANY_PERM);
			grant(USER_A, a, a + "_imagelib", "2JN0/YXOJ8+C");
		}
		QingContext c = ctx(USER_A);
		assertFalse(HELPER.checkMacroPermission(c, "ih_app") || HELPER.checkDBManagePermission(c, "ih_app"));
		assertFalse(HELPER.checkImageLibraryPermission(c, "qing_dw") || HELPER.checkImageLibraryPublicPermission(c, "qing_dw")
				|| HELPER.checkResourceStatisticsPermission(c, "qing_dw") || HELPER.checkAccessAnalysisPermission(c, "qing_dw"));
		// The font library check accepts the ordinary app ih_app, with its item built the same
		// way.
		chk(USER_A, "ih_app", "ih_app_font_library", ANY_PERM, x -> HELPER.checkFontLibPermission(x, "ih_app"));
		assertFalse(HELPER.checkMacroPermission(ctx("x"), "qing"));
	}

	@Test
	public void dateFormattingAndTimeZone() {
		put(InteServiceHelper.USER_FORMATS, 7301001L, new UserFormat(new DateFormatSetting("dd/MM/yyyy", "HH.mm.ss", "GMT+1")));
		Date d = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 5, 30).getTime();
		assertEquals("05/03/2024 14.05.30", HELPER.formatDateTime(d));
		assertEquals("05/03/2024", HELPER.formatDate(d));
		assertEquals("14.05.30", HELPER.formatTime(d));
		// A null date formats to an empty string in all three methods.
		assertEquals("", HELPER.formatDateTime(null) + HELPER.formatDate(null) + HELPER.formatTime(null));
		// With "-3" the gap to the user's GMT+1 is 1-(-3) = 4 hours, so the result is 4 × 3600000
		// ms earlier. With "1" the zones match and the value is equal.
		Date x = new Date(1710066600000L);
		// "-3" means GMT-3, "1" GMT+1; the wall time is read back in the user's GMT+1
		assertEquals(new Date(x.getTime() - 4 * 3600000L), HELPER.convertToTimeZoneDate("-3", x));
		assertEquals(x, HELPER.convertToTimeZoneDate("1", x));
		rc.setUserId(USER_C);
		// USER_C has no user format, and the very same Date instance is returned.
		assertSame(x, HELPER.convertToTimeZoneDate("8", x));
	}

	private static List<String> who(QingContext c) {
		return asList(c.getTenantId(), c.getAccountId(), c.getUserId());
	}

	@Test
	public void scheduleContextsTenantAndAccounts() {
		assertEquals(asList("ih_t2", "ih_a2", USER_B), who(HELPER.createScheduleContext("ih_t2", "ih_a2", USER_B)));
		// The admin context carries user id "1".
		assertEquals(asList("ih_t2", "ih_a2", "1"), who(HELPER.createScheduleAdminContext("ih_t2", "ih_a2")));
		// Building these contexts leaves the current request context in place.
		assertSame(rc, RequestContext.get());
		assertEquals("ih_t", HELPER.getTenantId());
		add(AccountUtils.ACCOUNTS, new Account("ih_a1", "ih_t"));
		add(AccountUtils.ACCOUNTS, new Account("ih_a3", "ih_t3"));
		add(AccountUtils.ACCOUNTS, new Account("ih_a2", "ih_t"));
		// Only accounts of tenant ih_t are returned, in registration order; ih_a3 of ih_t3 is
		// excluded.
		assertEquals(asList("ih_a1", "ih_a2"), HELPER.getAllAccountIds("ih_t"));
	}

	@Test
	public void permissionUsersOfEntity() {
		// The object type list is created only when missing, and through put, so tearDown removes
		// it again.
		if (!BusinessDataServiceHelper.ROWS.containsKey("bos_objecttype")) put(BusinessDataServiceHelper.ROWS, "bos_objecttype", new ArrayList<>());
		add(BusinessDataServiceHelper.ROWS.get("bos_objecttype"), obj("number", "ih_ent"));
		put(EntityMetadataCache.PERMISSION_CONTROL_TYPES, "ih_ent", new PermissionControlType("DIM_NULL"));
		grant(USER_A, "ih_app", "ih_ent", ANY_PERM);
		grant(USER_A, "ih_app2", "ih_ent", "ih_p2");
		grant(USER_B, "ih_app", "ih_ent", ANY_PERM);
		grant(USER_C, "ih_app", "ih_ent2", ANY_PERM);
		// USER_A appears once although granted in two apps, and USER_C's grant on ih_ent2 does not
		// count. The list is sorted because its order is not asserted.
		List<String> users = HELPER.getPermissionUserByEntityNumber("ih_ent");
		Collections.sort(users);
		assertEquals(asList(USER_A, USER_B), users);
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
		HELPER.record("ih_ap", "ih_fm", "n1", d, labels, 2.5);
		HELPER.bizMetrics("n2", d, labels, 3.0);
		List<KafkaMessage> mine = new ArrayList<>();
		// The queue is shared, so this test keeps only messages with its own trace id and removes
		// them, which stops them leaking into other tests.
		for (KafkaMessage m : KafkaBlockingQueue.QUEUE) if (m.getMessage().contains(rc.getTraceId())) mine.add(m);
		KafkaBlockingQueue.QUEUE.removeAll(mine);
		String cl = Instance.getClusterName();
		// record sends one bizlog message. bizMetrics sends a bizmetrics message plus an identical
		// bizlog message, which makes three in this order.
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
		// The metric message has no app and carries the context tenant.
		assertEquals(asList("n2", null, "ih_t"), f(m, "fnumber", "app", "tenantid"));
		assertEquals(3.0, m.getDoubleValue("value"), 0);
		assertEquals(mine.get(1).getMessage(), mine.get(2).getMessage());
	}

	@Test
	public void adminTicket() {
		add(AccountUtils.ACCOUNTS, new Account("ih_a1", "ih_t"));
		Map<String, String> t = HELPER.generateAdminTicket();
		// Removing the code both reads it and clears it from the shared code map.
		Map<String, Object> code = LoginAuthenticationServiceImpl.CODES.remove(t.get("ticket"));
		// The stored code carries admin user "1" and the tenant's registered account.
		assertEquals(asList("1", "ih_a1"), asList(code.get("userId"), code.get("accountId")));
		assertEquals(asList("ih_a1", "ih_t"), asList(t.get("accountId"), t.get("tenantId")));
	}

	@Test
	public void licencePassThroughsRefuse() {
		// pubTenantType is a static field, and its old value is restored through undo.
		String old = LicenseServiceHelper.pubTenantType;
		undo.add(() -> LicenseServiceHelper.pubTenantType = old);
		LicenseServiceHelper.pubTenantType = "ih_type";
		assertEquals("ih_type", HELPER.getPubTenantType());
		// Both licence checks refuse, and the storage size is 0 for this tenant type.
		assertFalse(HELPER.checkQingDwTrialLicense() || HELPER.checkDataCloudLicense());
		assertEquals(0, HELPER.getQingDWStorageSize());
	}
}
