/*
 * Adapts the host platform's user, role, permission, app metadata, localization, license, account
 * and logging services to the IIntegratedHelperStrategy interface that the Qing modules call. Most
 * methods take string user or role IDs and parse them to Long for the platform service helpers.
 * They map the results back to strings or to per-ID maps, and give a localized placeholder name to
 * IDs the service did not return. Permission checks mostly share one shape: the preset user named
 * by the registered IQingUserStrategy passes at once, and everyone else goes to
 * PermissionServiceHelper.checkPermission with an app, a permission item and a permission ID. The
 * date helpers, the business log producers and the ticket generator read the thread's current
 * RequestContext, while the schedule builders create a new one.
 */
package kd.bos.mservice.qing.util;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.i18n.Messages;
import com.kingdee.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.kingdee.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.kingdee.bos.qing.preset.strategy.IQingUserStrategy;
import com.kingdee.bos.qing.util.CollectionUtils;
import com.kingdee.bos.qing.util.IntegratedHelper;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import kd.bos.SessionIdUtils;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.bos.instance.Instance;
import kd.bos.list.BillList;
import kd.bos.list.ListCardView;
import kd.bos.list.ListGridView;
import kd.bos.logging.logback.kafka.KafkaBlockingQueue;
import kd.bos.logging.logback.kafka.KafkaMessage;
import kd.bos.login.service.impl.LoginAuthenticationServiceImpl;
import kd.bos.mservice.qing.common.security.QingLicenseHelper;
import kd.bos.mservice.qing.data.model.BizLogObject;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.RoleInfo;
import kd.bos.permission.formplugin.query.UserPermissionNewListDataRpt;
import kd.bos.permission.formplugin.util.PermQueryReportUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.trace.util.TraceIdUtil;

import org.apache.log4j.Logger;

/**
 * Holds no instance state, since every field is a static constant, so one instance can serve
 * concurrent calls as far as this class is concerned.
 */
public class IntegratedHelperImpl implements IIntegratedHelperStrategy {
	
	/**
	 * Used only by the date helpers; the other methods log through LogUtil.
	 */
	private static final Logger logger = Logger.getLogger(IntegratedHelperImpl.class);

	/**
	 * Returned as a name when a lookup fails; these are fixed keys, not localized text, so
	 * getEntityFullPath can yield "CLOUD_HAS_BEEN_DELETED/APP_HAS_BEEN_DELETED".
	 */
	private static final String CLOUD_HAS_BEEN_DELETED = "CLOUD_HAS_BEEN_DELETED";
	private static final String APP_HAS_BEEN_DELETED = "APP_HAS_BEEN_DELETED";
	private static final String APP_MENU_HAS_BEEN_DELETED = "APP_MENU_HAS_BEEN_DELETED";
	private static final String QING_PERMISSON_APP_ID = "qing_permission";
	private static final String QING_MACRO_PERMISSION = "qing_macro_permission";
	
	/**
	 * App numbers passed as the app argument of checkPermission; the app-scoped checks below also
	 * use them as the list of accepted appId values and as the prefix of the item name.
	 */
	private static final String APP_ID_QING = "qing";
	private static final String APP_ID_QING_RPT = "qing_rpt";
	private static final String APP_ID_QING_MODELER = "qing_modeler";
	private static final String APP_ID_QING_DW = "qing_dw";
	
	/**
	 * Permission item IDs paired with APP_ID_QING_DW in the data-warehouse checks; they are public
	 * so other classes can refer to the same items.
	 */
	public static final String QING_DW_APPHOME = "qing_dw_apphome";
	public static final String QING_DW_STORAGE = "qing_dw_storage";
	public static final String QING_DW_PRESET = "preset_workspace";
	public static final String QING_DW_DATA_CATALOG = "qing_dw_datacatalog";
	
	public static final String QING_MODELER_APPHOME = "qing_modeler_apphome";
	
	/**
	 * Passed unchanged as the permission ID argument of checkPermission; the value must match what
	 * the permission service holds.
	 */
	private static final String QING_MODELER_PRESET_VIEW_PERM = "3TYSX90I6INR";
	/**
	 * 图表扩展开发权限id
	 */
	private static final String QING_PERM_ITEM_CHART_EXT_DEV = "55S2EZTVQTA4";
	/**
	 * Permission IDs for the data-warehouse preset and data-catalog checks, passed to
	 * checkPermission as they stand.
	 */
	private static final String QING_QING_DW_PRESET_CONFIG_PERM="4S6=1DPCQ83G";
	private static final String QING_QING_DW_DATACATALOG_MANAGE_CONFIG_PERM="5PAV1630MSLR";
	private static final String QING_QING_DW_DATACATALOG_EDIT_CONFIG_PERM="5PAVCO/R9EZI";
	private static final String METRIC_LIBRARY_ID = "metric_library";
	private static final String METRIC_LIBRARY_APP = "metric_library_apphome";
	private static final String METRIC_SYSTEM_PAGE_ID = "metric_system_manage";
	/**
	 * Fields requested in getUserAndName; the "entryentity.dpt.name" path is what gives
	 * extractDeptName an entry list to read.
	 */
	private static final String[] PROPERTIES = { "id", "username", "name", "number", "entryentity.dpt.name" };
	public static final String TIME_FORMAT = "timeFormat";
	public static final String CN_DATA_FORMAT = "yyyy-MM-dd";
	public static final String CN_DATA_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String CN_TIME_FORMAT = "HH:mm:ss";
	public static final String AM = "am";
	public static final String PM = "pm";

	/**
	 * Built once at class load from the cluster name, so a cluster named "prod" writes to
	 * "prod-bizlog" and "prod-bizmetrics"; record uses the first topic and bizMetrics uses both.
	 */
	private static final String TOPIC_BIZLOG = Instance.getClusterName() + "-bizlog";
	private static final String TOPIC_BIZMETRICS = Instance.getClusterName() + "-bizmetrics";
	private static final String KEY_ENABLE = "bizMetrics.enable";


