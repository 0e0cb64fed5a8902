/*
 * Answers license questions for the analysis, report, modeler, GPT and data-analysis-platform
 * features by asking LicenseServiceHelper and turning its group checks into booleans, integer
 * codes or QingLicenseCheckResult objects. Module checks ask whether the tenant holds a product
 * group. User checks ask whether the current or given user is assigned to a numeric group, and
 * most result builders chain the two, module first. Publish and push checks first read a
 * publication or push configuration through the IDBExcuter supplied by a registered
 * ICustomDBStrategy, then choose the report or analysis check from the stored source type.
 * parseLicenseCheckResult turns a failed result back into a specific exception by its message
 * code, and storage sizes are written once per account into license group counts, tracked in a
 * shared static list.
 */
package kd.bos.mservice.qing.common.security;

import com.kingdee.bos.qing.common.dao.IDBExcuter;
import com.kingdee.bos.qing.common.dao.ResultHandler;
import com.kingdee.bos.qing.common.exception.AbstractQingException;
import com.kingdee.bos.qing.common.exception.QingDwLicenseException;
import com.kingdee.bos.qing.common.exception.QingLicenseException;
import com.kingdee.bos.qing.common.exception.QingModelerLicenseException;
import com.kingdee.bos.qing.common.exception.QingReportLicenseException;
import com.kingdee.bos.qing.common.i18n.Messages;
import com.kingdee.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.kingdee.bos.qing.common.strategy.ICustomDBStrategy;
import com.kingdee.bos.qing.common.strategy.license.QingLicenseCheckResult;
import com.kingdee.bos.qing.common.strategy.preset.IPresetDataspaceLoaderStrategy;
import com.kingdee.bos.qing.publish.model.PublishPO;
import com.kingdee.bos.qing.publish.model.PublishSourceEnum;
import com.kingdee.bos.qing.publish.util.PublishUtil;
import com.kingdee.bos.qing.util.CollectionUtils;
import com.kingdee.bos.qing.util.DwEnvUtil;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.StringUtils;
import com.kingdee.bos.qing.util.SystemPropertyUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.mservice.qing.util.FormMserviceUtil;
import kd.bos.mservice.qing.util.QingEmbededWhitePaper;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 提供轻分析相关的license管理
 *
 */
public class QingLicenseHelper {

    /**
     * Product group codes ending in _S are passed by name to checkGroup; the Long _L values are
     * numeric group ids used for per-user checks and storage counts.
     */
    private static final String QING_GROUP_NUMBER_S = "CP_DATA";
    /** 轻分析模块组id **/
    private static final Long QING_GROUP_NUMBER_L = 12L;

    private static final String QING_REPORT_GROUP_NUMBER_S = "CP_QING_RPT";
    /**
     * 轻分析报表模块id
     */
    private static final Long QING_REPORT_GROUP_NUMBER_L = 442L;
    /**
     * Checked as a member of the licensed module set rather than through a group check.
     */
    private static final String QING_REPORT_SNAP_CENTER_APP_ID = "2U7RI0D4HH4E";

    /**
     * The modeler has only this tenant-level code; no numeric user group exists for it here.
     */
    private static final String QING_MODELER_GROUP_NUMBER_S = "CP_QING_MODELER";

    // 数据分析平台，产品ID：CP_QING_DW
    private static final String QING_DW_GROUP_NUMBER_S = "CP_QING_DW";
    private static final String QING_DW_APP_HOME_NUMBER = "qing_dw_apphome";

    /** 轻分析GPT模块 id **/
    private static final String QING_GPT_NUMBER_S = "CP_QING_GPT";
    /** 轻分析GPT模块组id **/
    private static final Long QING_GPT_GROUP_NUMBER_L = 602L;
    /**
     * 轻分析存储空间组id。该组为数值组，组内可以定义存储空间licenseSize，单位G
     */
    private static final Long QING_STORAGE_GROUP_NUMBER_L = 670L;
    /** 数据集成流量组id */
    private static final Long QING_DW_STORAGE_GROUP_NUMBER_L = 671L;

    /**
     * Alternate storage group ids, chosen instead of the two ids above whenever
     * isCosmicK3CloudProduct is true; see getQingStorageGroupNumber and
     * getQingDWStorageGroupNumber.
     */
    private static final Long QING_STORAGE_GROUP_NUMBER_L_XKQJ = 1749415736842974208L;
    /** 数据集成流量组id */
    private static final Long QING_DW_STORAGE_GROUP_NUMBER_L_XKQJ = 1876242148542656512L;