	/**
	 * Returns a map from user ID string to a small map with "name" and "username", plus "number"
	 * and "dpt" when the service supplies them. For input [5, preset, 9] with user 9 deleted, you
	 * get the local preset entry, the service entry for 5, and a "not found" entry for 9 whose
	 * username is "9". It returns null, not an empty map, for null or empty input, and it removes
	 * the preset ID from the caller's list.
	 */
	@Override
	public Map<String, Map<String, Object>> getUserAndName(List<Long> userIds) {
		if( userIds != null && userIds.size() > 0 ) {
			Map<String,Map<String, Object>> userNameMap = new HashMap<String,Map<String, Object>>(16);
			// If the strategy's preset ID is not numeric, Long.valueOf throws here and the whole
			// call fails.
			Long presetUserId = Long.valueOf(IntegratedHelper.getPresetUserId());
            if (userIds.contains(presetUserId)) {
                HashMap<String, Object> userAndName = new HashMap<String, Object>();
                userAndName.put("name", Messages.getMLS("presetUserName", "系统预置", Messages.ProjectName.MSERVICE_QING) );
                userAndName.put("username", presetUserId);
                userNameMap.put(String.valueOf(presetUserId), userAndName);
                // Because the argument is a Long, this resolves to List.remove(Object) and removes
                // the element, not an index. Removing it keeps the preset ID out of both the
                // service query and the not-found loop below.
                userIds.remove(presetUserId);
            }
			List<Map<String, Object>> userInfos = UserServiceHelper.get(userIds, PROPERTIES, null);
			for( Map<String, Object> userInfo : userInfos ) {
				if( userInfo != null ) {
					HashMap<String, Object> userAndName = new HashMap<String, Object>();
					userAndName.put("name", userInfo.get("name"));
					userAndName.put("username", userInfo.get("username"));
					userAndName.put("number", userInfo.get("number"));
					// The key comes from the returned row's own "id", so the rows do not have to
					// come back in input order.
					String strUserId = String.valueOf( userInfo.get("id"));
					String deptName = extractDeptName(userInfo);
					if(deptName != null) {
                        userAndName.put("dpt", deptName);
                    }
					userNameMap.put(strUserId, userAndName);
				}
			}
			// Second pass: any requested ID that no service row covered gets the localized
			// not-found name, so every requested ID has an entry.
			String userNoFound = Messages.getMLS("userNotFound","该账号不存在或已被删除", Messages.ProjectName.MSERVICE_QING);
			for( Long userId : userIds )
			{
				String  strUserId = String.valueOf( userId );
				if( userNameMap.get(strUserId)==null )
				{
					HashMap<String, Object> userAndName = new HashMap<String, Object>();
					userAndName.put("name", userNoFound );
					userAndName.put("username", strUserId);
					userNameMap.put(strUserId, userAndName);					
				}
			}
			return userNameMap;
		}
		
		return null;
	}

    /**
     * Walks entryentity, then the first entry, then its dpt DynamicObject, then that object's
     * name. Only the first entry is read. Any shape mismatch returns null, and any exception is
     * logged and returns null, so one malformed row never fails the whole lookup.
     */
    private String extractDeptName(Map<String, Object> userInfo) {
		try {
			Object entryEntity = userInfo.get("entryentity");
			if (!(entryEntity instanceof List)) {
				return null;
			}
			List<?> entryList = (List<?>) entryEntity;
			if (entryList.isEmpty()) {
				return null;
			}
			Object firstEntry = entryList.get(0);
			if (!(firstEntry instanceof Map)) {
				return null;
			}
			Object dpt = ((Map<?, ?>) firstEntry).get("dpt");
			if (!(dpt instanceof DynamicObject)) {
				return null;
			}
			Object dptNameObj = ((DynamicObject) dpt).get("name");
			// Multilingual names resolve to the current locale's value; any other non-null value
			// falls back to toString.
			if (dptNameObj instanceof ILocaleString) {
				return ((ILocaleString) dptNameObj).getLocaleValue();
			}
			if (dptNameObj == null) {
				return null;
			}
			return dptNameObj.toString();
		} catch (Exception e) {
			LogUtil.error("extractDeptName error", e);
			return null;
		}
	}

	/**
	 * Has three outcomes: a non-numeric ID gives null, a user found with no name gives null, and
	 * an ID the service does not know gives the localized not-found text. The preset user is
	 * answered locally before any parsing.
	 */
	public String getUserName(String userId) {
        if (getPresetUserId().equals(userId)) {
            return String.format(Messages.getMLS("presetUserName", "系统预置", Messages.ProjectName.MSERVICE_QING));
        }
		Long id = null;
		try {
			id = Long.valueOf(userId);
		} catch (NumberFormatException e) {
			return null;
		}
		
		Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(id);
		if (userInfo != null) {
			Object userNameObj = userInfo.get("name");
			if (userNameObj != null) {
				return (String) userInfo.get("name");
			}
			return null;
	    }

		return Messages.getMLS("userNotFound","该账号不存在或已被删除", Messages.ProjectName.MSERVICE_QING);
		
	}

	@Override
	public String getRoleName(String roleId) {
        // Returns null when the role service knows no role with this ID; getRoleNum follows the
        // same rule for the role number.
        RoleInfo roleInfo = PermissionServiceHelper.getRoleInfos(roleId);
        if (null != roleInfo) {
            return roleInfo.getName();
        }
		return null;
	}

    @Override
    public String getRoleNum(String roleId) {
        RoleInfo roleInfo = PermissionServiceHelper.getRoleInfos(roleId);
        if (null != roleInfo) {
            return roleInfo.getNum();
        }
        return null;
    }

    /**
     * Unlike most methods here, a non-numeric ID is not caught, so NumberFormatException reaches
     * the caller.
     */
    public Set<String> getUserRoleIds(String userId) {
		return PermissionServiceHelper.getRolesByUser(Long.valueOf(userId));
	}

	/**
	 * Never returns null: a null or empty result from the role service yields an empty list.
	 * Otherwise the IDs are copied as strings in the service's order.
	 */
	public List<String> getUserIdsByRoleId(String roleId) {
		List<Long> userIds = PermissionServiceHelper.getUsersByRoleID(roleId);

		List<String> result = new ArrayList<String>();

		if (userIds != null && userIds.size() > 0) {
			for (Iterator<Long> iter = userIds.iterator(); iter.hasNext();) {
				Long userId = iter.next();
				result.add(String.valueOf(userId));
			}
		}

		return result;
	}

	/**
	 * Starts from the placeholder and overwrites it only on success. A missing cloud makes the
	 * chained calls throw, the exception is caught, and the placeholder is kept. When the current
	 * locale has no value, it falls back to the zh_CN value.
	 */
	public static String getCloudNameById(String cloudId) {
		String cloudName = CLOUD_HAS_BEEN_DELETED;
		try {
			DynamicObject dynamicObject = BizCloudServiceHelp.getBizCloudByID(cloudId);
			ILocaleString cloudNameLocaleString = dynamicObject.getLocaleString("name");
			cloudName = cloudNameLocaleString.getLocaleValue();
			if (cloudName == null) {
				cloudName = cloudNameLocaleString.getLocaleValue_zh_CN();
			}
		} catch (RuntimeException e) {
			LogUtil.error("getCloudNameByID error", e);
		}

		return cloudName;
	}
	
	/**
	 * Same lookup keyed by app, but with no zh_CN fallback, so it can return null when the current
	 * locale has no name.
	 */
	public static String getCloudNameByAppId(String appId) {
		String cloudName = CLOUD_HAS_BEEN_DELETED;
		try {
			DynamicObject dynamicObject = BizCloudServiceHelp.getBizCloudByAppID(appId);
			ILocaleString cloudNameLocaleString = dynamicObject.getLocaleString("name");
			cloudName = cloudNameLocaleString.getLocaleValue();						
		} catch (RuntimeException e) {
			LogUtil.error("getCloudNameByID error", e);
		}		
		return cloudName;
	}