    /** 数据集成公有云商业版产品号 */
    private static final String DATACLOUD__CODE = "DATACLOUD";

    /**
     * FSOURCE must hold a PublishSourceEnum constant name, because getPublishInfo converts it with
     * valueOf.
     */
    private static final String LOAD_PUBLISHINFO_BY_PUBLISHID = "SELECT FID,FSOURCE,FTAGID FROM T_QING_PUBLISH WHERE FID = ?";

    /**
     * Both push queries alias their columns to TAGID and SOURCETYPE, so the single ResultHandler
     * in loadPushModel can read either table.
     */
    private static final String LOAD_PUSHTOLAPP_PUSHMODEL = "SELECT FTAGID as TAGID, FSOURCETYPE as SOURCETYPE FROM T_QING_PUSH_CONFIG_INFO WHERE FID = ?";
    private static final String LOAD_PUSHTOEMAIL_PUSHMODEL = "SELECT FTAGID as TAGID, FPUBLISHSOURCETYPE as SOURCETYPE  FROM T_QING_PUB_EMAIL_CONF WHERE FID = ?";
    /**
     * Accounts whose storage sizes updateLicenseSize has already written; static, shared across
     * threads and never cleared in this class.
     */
    private static final List<String> initAccountIds = new CopyOnWriteArrayList<String>();

    // 数据分析平台预设数据集表空间名称
    private static final String PRESET_DS_NAME_LINGEE = "超级数据分析智能体数据空间";
    // 试用期时长配置key 支持用户配
    private static final String TRIAL_DAYS_KEY = "qing_dw_trial_days";
    // 试用期默认30天
    private static final int TRIAL_DAYS_DEFAULT = 30;

    /**
     * C端分析智能体权益组编码 (FAA/MAA/SMI/8D/PRO/ULTRA)
     */
    public static final List<String> AI_AGENT_CODES = new ArrayList<>();
    static {
        // checkQingDwModule tries these in list order and stops at the first licensed code, while
        // checkQingDwTrialLicense sends them all at once as one comma-joined string.
        AI_AGENT_CODES.add("AI_FAA");
        AI_AGENT_CODES.add("AI_MAA");
        AI_AGENT_CODES.add("AI_SMI");
        AI_AGENT_CODES.add("AI_8D");
        AI_AGENT_CODES.add("AI_MAA_PRO");
        AI_AGENT_CODES.add("AI_SMI_P");
        AI_AGENT_CODES.add("AI_8D_Pro");
        AI_AGENT_CODES.add("LINGEE_PRO");
        AI_AGENT_CODES.add("LINGEE_ULTRA");
    }

    public static boolean checkQingAnalysisModule() {
        // Tenant-level check: true when the analysis product group is licensed, whatever the
        // calling user.
        LicenseCheckResult result = LicenseServiceHelper.checkGroup(getSuperKitAdjustedGroupNumber(QING_GROUP_NUMBER_S));
        return result.getHasLicense();
    }

    public static boolean checkUserInQingAnalysisGroup() {
        RequestContext context = RequestContext.get();
        // The context user id is a string that must parse as a long; a null or non-numeric id
        // throws NumberFormatException.
        long userId = Long.parseLong(context.getUserId());
        LicenseCheckResult result = LicenseServiceHelper.checkUserInGroup(userId, QING_GROUP_NUMBER_L);
        return result.getHasLicense();
    }

    public static boolean checkUserInQingAnalysisGroup(String userId) {
        // Same as the no-argument overload but for an explicit user id, which must also parse as a
        // long.
        LicenseCheckResult result = LicenseServiceHelper.checkUserInGroup(Long.parseLong(userId),
                QING_GROUP_NUMBER_L);
        return result.getHasLicense();
    }

    public static boolean checkQingReportModule() {
        // Tenant-level report check; the per-user step is checkUserInQingReportGroup.
        LicenseCheckResult result = LicenseServiceHelper
                .checkGroup(getSuperKitAdjustedGroupNumber(QING_REPORT_GROUP_NUMBER_S));
        return result.getHasLicense();
    }

    public static boolean checkUserInQingReportGroup() {
        RequestContext context = RequestContext.get();
        long userId = Long.parseLong(context.getUserId());
        LicenseCheckResult result = LicenseServiceHelper.checkUserInGroup(userId, QING_REPORT_GROUP_NUMBER_L);
        return result.getHasLicense();
    }