	/**
	 * Resolves the app ID to an app number and then to cached AppInfo. A null number or any
	 * runtime error leaves the deleted-app placeholder.
	 */
	public static String getAppNameById(String appId) {
		String appName = APP_HAS_BEEN_DELETED;
		try {
			String appNumber = BizAppServiceHelp.getAppNumByAppId(appId);
			if (appNumber != null) {
				AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
				appName = appInfo.getName().getLocaleValue();	
			}
		} catch (RuntimeException e) {
			LogUtil.error("getBizAppByID error", e);
		}
		return appName;
	}
	
	public static String getAppIdByAppNumber(String appNumber) {
		return BizAppServiceHelp.getAppIdByAppNumber(appNumber);
	}
	
	/**
	 * Has no try block, so exceptions from the menu service reach the caller; only a null menu
	 * falls back to the placeholder.
	 */
	public static String getAppMenuNameById(String appId,String appMenuId)
	{
		String appMenuName = APP_MENU_HAS_BEEN_DELETED;
		AppMenuElement appMenuInfo = BizAppServiceHelp.getAppMenuById(appId, appMenuId);
		if (appMenuInfo != null) {
			appMenuName = appMenuInfo.getName().getLocaleValue();
		}
		return appMenuName;
	}

	/**
	 * Returns null both for an unknown form and when the metadata lookup throws. getEntityFullPath
	 * passes this same value to AppMetadataCache.getAppInfo as the app number.
	 */
	@Override
	public String getAppIdByFormId(String formId) {
		
		try {
			FormConfig formConfig = FormMetadataCache.getFormConfig(formId);	
			if (formConfig == null) {
				return null;
			}
			return formConfig.getAppId();
		} catch (RuntimeException e) {
			LogUtil.error("getEntityDisplayName error", e);
			return null;
		}
		
	}

	/**
	 * Existence is judged by the form having a non-blank caption, so a form whose caption is blank
	 * in the current locale counts as missing.
	 */
	public boolean queryFormExist(String formId) {
		String formDisplayName = getEntityDisplayName(formId);
		if(StringUtils.isBlank(formDisplayName)){
			return false;
		}
		return true;
	}
	
	/**
	 * Falls back to the form ID itself when no caption is found, so callers get something to
	 * display for unknown forms.
	 */
	public String queryFormDisplayName(String formId) {
		String formDisplayName = getEntityDisplayName(formId);
		if(StringUtils.isBlank(formDisplayName)){
			formDisplayName = formId;
		}
		return formDisplayName;
	}
	
	@Override
	public String queryEntityFullPath(String formId) {		
		return getEntityFullPath(formId);
	}
	
	/**
	 * Does one full-path lookup per ID. Duplicate IDs collapse into one key, and unknown forms map
	 * to null values rather than being left out.
	 */
	@Override
	public Map<String, String>queryEntityFullPath(Collection<String> formIds){
		Map<String, String> formNameMap = new HashMap<String,String>(16);
	
		for(String formId:formIds)
		{
			formNameMap.put(formId, getEntityFullPath(formId));
		}		 
		return formNameMap;
	}
	
	/**
	 * Returns the form caption in the current locale, or null for an unknown form or on any
	 * runtime error.
	 */
	public static String getEntityDisplayName(String formId) {
		try {
			FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
			if (formConfig == null) {
				return null;
			}
			return formConfig.getCaption().getLocaleValue();
		} catch (RuntimeException e) {
			LogUtil.error("getEntityDisplayName error", e);
			return null;
		}
	}
	
	/**
	 * Produces "cloud/app", for example "C/A" for a form in app A of cloud C. A form with no app
	 * number gives both placeholders. Any runtime error, including a null AppInfo, is caught and
	 * makes the result null rather than a placeholder path.
	 */
	public static String getEntityFullPath(String formId) {
		try {
			FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
			if (formConfig != null) {
				String appNumber = formConfig.getAppId();	
				String appNameById = APP_HAS_BEEN_DELETED;
				String cloudNameById = CLOUD_HAS_BEEN_DELETED;
				if(appNumber != null) {
					 AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);	
					 appNameById = getAppNameById(appInfo.getId());
					 cloudNameById = getCloudNameById(appInfo.getCloudId());
				}				
				return cloudNameById + "/" + appNameById;				
			}
			return null;
			
		} catch (RuntimeException e) {
			LogUtil.error("getEntityFullPath error", e);
			return null;
		}
	}
	
	/**
	 * Has no try block here, so any exception from the app or cloud lookups reaches the caller,
	 * unlike getEntityFullPath.
	 */
	public static String getAppFullPath(String appId) {
		AppInfo appInfo = AppMetadataCache.getAppInfo(appId);	
		String appNameById = getAppNameById(appInfo.getId());
		String cloudNameById = getCloudNameById(appInfo.getCloudId());
		return cloudNameById + "/" + appNameById;				
	}
	
	public static String getEntityPrimaryKeyName(String formId) {
		ISimpleProperty primaryKey = getPrimaryKey(formId);
		if (primaryKey != null) {
			return primaryKey.getName();
		}
		return null;
	}

	/**
	 * Reports "String" only when the primary key's type is exactly String. Every other case
	 * reports "Long", including a missing form, an entity skipped by the database, a null type or
	 * a lookup error.
	 */
	public static String getEntityPrimaryDataType(String formId) {
		ISimpleProperty primaryKey = getPrimaryKey(formId);
		if (primaryKey != null) {
			Class<?> dataType = primaryKey.getPropertyType();
			if (dataType != null && dataType.equals(String.class)) {
				return "String";
			}
		}

		return "Long";
	}
	
	/**
	 * Resolves form, then entity number, then entity type, then its primary key. Entities marked
	 * isDbIgnore are treated as having no key, and errors are logged and give null.
	 */
	private static ISimpleProperty getPrimaryKey(String formId) {
		try {
			FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
			if (formConfig == null) {
				return null;
			}
			String entityNumber = formConfig.getEntityTypeId();
			IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
			if (dataEntityType == null || dataEntityType.isDbIgnore()) {
				return null;
			}
			return dataEntityType.getPrimaryKey();
		} catch (RuntimeException e) {
			LogUtil.error("getEntityPrimaryKeyName error", e);
		}
		return null;
	}
	
	/**
	 * Rebuilds the BillList control from the JSON stored in the list metadata under its simple
	 * class name. It answers true when that BillList has at least one item, and false when there
	 * is no list metadata or no BillList entry.
	 */
	public static boolean checkEntityHasListView(String formId){
		Map<String, Object> meta = FormMetadataCache.getListMeta(formId);
		if (meta != null && meta.containsKey(BillList.class.getSimpleName())) {
			String strBillList = (String)meta.get(BillList.class.getSimpleName());
			
			BillList list = (BillList)ControlTypes.fromJsonString(strBillList);
			if(!list.getItems().isEmpty()) {
				for(Control control:list.getItems()) {
					if(control instanceof ListGridView) {
						ListGridView gridView = (ListGridView)control;
						if(!gridView.getItems().isEmpty()) {
							return true;
						}
					} else if(control instanceof ListCardView) {
						ListCardView cardView = (ListCardView)control;
						if(!cardView.getItems().isEmpty()) {
							return true;
						}
					}					
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * A non-numeric ID counts as not normal without calling the user service.
	 */
	public boolean isNormalUser(String userId) {
		Long id = null;
		try {
			id = Long.valueOf(userId);
		} catch (NumberFormatException e) {
			return false;
		}
		return UserServiceHelper.isUserEnable(id.longValue());
	}
	
	/**
	 * Parsing is all-or-nothing: one non-numeric ID returns an empty list even if the others are
	 * valid. Result order follows the returned map's iteration rather than the input, and IDs
	 * missing from that map are dropped.
	 */
	public List<String> getValidUserIds(List<String> userIds){
		List<String> validUserIdList = new ArrayList<String>();
		List<Long> userIdList = new ArrayList<Long>();
		try
		{
			if (userIds == null || userIds.size() <= 0)
			{
				return validUserIdList;
			}
			for (String userId : userIds) {
				userIdList.add(Long.valueOf(userId));
			}
		}
		catch (NumberFormatException e)
		{
			return validUserIdList;
		}
		Map<Long, Boolean> map = UserServiceHelper.isUserEnable(userIdList);
		for(Map.Entry<Long, Boolean> entry : map.entrySet()) {
			 if(entry.getValue()) {
				 validUserIdList.add(String.valueOf(entry.getKey()));
			 }
		 }
		return validUserIdList;
	}

	/**
	 * Makes one role-service call per ID. Unknown or disabled roles are dropped, and the ID added
	 * is the one RoleInfo reports, not the input string.
	 */
	@Override
	public List<String> getValidRoleIds(List<String> roleIds) {
		List<String> validRoleIdList = new ArrayList<String>();
		if (roleIds == null || roleIds.size() <= 0) {
			return validRoleIdList;
		}
		for (String roleId : roleIds) {
			RoleInfo roleInfo = PermissionServiceHelper.getRoleInfos(roleId);
			if (null != roleInfo && roleInfo.isEnable()){
				validRoleIdList.add(roleInfo.getId());
			}
		}
		return validRoleIdList;
	}

	/**
	 * Uses the same all-or-nothing parse as getValidUserIds. Names come back in service order with
	 * no link to their IDs, so a missing user simply shortens the list.
	 */
	@Override
	public List<String> getUserNames(List<String> userIds) {
		List<String> userNameList = new ArrayList<String>();
		List<Long> userIdList = new ArrayList<Long>();
		try
		{
			if (userIds == null || userIds.size() <= 0)
			{
				return userNameList;
			}
			for (String userId : userIds) {
				userIdList.add(Long.valueOf(userId));
			}
		}
		catch (NumberFormatException e)
		{
			return userNameList;
		}
		List<Map<String, Object>> userInfos = UserServiceHelper.getUserInfoByID(userIdList);
		for(Map<String, Object> userInfo:userInfos) {
			if(userInfo != null) {
				userNameList.add((String)userInfo.get("name"));
			}
		}
		return userNameList;
	}



    /**
     * Matches the login username exactly and takes the first row's id, or null when nothing
     * matches. An empty name throws IllegalArgumentException. Query errors are logged and give
     * null, and the finally block closes the DataSet on every path, including the return inside
     * catch.
     */
    @Override
	public String getUserIdByName(String name) {
		if (StringUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Params is empty");
		}
		String userId =null ;
		DataSet dataset=null;
		try {
			String oql = "select id from bos_user where username = ?";
			ORMImpl ormImpl = new ORMImpl();
			// A random UUID is supplied as the query's first argument on every call, so no two
			// calls share that argument.
			dataset = ormImpl.queryDataSet(UUID.randomUUID().toString(), oql, new Object[] { name });
			if(dataset.hasNext()){
				Row row = dataset.next();
				userId = row.getString("id");
			}
		} catch (Exception e) {
			LogUtil.error("error:query userId by username.",e);
			return userId;
		}finally{
			if (dataset!=null) {
				dataset.close();
			}
		}
		return userId;
	}

	/**
	 * The preset ID is answered locally; other IDs are queried and any ID the service misses gets
	 * the not-found text. A non-numeric ID stops parsing and returns whatever was collected so
	 * far, so ["preset", "7", "x"] yields only the preset entry.
	 */
	@Override
	public Map<String, String> getUserNamesByUserIds(List<String> userIds) {
		Map<String, String> userNames = new HashMap<String, String>();
		String presetUserId = IntegratedHelper.getPresetUserId();
		List<Long> userIdList = new ArrayList<Long>();
		try {
			if (userIds == null || userIds.size() <= 0) {
				return userNames;
			}
			for (String userId : userIds) {
				if (presetUserId.equals(userId)) {
					userNames.put(presetUserId, Messages.getMLS("presetUserName", "系统预置", 
							Messages.ProjectName.MSERVICE_QING));
				}else {
					userIdList.add(Long.valueOf(userId));
				}
			}
		} catch (NumberFormatException e) {
			return userNames;
		}
		List<Map<String, Object>> userInfos = UserServiceHelper.getUserInfoByID(userIdList);
		for (Map<String, Object> userInfo : userInfos) {
			if (userInfo != null) {
				// The key is taken from the service row and cast to Long, so rows whose "id" is
				// null are skipped and later filled in by the not-found loop.
				Long userId = (Long) userInfo.get("id");
				if (userId != null) {
					userNames.put(userId.toString(), (String) userInfo.get("name"));
				}
			}
		}
		
		String userNoFound = Messages.getMLS("userNotFound","该账号不存在或已被删除", Messages.ProjectName.MSERVICE_QING);
		for( Long userId : userIdList )
		{
			String  strUserId = String.valueOf( userId );
			if( userNames.get(strUserId)==null )
			{
				userNames.put(strUserId,userNoFound);					
			}
		}
		return userNames;
	}

	
	
	/**
	 * Reads the current user through a fresh QingIntegratedContext and delegates to the ID-taking
	 * overload.
	 */
	public Set<String> getUserRoleIds() {
		return getUserRoleIds(getQingContext().getUserId());
	}
	
	/**
	 * Builds a new context object on every call; nothing is cached in this class.
	 */
	private QingContext getQingContext()
	{
		return new QingIntegratedContext();
	}

	
	/**
	 * Sets the pattern the following checks repeat: the preset user is granted without a call, and
	 * others are checked against an app, a permission item and a permission ID. A null user ID
	 * fails at equals, and a non-numeric one throws from parseLong.
	 */
	@Override
	public boolean checkMapPermission(QingContext qingContext) {

        String userId = qingContext.getUserId();
        if (userId.equals(getPresetUserId())) { 
        	return true; 
        }
        else
        {
			return PermissionServiceHelper.checkPermission(Long.parseLong(userId), "qing_map", "qing_map_index",
					"47150e89000000ac");
        }
	}	
	
	/**
	 * Checks the modeler home item with the same permission ID as the map check;
	 * checkQingModelerPresetPermission below uses the same item with
	 * QING_MODELER_PRESET_VIEW_PERM.
	 */
	@Override
	public boolean checkQingModelerPermission(QingContext qingContext) {
		 String userId = qingContext.getUserId();
	        if (userId.equals(getPresetUserId())) { 
	        	return true; 
	        }
	        else
	        {
	         return PermissionServiceHelper.checkPermission(Long.parseLong(userId), APP_ID_QING_MODELER, QING_MODELER_APPHOME,
						"47150e89000000ac");
			
	        }
	}
	
	@Override
	public boolean checkQingModelerPresetPermission(QingContext qingContext) {
		 String userId = qingContext.getUserId();
	        if (userId.equals(getPresetUserId())) { 
	        	return true; 
	        }
	        else
	        {
	         return PermissionServiceHelper.checkPermission(Long.parseLong(userId), APP_ID_QING_MODELER, QING_MODELER_APPHOME,
						QING_MODELER_PRESET_VIEW_PERM);
			
	        }
	}

	/**
	 * Covers the data-warehouse preset workspace item with its own configuration permission ID.
	 */
	@Override
	public boolean checkQingDWPresetPermission(QingContext qingContext) {
		 String userId = qingContext.getUserId();
	        if (userId.equals(getPresetUserId())) { 
	        	return true; 
	        }
	        else
	        {
	         return PermissionServiceHelper.checkPermission(Long.parseLong(userId), APP_ID_QING_DW, QING_DW_PRESET,
						QING_QING_DW_PRESET_CONFIG_PERM);
			
	        }
	}
	
	/**
	 * Covers the data-catalog item with the manage permission ID;
	 * QING_QING_DW_DATACATALOG_EDIT_CONFIG_PERM is not referenced in this class.
	 */
	@Override
	public boolean checkQingDWDataCatalogManagePermission(QingContext qingContext) {
		 String userId = qingContext.getUserId();
	        if (userId.equals(getPresetUserId())) { 
	        	return true; 
	        }
	        else
	        {
	         return PermissionServiceHelper.checkPermission(Long.parseLong(userId), APP_ID_QING_DW, QING_DW_DATA_CATALOG,QING_QING_DW_DATACATALOG_MANAGE_CONFIG_PERM);
			
	        }
	}
	
	/**
	 * Checks the metric-library home item of the metric-library app.
	 */
	@Override
	public boolean checkQingMetricLibraryPermission(QingContext qingContext) {
		 String userId = qingContext.getUserId();
	        if (userId.equals(getPresetUserId())) { 
	        	return true; 
	        }
	        else
	        {
	         return PermissionServiceHelper.checkPermission(Long.parseLong(userId), METRIC_LIBRARY_ID, METRIC_LIBRARY_APP,
						"47150e89000000ac");
	        }
	}
	
	/**
	 * Checks the report app's home item for the current user.
	 */
	@Override
	public boolean checkExtreportPermission(QingContext qingContext) {
		
        String userId = qingContext.getUserId();
        if (userId.equals(getPresetUserId())) { 
        	return true; 
        }
        else
        {
        	return PermissionServiceHelper.checkPermission(Long.parseLong(userId), 
        			APP_ID_QING_RPT, "qing_rpt_apphome", "47150e89000000ac");
        }
	}

    /**
     * Has no preset-user shortcut, unlike its neighbors, so the preset user is also sent to
     * checkPermission.
     */
    @Override
    public boolean checkQingRptSnapCenterPermission(QingContext qingContext) {
        String userId = qingContext.getUserId();

        return PermissionServiceHelper.checkPermission(Long.parseLong(userId),
            APP_ID_QING_RPT, "qing_rpt_snapcenter", "47150e89000000ac");
    }

	/**
	 * Tries the qing, qing_rpt and qing_modeler macro items in that order and stops at the first
	 * grant. Each attempt swallows its own exception and counts it as a denial, so a failure in
	 * one app's check does not stop the next. It has no preset-user shortcut.
	 */
	@Override
	public boolean checkMacroPermission(QingContext qingContext) {
		boolean  isHasPermission = false; 
		
		try {
			isHasPermission = PermissionServiceHelper.checkPermission(Long.parseLong(qingContext.getUserId()), APP_ID_QING, "qing_macro_manage",
					"47150e89000000ac");
		} catch (Exception e) {}
		
        if ( isHasPermission ) return isHasPermission;
        try {
        	isHasPermission = PermissionServiceHelper.checkPermission(Long.parseLong(qingContext.getUserId()), APP_ID_QING_RPT, "qing_rpt_macro_manage",
    			"47150e89000000ac");        			
        } catch (Exception e) {}

        if ( isHasPermission ) return isHasPermission;
        try {
        	isHasPermission = PermissionServiceHelper.checkPermission(Long.parseLong(qingContext.getUserId()),
    			 APP_ID_QING_MODELER, "qing_modeler_macro_manage",
    			"47150e89000000ac");        			
        } catch (Exception e) {}
		return isHasPermission;
	}
	
	/**
	 * Accepts only the four Qing app numbers and derives the item name from the app, for example
	 * "qing_rpt" becomes "qing_rpt_macro_manage". Any other appId, or any error, gives false
	 * without a grant.
	 */
	@Override
	public boolean checkMacroPermission(QingContext qingContext, String appId) {
		boolean hasPermission = false;
		if (APP_ID_QING.equals(appId) || APP_ID_QING_RPT.equals(appId) || APP_ID_QING_MODELER.equals(appId)
				|| APP_ID_QING_DW.equals(appId)) {
			String permItemName = appId + "_macro_manage";
			try {
				hasPermission = PermissionServiceHelper.checkPermission(Long.parseLong(qingContext.getUserId()), appId,
						permItemName, "47150e89000000ac");
			} catch (Exception e) {
			}
		}
		return hasPermission;
	}
	
	/**
	 * Uses the same whitelist and derivation with the "_db_manage" suffix. Failures are logged
	 * with the item name only, without the exception.
	 */
	@Override
	public boolean checkDBManagePermission(QingContext qingContext, String appId) {
		boolean hasPermission = false;
		if (APP_ID_QING.equals(appId) || APP_ID_QING_RPT.equals(appId) || APP_ID_QING_MODELER.equals(appId)
				|| APP_ID_QING_DW.equals(appId)) {
			String permItemName = appId + "_db_manage";
			try {
				hasPermission = PermissionServiceHelper.checkPermission(Long.parseLong(qingContext.getUserId()), appId,
						permItemName, "47150e89000000ac");
			} catch (Exception e) {
				LogUtil.error(permItemName+"check Permission error");
			}
		}
		return hasPermission;
	}
	
	
	/**
	 * Accepts only qing and qing_rpt, so the checked item is "qing_imagelib" or
	 * "qing_rpt_imagelib". Errors count as denial.
	 */
	@Override
	public boolean checkImageLibraryPermission(QingContext qingContext, String appId) {
		boolean hasPermission = false;
		if (APP_ID_QING.equals(appId) || APP_ID_QING_RPT.equals(appId)) {
			String permItemName = appId + "_imagelib";
			try {
				hasPermission = PermissionServiceHelper.checkPermission(Long.parseLong(qingContext.getUserId()), appId,
						permItemName, "47150e89000000ac");
			} catch (Exception e) {
			}
		}
		return hasPermission;
	}
	
	/**
	 * Checks the same item as checkImageLibraryPermission but with a different permission ID.
	 */
	@Override
	public boolean checkImageLibraryPublicPermission(QingContext qingContext, String appId) {
		boolean hasPermission = false;
		if (APP_ID_QING.equals(appId) || APP_ID_QING_RPT.equals(appId)) {
			String permItemName = appId + "_imagelib";
			try {
				hasPermission = PermissionServiceHelper.checkPermission(Long.parseLong(qingContext.getUserId()),appId,
						permItemName, "2JN0/YXOJ8+C");
			} catch (Exception e) {
			}
		}
		return hasPermission;
	}

	/**
	 * The preset user passes. Otherwise the report app number is resolved to its internal app ID
	 * before the check. Any exception, including a non-numeric user ID or a missing app, leaves
	 * the result false.
	 */
	@Override
	public boolean checkExtReportPresetManagePermission(QingContext qingContext) {
		boolean isPresetManagePermission = false;
		
		try {
			if(IntegratedHelper.getPresetUserId().equals(qingContext.getUserId()))
			{
				return true;
			}
			AppInfo app = AppMetadataCache.getAppInfo(APP_ID_QING_RPT);
			isPresetManagePermission = PermissionServiceHelper.checkPermission(Long.valueOf(qingContext.getUserId()),
					app.getId(), "qing_rpt_apphome", "37=775XZ9K5N");
		} catch (Exception e) {
		}
		
		return isPresetManagePermission;
	}

	
	/**
	 * Derives the item name from the app, for example "qing_resource_statisstics", which must
	 * match the item name the permission service holds.
	 */
	@Override
	public boolean checkResourceStatisticsPermission(QingContext qingContext, String appId) {
		boolean hasPermission = false;
		if (APP_ID_QING.equals(appId) || APP_ID_QING_RPT.equals(appId)) {
			String permItemName = appId + "_resource_statisstics";
			try {
				hasPermission = PermissionServiceHelper.checkPermission(Long.parseLong(qingContext.getUserId()), appId,
						permItemName, "47150e89000000ac");
			} catch (Exception e) {
			}
		}
		return hasPermission;
	}
	
	/**
	 * Uses the same whitelist as the resource statistics check with the "_access_analysis" suffix;
	 * errors count as denial.
	 */
	@Override
	public boolean checkAccessAnalysisPermission(QingContext qingContext, String appId) {
		boolean hasPermission = false;
		if (APP_ID_QING.equals(appId) || APP_ID_QING_RPT.equals(appId)) {
			String permItemName = appId + "_access_analysis";
			try {
				hasPermission = PermissionServiceHelper.checkPermission(Long.parseLong(qingContext.getUserId()), appId,
						permItemName, "47150e89000000ac");
			} catch (Exception e) {
			}
		}
		return hasPermission;
	}
	
	/**
	 * Looks up the registered strategy on every call and throws when none is registered. Every
	 * preset-user comparison and getQingAdminRoleID therefore depend on that registration.
	 */
	private static IQingUserStrategy getQingUserStrategyImpl()
	{
		IQingUserStrategy qingUserStrategy = CustomStrategyRegistrar.getStrategy(IQingUserStrategy.class);
		if (qingUserStrategy == null) {
			throw new RuntimeException("cannot found the implement of IQingUserStrategy.");
		}
		return qingUserStrategy;
	}
	
	@Override
	public String getQingAdminRoleID() {
		return getQingUserStrategyImpl().getPresetRoleId();
	}
	
	@Override
	public String getPresetUserId() {
		return getQingUserStrategyImpl().getPresetUserId();
	}

	/**
	 * Returns the user's "number" field, or null for a non-numeric ID, an unknown user or a
	 * missing number.
	 */
	@Override
	public String getJobId(String userId) {
		Long id = null;
		try {
			id = Long.valueOf(userId);
		} catch (NumberFormatException e) {
			return null;
		}
		Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(id);
		if (userInfo != null) {
			Object numberObj = userInfo.get("number");
			if (numberObj != null) {
				return (String) userInfo.get("number");
            }
        }
		return null;
	}
	
	/**
	 * Uses the same all-or-nothing parse as getValidUserIds. Users without a number are skipped,
	 * so the result can be shorter than the input and is not aligned with it.
	 */
	@Override
	public List<String> getJobIds(List<String> userIds) {
		List<String> jobIdList = new ArrayList<String>();
		List<Long> userIdList = new ArrayList<Long>();
		try
		{
			if (userIds == null || userIds.size() <= 0)
			{
				return jobIdList;
			}
			for (String userId : userIds) {
				userIdList.add(Long.valueOf(userId));
			}
		}
		catch (NumberFormatException e)
		{
			return jobIdList;
		}
		List<Map<String, Object>> userInfos = UserServiceHelper.getUserInfoByID(userIdList);
		for(Map<String, Object> userInfo:userInfos) 
		{
			if(userInfo != null)
			{
				Object numberObj = userInfo.get("number");
				if(numberObj!=null)
				{
					String jobId =  (String)userInfo.get("number");
					jobIdList.add(jobId);
				}
			}
		}
		return jobIdList;
	}

	/**
	 * Checks against the "sys" app; a non-numeric ID is not caught and throws.
	 */
	@Override
	public boolean checkDBCenterPermission(String userId) {
		return PermissionServiceHelper.checkPermission(Long.parseLong(userId), "sys", "db_center_permission",
						"47150e89000000ac");
		
	}

	/**
	 * Derives the item as appId + "_font_library". There is no app whitelist or preset-user
	 * shortcut, and parse errors reach the caller.
	 */
	@Override
	public boolean checkFontLibPermission(QingContext qingContext, String appId) {
		String userId = qingContext.getUserId();
		String formId = appId + "_font_library";
		return PermissionServiceHelper.checkPermission(Long.parseLong(userId), appId,formId,"47150e89000000ac");
	}
	
	/**
	 * checkCodeLibPermission and checkChartDevPermission share the "qing_code_library" item and
	 * differ only in the permission ID.
	 */
	@Override
	public boolean checkCodeLibPermission(QingContext qingContext, String appId) {
		String userId = qingContext.getUserId();
		return PermissionServiceHelper.checkPermission(Long.parseLong(userId), appId, "qing_code_library","47150e89000000ac");
	}
	
	@Override
	public boolean checkChartDevPermission(QingContext qingContext, String appId) {
		String userId = qingContext.getUserId();
		return PermissionServiceHelper.checkPermission(Long.parseLong(userId), appId, "qing_code_library",QING_PERM_ITEM_CHART_EXT_DEV);
	}
	
    /**
     * Resolves the app number to the app's internal ID through AppMetadataCache before checking;
     * checkRptCreateRecordPermission below does the same for its own item.
     */
    @Override
    public boolean checkRptAccessRecordPermission(QingContext qingContext, String appId) {
        if (IntegratedHelper.getPresetUserId().equals(qingContext.getUserId())) {
            return true;
        }
        AppInfo app = AppMetadataCache.getAppInfo(appId);
        return PermissionServiceHelper.checkPermission(Long.valueOf(qingContext.getUserId()), app.getId(),
            "qing_rpt_access_record", "47150e89000000ac");
    }

    @Override
    public boolean checkRptCreateRecordPermission(QingContext qingContext, String appId) {
        if (IntegratedHelper.getPresetUserId().equals(qingContext.getUserId())) {
            return true;
        }
        AppInfo app = AppMetadataCache.getAppInfo(appId);
        return PermissionServiceHelper.checkPermission(Long.valueOf(qingContext.getUserId()), app.getId(),
            "qing_rpt_create_record", "47150e89000000ac");
    }


    /**
     * Grants when either publish item passes. Because || short-circuits, the second check runs
     * only when the first denies.
     */
    @Override
    public boolean checkPublishPermPermission(QingContext qingContext, String appId) {
        if (IntegratedHelper.getPresetUserId().equals(qingContext.getUserId())) {
            return true;
        }
        AppInfo app = AppMetadataCache.getAppInfo(appId);
        return PermissionServiceHelper.checkPermission(Long.valueOf(qingContext.getUserId()),
            app.getId(), "qing_publishperm", "47150e89000000ac")
                || PermissionServiceHelper.checkPermission(Long.valueOf(qingContext.getUserId()), app.getId(),
                "qing_rpt_publishperm", "47150e89000000ac");
    }

	/**
	 * Has no preset-user shortcut, and the report app's home item is checked with a permission ID
	 * specific to this method.
	 */
	@Override
	public boolean checkLappManagePermission(QingContext qingContext, String appId) {
		AppInfo app = AppMetadataCache.getAppInfo(appId);
		return PermissionServiceHelper.checkPermission(Long.valueOf(qingContext.getUserId()), app.getId(),
				"qing_rpt_apphome", "52Q83ID7LTP7");
	}

	/**
	 * Returns the interface's class name as this strategy's identifier.
	 */
	@Override
	public String getId() {
		return IIntegratedHelperStrategy.class.getName();
	}

	/**
	 * @Description 获取日期 - 时间， 支持多语言
	 * @Param date 入参
     * @return 日期
	 */
	@Override
	public String formatDateTime(Date date) {
		// Formats the date and time parts separately and joins them with a space. The time part is
		// passed as seconds since midnight, so 14:05:30 is sent as 50730. Null input or any
		// formatting error gives "".
		String formatDate = "";
		if (date == null){
			return "";
		}
		try {
            formatDate = I18nServiceHelper.dateFormat(date) + " " + I18nServiceHelper.timeFormat(getDateSecondes(date));
        } catch (Exception e){
			logger.error("formatDateTime error " + e.getMessage());
		}
        return formatDate;
	}

	/**
	 * @Description 格式化时间
	 * @Param timeGMT 当前时区gmt， 例如东八区 timeGMT = "8"
	 * @Param date 入参
	 * @return 当前时区对应用户配置时区 的date
	 */
	@Override
    public Date convertToTimeZoneDate(String timeGMT, Date date) {
	    Date newDate = date;
        // This runs before the try block, so a failure reading the current user is not caught by
        // it.
        long userId = RequestContext.get().getCurrUserId();
        try { 
            //设置当前时区
            SimpleDateFormat currentDateFormat = new SimpleDateFormat();
            // Keeps the sign of the offset: "8" becomes "GMT+8" and "-5" becomes "GMT-5".
            timeGMT = "GMT" + (timeGMT.startsWith("-") ? timeGMT : "+" + timeGMT);
            currentDateFormat.setTimeZone(TimeZone.getTimeZone(timeGMT));
            String formatDate = currentDateFormat.format(date);
            // 设置用户配置时区
            SimpleDateFormat userDateFormat = new SimpleDateFormat();
            String timeArea = InteServiceHelper.getUserFormat(userId).getDateFormat().getTimeArea();
            userDateFormat.setTimeZone(TimeZone.getTimeZone(timeArea));
            newDate = userDateFormat.parse(formatDate);
        }
        catch (Exception e){
            logger.error("convertToTimeZoneDate error " + e.getMessage());
        }
        return newDate;
    }

	/**
	 * @Description 获取日期- 支持多语言
	 * @Param date 入参
	 * @return 日期
	 */
	@Override
	public String formatDate(Date date) {
		// Uses the localized date format only; null input or an error gives "".
		String formatDate = "";
		if (date == null){
			return "";
		}
		try {
			formatDate = I18nServiceHelper.dateFormat(date);
		} catch (Exception e){
			logger.error("formatDate error " + e.getMessage());
		}
		return formatDate;
	}

	/**
	 * @Description 获取时间 - 支持多语言
	 * @Param date 入参
	 * @return 日期
	 */
	@Override
	public String formatTime(Date date) {
		// Formats only the time of day, sent as seconds since midnight; null input or an error
		// gives "".
		String formatDate = "";
		if (date == null){
			return "";
		}
		try {
			formatDate =  I18nServiceHelper.timeFormat(getDateSecondes(date));
		} catch (Exception e){
			logger.error("formatTime error " + e.getMessage());
		}
		return formatDate;
	}

	/**
	 * 根据输入的时间，获取距离当天凌晨的秒数
	 * @param date
	 * @return int
	 */
	private int getDateSecondes(Date date){
		// Uses Calendar.getInstance, so the fields come from the JVM's default time zone. The
		// result ranges from 0 to 86399, for example 23:59:59 gives 86399.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		return hour * 3600 + minute * 60 + second;
	}

    @Override
    public String getTenantId() {
        // Reads the tenant from the thread's current RequestContext.
        return RequestContext.get().getTenantId();
    }
	
	/**
	 * Data-warehouse home and storage checks follow the preset-user shortcut pattern with the
	 * QING_DW item constants.
	 */
	@Override
	public boolean checkQingDwPermission(QingContext qingContext) {
		String userId = qingContext.getUserId();
		if (userId.equals(getPresetUserId())) {
			return true;
		}
		return PermissionServiceHelper.checkPermission(Long.parseLong(userId), APP_ID_QING_DW, QING_DW_APPHOME,
				"47150e89000000ac");
	}

	@Override
	public boolean checkQingDwStoragePermission(QingContext qingContext) {
		String userId = qingContext.getUserId();
		if (userId.equals(getPresetUserId())) {
			return true;
		}
		return PermissionServiceHelper.checkPermission(Long.parseLong(userId), APP_ID_QING_DW, QING_DW_STORAGE,
				"47150e89000000ac");
	}

	@Override
	public boolean checkQingDwTrialLicense() {
		return QingLicenseHelper.checkQingDwAccess();
	}
	
	@Override
	public boolean checkDataCloudLicense() {
		return QingLicenseHelper.checkDataCloudLicense();
	}

	@Override
	public int getQingDWStorageSize() {
		// Scales the licensed value by 100, so a license value of 5 is reported as 500.
		return QingLicenseHelper.getQingDWStorageSize() * 100;
	}

	/**
	 * Copies account IDs in the order AccountUtils returns the accounts.
	 */
	@Override
	public List<String> getAllAccountIds(String tenantId) {
		List<Account> accounts = AccountUtils.getAllAccounts(tenantId);
		List<String> accountIds = new ArrayList<>(accounts.size());
		if (CollectionUtils.isNotEmpty(accounts)) {
			for (Account account : accounts) {
				accountIds.add(account.getAccountId());
			}
		}
		return accountIds;
	}

	/**
	 * Builds a new batch-style RequestContext with user agent "Schedule" and client "batch". It
	 * reuses the caller's current trace ID, sets the tenant code equal to the tenant ID, sets org
	 * 0 and no language, and starts a fresh global session ID. The context is then wrapped so Qing
	 * code can run as the given user.
	 */
	@Override
	public QingContext createScheduleContext(String tenantId, String accountId, String userId) {
		String traceId = TraceIdUtil.getCurrentTraceIdString();
		String userAgent = "Schedule";
		String client = "batch";

        RequestContext rc = RequestContext.create(false);
        rc.setUserAgent( userAgent );
        rc.setClient(client);
        rc.setTraceId( traceId );
        rc.setTenantId( tenantId );
        rc.setTenantCode( tenantId );
        rc.setAccountId( accountId );
        rc.setUserId( userId );
        rc.setOrgId(0L);
        rc.setLang(null);
        rc.setGlobalSessionId( SessionIdUtils.newSessionId() );
        return new QingIntegratedContext(rc);
	}
	
	@Override
	public QingContext createScheduleAdminContext(String tenantId, String accountId) {
		// Runs as user "1", the same ID generateAdminTicket requests a code for.
		return createScheduleContext( tenantId, accountId, "1" );
	}
	
	/**
	 * Fills every filter field the user-permission report declares. "entityfilter" gets the
	 * matching object-type row, "selectpermstatus" gets 1, "selectdimtype" gets the entity's
	 * permission dimension with "DIM_NULL" mapped to "bos_org", and all other fields get null. It
	 * then runs the report and returns the distinct non-empty USERID values in no set order.
	 */
	@Override
	public List<String> getPermissionUserByEntityNumber(String entityNumber) {
		
		Map<String,String> fieldNumMap = new HashMap<String,String>(10);
		PermQueryReportUtil.loadFieldNumMap(fieldNumMap, "userspermreport");
		ReportQueryParam reportQueryParam = new ReportQueryParam();
		FilterInfo filterInfo = new FilterInfo();
		for (Map.Entry<String,String> fieldNumEntry : fieldNumMap.entrySet())
		{
			String fieldNumKey = fieldNumEntry.getKey();
			String fieldNumValue = fieldNumEntry.getValue();
			if (fieldNumKey.equals("entityfilter")) {
				
				String selectProperties = "number";
				QFilter numberFilter = new QFilter("number", "=",entityNumber);
				QFilter[] filters = {numberFilter};
				String bosEntityName = "bos_objecttype";
				// Loads the object-type row whose number equals the entity number and wraps it in
				// a multi-basedata collection, the value type set for this filter item.
				DynamicObject objectType = BusinessDataServiceHelper.loadSingleFromCache(bosEntityName,selectProperties,filters);
				MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection= new MulBasedataDynamicObjectCollection();
				mulBasedataDynamicObjectCollection.add(objectType);
				filterInfo.addFilterItem(fieldNumValue, mulBasedataDynamicObjectCollection);
			}else if (fieldNumKey.equals("selectpermstatus"))
			{
				filterInfo.addFilterItem(fieldNumValue, 1);
			}else if (fieldNumKey.equals("selectdimtype")) {
				
				PermissionControlType permissionControlType = EntityMetadataCache.getPermissionControlType(entityNumber);
				String dimType=permissionControlType.getDimension();
				if("DIM_NULL".equals(dimType)) {
					dimType="bos_org";
				}
				filterInfo.addFilterItem(fieldNumValue, dimType);
			} else{
				filterInfo.addFilterItem(fieldNumValue, null);
			}
		
				
		}
		reportQueryParam.setFilter(filterInfo);
		UserPermissionNewListDataRpt userPermissionNewListDataRpt = new UserPermissionNewListDataRpt();
		DataSet dataSet = userPermissionNewListDataRpt.query(reportQueryParam, null);
		// A set removes users that appear in several report rows, for example through more than
		// one role.
		Set<String> userIds = new HashSet<String>(10); 
		try {
			while (dataSet.hasNext()) 
	        {
				Row row = dataSet.next();
				String userId = row.getString("USERID");
				if(!StringUtils.isEmpty(userId)) {
					userIds.add(userId);
				}
	        }
		} finally {
			dataSet.close();
		}
		return new ArrayList<String>(userIds);
	}


	@Override
	public void record(String app, String form, String number, Date bizDate, Map<String, String> labels, double value) {
		BizLogObject bizLog = new BizLogObject();
		RequestContext requestContext = RequestContext.get();
		bizLog.setTenantid(requestContext.getTenantId());
		bizLog.setAccountid(requestContext.getAccountId());

		bizLog.setApp(app);
		bizLog.setForm(form);
		bizLog.setFnumber(number);
		bizLog.setCluster(Instance.getClusterName());
		bizLog.setInstance(Instance.getInstanceId());
		bizLog.setBizDate(bizDate);
		bizLog.setLabels(labels);
		bizLog.setTraceid(requestContext.getTraceId());
		bizLog.setValue(value);

		KafkaBlockingQueue.offer(new KafkaMessage(TOPIC_BIZLOG, JSONObject.toJSONString(bizLog)));
	}

	@Override
	public void bizMetrics(String number, Date bizDate, Map<String, String> labels, double value) {
		BizLogObject bizLog = new BizLogObject();
		RequestContext requestContext = RequestContext.get();
		bizLog.setTenantid(requestContext.getTenantId());
		bizLog.setAccountid(requestContext.getAccountId());

		bizLog.setFnumber(number);
		bizLog.setCluster(Instance.getClusterName());
		bizLog.setInstance(Instance.getInstanceId());
		bizLog.setBizDate(bizDate);
		bizLog.setLabels(labels);
		bizLog.setTraceid(requestContext.getTraceId());
		bizLog.setValue(value);
		String jsonString = JSONObject.toJSONString(bizLog);

		KafkaBlockingQueue.offer(new KafkaMessage(TOPIC_BIZMETRICS, jsonString));
		KafkaBlockingQueue.offer(new KafkaMessage(TOPIC_BIZLOG, jsonString));
	}

	@Override
	public Map<String, String> generateAdminTicket() {
		LoginAuthenticationServiceImpl loginAuthenticationService = new LoginAuthenticationServiceImpl();
		RequestContext context = RequestContext.get();
		String accountId = context.getAccountId();
		Account account = AccountUtils.getAccountById(accountId);
		Map<String,Object> resultMap = loginAuthenticationService.generateAuthorizaCode(null,account,"1");
		String ticket = (String) resultMap.get("code");
		Map<String, String> result = new HashMap<>(4);
		result.put("ticket", ticket);
		result.put("accountId", accountId);
		result.put("tenantId", context.getTenantId());
		return result;
	}

	/**
	 * Delegates to the license service for the tenant type.
	 */
	@Override
    public String getPubTenantType() {
		return LicenseServiceHelper.getPubTenantType();
	}

}