    public static boolean checkUserInQingReportGroup(String userId) {
        LicenseCheckResult result = LicenseServiceHelper.checkUserInGroup(Long.parseLong(userId),
                QING_REPORT_GROUP_NUMBER_L);
        return result.getHasLicense();
    }

    public static boolean checkQingReportSnapCenterModule() {
        Set<String> licenseModules = LicenseServiceHelper.getLicenseModules();
        // A null or empty module set counts as unlicensed; otherwise the snap center app id must
        // be present exactly.
        return CollectionUtils.isNotEmpty(licenseModules) && licenseModules.contains(QING_REPORT_SNAP_CENTER_APP_ID);
    }

    public static boolean checkQingGPTModule() {
        LicenseCheckResult result = LicenseServiceHelper
                .checkGroup(getSuperKitAdjustedGroupNumber(QING_GPT_NUMBER_S));
        return result.getHasLicense();
    }

    public static boolean checkUserInQingGPTGroup() {
        RequestContext context = RequestContext.get();
        // Unlike the other user checks this takes the numeric id from getCurrUserId, so no string
        // parsing happens.
        long userId = context.getCurrUserId();
        LicenseCheckResult result = LicenseServiceHelper.checkUserInGroup(userId, QING_GPT_GROUP_NUMBER_L);
        return result.getHasLicense();
    }

    /**
     * Returns 0 when the embedded analysis control may be shown, 1 when the tenant is licensed but
     * the current user is not in the analysis group, and -1 when the analysis module is
     * unlicensed. A non-empty ctrKey means a specific control is asked about: custom forms then
     * need module and user, and built-in forms pass only if their control plugin is whitelisted.
     * Without ctrKey only custom forms need the module license.
     */
    public static int checkQingEmbededLicense(String formId, String pageId, String ctrKey) {
        
        // Any failure, including a Throwable from the OEM probe or from the OEM check itself, is
        // logged and the ordinary decision below runs instead.
        try {
            //苍穹以后，不可以这样判断，会影响到其他来源的检票 eg:业务侧检票，skyline侧平台审批流
            if(DevVerifyServiceHelper.isOEMEnv()) {
                return checkOemQingEmbededLicense(formId, pageId, ctrKey);
            }
        } catch (Throwable e) {
            LogUtil.error(e.getMessage(), e);
        }
        
        if (StringUtils.isNotEmpty(ctrKey)) {
            //从动态表单传过来的
            if(FormMetadataCache.getFormConfig(formId).isCustomForm()) {
                //从订阅、仪表盘走的
                //check是否有分析许可，
                if (QingLicenseHelper.checkQingAnalysisModule()) {
                    //check是否是模块用户组
                    if (QingLicenseHelper.checkUserInQingAnalysisGroup()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return -1;
                }
            }
            
            // 如果是预置问题白名单的则不走权限校验
            String ctrlPlugin;
            // The control plugin name is fetched from the form's own app service by page id and
            // control key; any failure aborts the whole check with an unchecked exception instead
            // of a code.
            try {
                String appId = FormMserviceUtil.getAppId(formId);
                ctrlPlugin = (String) FormMserviceUtil.invokeFormService(appId, "getQingCtrlPlugin",
                                                         new Object[]{pageId, ctrKey});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // A whitelisted form and plugin pair bypasses both license checks and returns 0.
            if (QingEmbededWhitePaper.checkExist(formId, ctrlPlugin)){
                return 0;
            } else {
                //check是否有分析许可，
                if (QingLicenseHelper.checkQingAnalysisModule()) {
                    //check是否是模块用户组
                    if (QingLicenseHelper.checkUserInQingAnalysisGroup()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return -1;
                }
            }
        } else {
            //检查所属页面是否是自定义动态表单
            if (FormMetadataCache.getFormConfig(formId).isCustomForm()) {
                //check是否有分析许可，
                if (QingLicenseHelper.checkQingAnalysisModule()) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                // Built-in forms with no control key need no license at all.
                return 0;
            }
        }
    }
    
    /**
     * OEM variant: the custom-form and whitelist tests are skipped, so any ctrKey demands module
     * and user licenses, while without ctrKey only non-ISV entity types need the module license.
     * Example: an ISV entity with an empty ctrKey returns 0 even when the analysis module is
     * unlicensed.
     */
    private static int checkOemQingEmbededLicense(String formId, String pageId, String ctrKey) {
        
        String entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
        // ISV status is judged from the form's entity type id, not from the form id.
        boolean isv = LicenseServiceHelper.isIsv(entityTypeId);
        
        if (StringUtils.isNotEmpty(ctrKey)) {    
            
            if (QingLicenseHelper.checkQingAnalysisModule()) {
                if (QingLicenseHelper.checkUserInQingAnalysisGroup()) {
                    return 0;
                } else {
                    return 1;
                }
            } 
            
            return -1;
        } else {
        
            if(!isv) {
                if (QingLicenseHelper.checkQingAnalysisModule()) {
                    return 0;
                    
                } else {
                    return -1;
                }
            }
            else {
                return 0;
            }
        }
    }

    /**
     * Same decision table as the three-argument overload without the OEM branch, for callers that
     * already hold the control plugin; ctrlPlugin both chooses the branch, as ctrKey does there,
     * and serves as the whitelist key.
     */
    public static int checkQingEmbededLicense(String formId, String ctrlPlugin) {
        if (StringUtils.isNotEmpty(ctrlPlugin)) {
            //从动态表单传过来的
            if(FormMetadataCache.getFormConfig(formId).isCustomForm()) {
                //从订阅、仪表盘走的
                //check是否有分析许可，
                if (QingLicenseHelper.checkQingAnalysisModule()) {
                    //check是否是模块用户组
                    if (QingLicenseHelper.checkUserInQingAnalysisGroup()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return -1;
                }
            }
            // Whitelisted pairs return 0 without touching the license service.
            if (QingEmbededWhitePaper.checkExist(formId, ctrlPlugin)){
                return 0;
            } else {
                //check是否有分析许可，
                if (QingLicenseHelper.checkQingAnalysisModule()) {
                    //check是否是模块用户组
                    if (QingLicenseHelper.checkUserInQingAnalysisGroup()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return -1;
                }
            }
        } else {
            //检查所属页面是否是自定义动态表单
            if (FormMetadataCache.getFormConfig(formId).isCustomForm()) {
                //check是否有分析许可，
                if (QingLicenseHelper.checkQingAnalysisModule()) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * An empty id or a publication row that no longer exists yields hasLicense true with a
     * message, so a vanished publication is not reported as a license failure. Otherwise extreport
     * publications need the report license, and every other source, including an unset one, needs
     * the analysis license.
     */
    public static QingLicenseCheckResult checkLicenseForPublish(String publishId) {
        if (StringUtils.isEmpty(publishId)) {
    		String errorMsg = Messages.getMLS("postDoesNotExist", "发布内容不存在或已被删除",
    				Messages.ProjectName.MSERVICE_QING);
        	return new QingLicenseCheckResult(true, errorMsg);
        }
        
        IDBExcuter dbExcuter = QingLicenseHelper.getDBExcuter();
        if(dbExcuter == null){
        	String errorMsg = Messages.getMLS("DBExecuterImplementationNotInjected",
    				"未注入DBExcuter实现", Messages.ProjectName.MSERVICE_QING);
        	// Without a DB strategy the publication cannot be looked up, so this is the one early
        	// exit reported as unlicensed.
        	return new QingLicenseCheckResult(false, "NullPointerException: " + errorMsg);
        }
        // Query errors are logged inside getPublishInfo and come back as null, which leads into
        // the not-found branch below.
        PublishPO publishPO = getPublishInfo(publishId, dbExcuter);

        if(publishPO == null){
        	String errorMsg = Messages.getMLS("postDoesNotExist", "发布内容不存在或已被删除",
    				Messages.ProjectName.MSERVICE_QING);
            //已经没有这个发布内容了
        	return new QingLicenseCheckResult(true, errorMsg);
        }

        PublishSourceEnum publishSourceType = publishPO.getPublishSourceType();
        // Comparing from the enum constant keeps a null source type on the analysis branch without
        // a NullPointerException.
        if (PublishSourceEnum.extreport == publishSourceType) {
            return checkQingReportLicense();
        } else {
            return checkQingAnalysisLicense();
        }
    }

    /**
     * pushTarget picks the configuration table, lapp or email; any other value, null included,
     * fails with the unknown-type message followed by the target. configId is the FID looked up in
     * that table.
     */
    public static QingLicenseCheckResult checkLicenseForPush(String pushTarget, String configId) {
        IDBExcuter dbExcuter = QingLicenseHelper.getDBExcuter();
        if(null == dbExcuter) {
        	String errorMsg = Messages.getMLS("DBExecuterImplementationNotInjected",
    				"未注入DBExcuter实现", Messages.ProjectName.MSERVICE_QING);
        	return new QingLicenseCheckResult(false, errorMsg);
        }
        
        String sql = null;
        if("lapp".equals(pushTarget)){
            sql = LOAD_PUSHTOLAPP_PUSHMODEL;
        }else if("email".equals(pushTarget)){
            sql = LOAD_PUSHTOEMAIL_PUSHMODEL;
        }
        
        if(sql == null){
        	String errorMsg = Messages.getMLS("unknownTimingPushType",
    				"未知定时推送类型：", Messages.ProjectName.MSERVICE_QING);
        	return new QingLicenseCheckResult(false, errorMsg + pushTarget);
        }
        
        PushModel pushModel = loadPushModel(dbExcuter, sql, configId);
        
        if(pushModel != null){
            String tagId = pushModel.getTagId();
            String publishSource = pushModel.getSourceType();
            // A tag that is itself a publication is checked through checkLicenseForPublish, which
            // reads that publication again; otherwise the stored source type decides, compared
            // with extreport case-insensitively.
            if(tagId != null && PublishUtil.isPublish(tagId)){
                return checkLicenseForPublish(tagId);
            }else if(PublishSourceEnum.extreport.name().equalsIgnoreCase(publishSource)){
                return checkQingReportLicense();
            }else{
                return checkQingAnalysisLicense();
            }
        }else{
            // A missing configuration row or a failed query both fall back to the analysis
            // license.
            return checkQingAnalysisLicense();
        }
    }

    /**
     * 检查轻分析的证书
     */
    public static QingLicenseCheckResult checkQingAnalysisLicense() {
        // Module first, then user: a tenant without the module always gets 3010002, even for users
        // assigned to the group, and 3010003 only when the module is licensed but the user is not
        // assigned. parseLicenseCheckResult maps both codes to exceptions.
        if (checkQingAnalysisModule()) {
            if (checkUserInQingAnalysisGroup()) {
                return new QingLicenseCheckResult(true, null);
            } else {
                return new QingLicenseCheckResult(false, String.valueOf(3010003));
            }
        } else {
            return new QingLicenseCheckResult(false, String.valueOf(3010002));
        }
    }

    /**
     * 检查轻报表的证书
     */
    public static QingLicenseCheckResult checkQingReportLicense() {
        // Report counterpart of checkQingAnalysisLicense, with 3010005 for the missing module and
        // 3010006 for an unassigned user.
        if (QingLicenseHelper.checkQingReportModule()) {
            if (QingLicenseHelper.checkUserInQingReportGroup()) {
                return new QingLicenseCheckResult(true, null);
            } else {
                return new QingLicenseCheckResult(false, String.valueOf(3010006));
            }
        } else {
            return new QingLicenseCheckResult(false, String.valueOf(3010005));
        }
    }

    /**
     * Only the tenant-level modeler group is checked; there is no user step, so every failure
     * carries 3010008.
     */
    public static QingLicenseCheckResult checkQingModelerLicense()
            throws QingModelerLicenseException {
        if (QingLicenseHelper.checkQingModelerModule()) {
            return new QingLicenseCheckResult(true, null);
        } else {
            return new QingLicenseCheckResult(false, String.valueOf(3010008));
        }
    }

    public static QingLicenseCheckResult checkLicenseForTheme(String themeID) {
        // Themes share the analysis module and user check.
        return checkQingAnalysisLicense();
    }

    public static boolean checkQingModelerModule() throws QingModelerLicenseException {
        LicenseCheckResult result =
                LicenseServiceHelper.checkGroup(getSuperKitAdjustedGroupNumber(QING_MODELER_GROUP_NUMBER_S));
        return result.getHasLicense();
    }

    /**
     * 数据云商业版权益校验
     */
    public static boolean checkDataCloudLicense() {
        // Any exception from the trial checker is logged and treated as no entitlement, so this
        // method itself does not throw.
        try {
            if (!TrialLicenseCheckerUtil.getIqaCheck(DATACLOUD__CODE)) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            LogUtil.error("trial permission check error", ex);
            return false;
        }
    }

    /**
     * 数据分析平台，正式鉴权
     * 
     * @param isCheckAllLicense 是否全量校验正式权益卡和试用权益卡 true：校验正式和试用权益（含体验期），false：只检查正式权益卡
     * @return boolean true：有权限 false：无权限
     */
    public static boolean checkQingDwModule(boolean isCheckAllLicense) throws QingDwLicenseException {
        //如果当前租户已经开通数据云商业版则不需要让用户走指定权益的校验，直接给用户放权
        if (checkDataCloudLicense()) {
            return true;
        }
        // Each agent group is checked in list order; an exception on one code is logged and the
        // loop moves on to the next code instead of failing the whole check.
        for (String aiAgentCode : AI_AGENT_CODES) {
            try {
                LicenseCheckResult result = LicenseServiceHelper.checkGroup(aiAgentCode);
                if (!result.getHasLicense()) {
                    continue;
                }
                return true;
            } catch (Exception ex) {
                LogUtil.error("formal permission check error", ex);
            }
        }
        // 如果是全量校验需要进行试用权益校验
        if (isCheckAllLicense) {
            // Reached only when neither the data-cloud entitlement nor any agent group is
            // licensed; the trial path adds the IQA trial check and the public-cloud preset
            // dataspace window.
            return checkQingDwTrialLicense();
        }
        return false;
    }

    /**
     * 数据分析平台访问校验
     */
    public static boolean checkQingDwAccess() {
        try {
            // Platform access here depends only on the data-cloud entitlement, not on the agent
            // codes that checkQingDwModule also accepts.
            return checkDataCloudLicense();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 数据分析平台试用权益校验
     */
    public static boolean checkQingDwTrialLicense() throws QingDwLicenseException {
        // All agent codes go to the trial checker in one string, e.g. AI_FAA,AI_MAA,AI_SMI,...
        // through LINGEE_ULTRA.
        String groupNumbers = String.join(",", AI_AGENT_CODES);
        try {
            // A true answer ends the check; an exception is logged and falls through to the
            // dataspace window just like a false answer.
            if (TrialLicenseCheckerUtil.getIqaCheck(groupNumbers)) {
                return true;
            }
        } catch (Exception ex) {
            LogUtil.error("trial permission check error", ex);
        }
        // 过期再检查：仅公有云，预置数据空间创建后的试用期内
        return checkPublicCloudTrialIfNeeded();
    }

    /**
     * 公有云判断 + 预置数据空间试用期时长校验（配置化）
     * 非公有云始终返回 false
     */
    private static boolean checkPublicCloudTrialIfNeeded() {
        // Outside the public cloud there is no dataspace fallback, so an expired or missing trial
        // stays denied.
        boolean isPublicCloud = DwEnvUtil.isPublicCloud();
        if (isPublicCloud) {
            LogUtil.info("[QingLicenseHelper] public cloud detected, fallback to preset dataspace trial period check.");
            return isPresetDataspaceWithinValidPeriod();
        }
        return false;
    }

    /**
     * 预置数据空间存在且在试用期天数内
     */
    private static boolean isPresetDataspaceWithinValidPeriod() {
        try {
            IPresetDataspaceLoaderStrategy strategy = 
                    CustomStrategyRegistrar.getStrategy(IPresetDataspaceLoaderStrategy.class);
            // Without a registered loader strategy the trial window cannot be measured, so the
            // check returns false.
            if (strategy == null) {
                LogUtil.error("IPresetDataspaceLoaderStrategy not registered");
                return false;
            }

            // A null creation time means no preset dataspace by that name exists, so there is no
            // trial window to grant.
            Date createTime = strategy.loadPresetDataspaceCreateTime(PRESET_DS_NAME_LINGEE);
            if (createTime == null) {
                return false;
            }

            // Example: with the default 30 days trialMs is 2,592,000,000; a dataspace created 29
            // days ago gives a smaller diff and passes, one created 31 days ago fails, and exactly
            // 30 days still passes because the comparison is <=.
            long diffMs = System.currentTimeMillis() - createTime.getTime();
            long trialMs = TimeUnit.DAYS.toMillis(getTrialDays());
            return diffMs <= trialMs;
        } catch (Exception ex) {
            LogUtil.error("check preset dataspace valid period error", ex);
            return false;
        }
    }

    private static int getTrialDays() {
        try {
            // Read per tenant; if reading fails the default of 30 days is used with a warning
            // rather than denying the trial.
            return SystemPropertyUtil.getTenantInt(TRIAL_DAYS_KEY, TRIAL_DAYS_DEFAULT);
        } catch (Exception ex) {
            LogUtil.warn("get trial days config fail, fallback default " + TRIAL_DAYS_DEFAULT + ", " + ex.getMessage());
            return TRIAL_DAYS_DEFAULT;
        }
    }

    /**
     * Returns null both when no row matches configId and when the query throws; callers cannot
     * tell these apart and treat both as needing the analysis license.
     */
    private static PushModel loadPushModel(IDBExcuter dbExcuter, String sql,
            String configId) {

        try {
            return dbExcuter.query(sql, new Object[] { configId },
                    new ResultHandler<PushModel>() {

                        @Override
                        public PushModel handle(ResultSet rs) throws SQLException {
                            // Only the first row is read, since configId is matched against FID.
                            if (rs.next()) {
                                PushModel pushModel = new PushModel();
                                pushModel.setTagId(rs.getString("TAGID"));
                                pushModel.setSourceType(rs.getString("SOURCETYPE"));
                                return pushModel;
                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Holder for the two aliased push-config columns; either field may be null when the column is
     * empty.
     */
    private static class PushModel{
        private String tagId;
        private String sourceType;

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }
    }

    private static QingLicenseCheckResult parseIntResultToModel(int result) {
        switch (result) {
        case -1:
            return new QingLicenseCheckResult(false, String.valueOf(3010002));

        case 0:
            return new QingLicenseCheckResult(true, null);

        case 1:
            return new QingLicenseCheckResult(false, String.valueOf(3010003));

        default:
            return new QingLicenseCheckResult(false, String.valueOf(3010002));
        }
    }

    /**
     * Builds a PublishPO from the first matching row, or returns null when no row matches or the
     * query fails.
     */
    private static PublishPO getPublishInfo(String publishId, IDBExcuter dbExcuter) {
        PublishPO publishPO = null;
        try {
            publishPO = dbExcuter.query(LOAD_PUBLISHINFO_BY_PUBLISHID,
                    new Object[] { publishId }, new ResultHandler<PublishPO>() {

                        @Override
                        public PublishPO handle(ResultSet rs)
                                throws SQLException {
                                PublishPO publishInfo = null;
                                if (rs.next()) {
                                    publishInfo = new PublishPO();
                                    publishInfo.setId(rs.getString("FID"));
                                    String source = rs.getString("FSOURCE");
                                    // A null or blank FSOURCE leaves the source type unset, which
                                    // later selects the analysis license. A non-blank value must
                                    // equal a PublishSourceEnum constant name exactly, because
                                    // valueOf throws IllegalArgumentException otherwise, and if
                                    // that reaches the catch below the result is null.
                                    if (source != null
                                            && !"".equals(source.trim())) {
                                        publishInfo.setPublishSourceType(PublishSourceEnum
                                                .valueOf(source));
                                    }
                                    publishInfo.setTagId(rs.getString("FTAGID"));
                                }
                                return publishInfo;
                        }
                    });
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
        return publishPO;
    }

    /**
     * The executor comes from whichever ICustomDBStrategy is registered; null when none is, which
     * both callers turn into a failed result.
     */
    private static IDBExcuter getDBExcuter() {
        ICustomDBStrategy customDbService = CustomStrategyRegistrar.getStrategy(ICustomDBStrategy.class);
        if (customDbService != null) {
            return customDbService.getDBExecutor();
        }
        return null;
    }

    /** 是否星空旗舰版产品（KS产品） **/
    public static boolean isCosmicK3CloudProduct() {
        // Compares the raw mode type with 4; the storage group choices below depend on this
        // answer.
        return LicenseServiceHelper.getModeType() == 4;
    }

    /** 是否正式（非临时license）的星空旗舰版产品 **/
    public static boolean isCosmicK3CloudFormalProduct() {
        // Temporary licenses are excluded even when the mode type matches.
        return isCosmicK3CloudProduct() && !LicenseServiceHelper.isTemporaryLicense();
    }

    public static int getProductModeType() {
        return LicenseServiceHelper.getModeType();
    }

    /***
     * 获取轻应用存储空间的总容量（单位G）
     */
    public static int getQingStorageSize() {
        // The group id changes with isCosmicK3CloudProduct, so the same call reads its total from
        // a different numeric group per product.
        return LicenseServiceHelper.getTotalNumber(getQingStorageGroupNumber());
    }

    /**
     * 获取数据集成公有云试用的总容量（单位G）
     */
    public static int getQingDWStorageSize() {
        // Same lookup as getQingStorageSize, for the data integration group pair.
        return LicenseServiceHelper.getTotalNumber(getQingDWStorageGroupNumber());
    }

    /**
     * Writes the licensed storage totals into their groups' assign counts once per account. An
     * account is remembered only after an update with at least one positive size, so an account
     * whose sizes are both zero is queried again on every call. Exceptions are logged and
     * swallowed so startup continues.
     */
    public static void updateLicenseSize(String accountId) {
        if (initAccountIds.contains(accountId)) {
            return;
        }
        try {
            Map<Long, Integer> groupIdAndCount = new HashMap<Long, Integer>(2);
            // 轻应用
            int qingStorageSize = getQingStorageSize();
            if (qingStorageSize > 0) {
                // Sizes of zero or less are left out, so only groups with a positive total are
                // sent.
                groupIdAndCount.put(QING_STORAGE_GROUP_NUMBER_L, qingStorageSize);
            }

            // 数据集成平台
            int qingDWStorageSize = getQingDWStorageSize();
            if (qingDWStorageSize > 0) {
                groupIdAndCount.put(QING_DW_STORAGE_GROUP_NUMBER_L, qingDWStorageSize);
            }

            if (!groupIdAndCount.isEmpty()) {
                // The account is recorded only after updateLicGroupAssignCount returns; if it
                // throws, the next call retries.
                LicenseServiceHelper.updateLicGroupAssignCount(groupIdAndCount);
                initAccountIds.add(accountId);
            }
        } catch (Exception ex) {
            // 不影响正常启动
            LogUtil.error("qing license update license size error.", ex);
        }
    }

    /**
     * 根据license检查结果，统一处理license错误问题
     *
     */
    public static void parseLicenseCheckResult(QingLicenseCheckResult qingLicenseCheckResult)
            throws AbstractQingException {
        // A licensed result is a no-op; every other result ends in an exception.
        if (qingLicenseCheckResult.isHasLicense()) {
            return;
        }
        String msg = qingLicenseCheckResult.getMessage();
        if (msg != null) {
            // Known codes map to the shared exception constants. Any other non-null message is
            // wrapped in a new QingLicenseException with code 1030001, and a null message gives a
            // generic failure.
            if (msg.equals(String.valueOf(3010002))) {
                throw QingLicenseException.NoLicenseException;
            } else if (msg.equals(String.valueOf(3010003))) {
                throw QingLicenseException.NotRegisteredUserException;
            } else if (msg.equals(String.valueOf(3010005))) {
                throw QingReportLicenseException.NoLicenseException;
            } else if (msg.equals(String.valueOf(3010006))) {
                throw QingReportLicenseException.NotRegisteredUserException;
            } else if (msg.equals(String.valueOf(3010008))) {
                throw QingModelerLicenseException.NoLicenseException;
            } else {
                throw new QingLicenseException(qingLicenseCheckResult.getMessage(), 1030001);
            }
        } else {
            throw new QingLicenseException("check License failed");
        }
    }

    /**
     * Every tenant-level module check passes its product code through here, so one place decides
     * the group number sent to checkGroup.
     */
    private static String getSuperKitAdjustedGroupNumber(String groupNumber) {
        boolean isXkSuperKit = false;
        if (isXkSuperKit) {
            return groupNumber + "__ULTRA"; // serviceType: ULTRA
        }
        return groupNumber;
    }

    /**
     * Chooses between the two storage group ids by product; getQingStorageSize reads its total
     * from the chosen group.
     */
    private static Long getQingStorageGroupNumber() {
        if (isCosmicK3CloudProduct()) {
            return QING_STORAGE_GROUP_NUMBER_L_XKQJ;
        }
        return QING_STORAGE_GROUP_NUMBER_L;
    }

    /**
     * Data integration counterpart of getQingStorageGroupNumber, used by getQingDWStorageSize.
     */
    private static Long getQingDWStorageGroupNumber() {
        if (isCosmicK3CloudProduct()) {
            return QING_DW_STORAGE_GROUP_NUMBER_L_XKQJ;
        }
        return QING_DW_STORAGE_GROUP_NUMBER_L;
    }
}
