/*
 * Streams rows from a business-system entity and its entry entities into a data-pipeline job. open
 * requires and decodes the auth model, then fetches the field metadata synchronously to build both
 * the schema and a map of each kept field's database type. Unless only metadata was asked for,
 * open resolves a QingContext, starts an asynchronous reader on the long-running task pool and
 * blocks until that reader supplies a row iterator. nextRows drains the iterator in batches with
 * short polls and an idle limit, and internalClose closes it. Calls go open once, then nextRows,
 * then close.
 */
package kd.bos.mservice.qing.dpp.sourceinput;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.i18n.Messages;
import com.kingdee.bos.qing.common.session.QingSessionUtil;
import com.kingdee.bos.qing.data.exception.api.OpenAPIAuthException;
import com.kingdee.bos.qing.data.model.designtime.source.authmodel.AbstractAuthModel;
import com.kingdee.bos.qing.data.model.designtime.source.authmodel.CosmicAuthModel;
import com.kingdee.bos.qing.data.util.TokenUtil;
import com.kingdee.bos.qing.dpp.common.annotations.SourceInput;
import com.kingdee.bos.qing.dpp.common.types.ConnectorType;
import com.kingdee.bos.qing.dpp.common.types.DppDataType;
import com.kingdee.bos.qing.dpp.datasource.input.AbstractSourceDataInput;
import com.kingdee.bos.qing.dpp.datasource.input.QueryOption;
import com.kingdee.bos.qing.dpp.exception.QDppSourceException;
import com.kingdee.bos.qing.dpp.model.schema.DppField;
import com.kingdee.bos.qing.dpp.model.schema.SourceInputSchema;
import com.kingdee.bos.qing.dpp.model.transform.source.AbstractDppSource;
import com.kingdee.bos.qing.dpp.model.transform.source.DppBizSystemEntitySource;
import com.kingdee.bos.qing.dpp.utils.DataTypeUtil;
import com.kingdee.bos.qing.util.DataStreamAPIClientUtil;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.ThreadPoolManage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.mservice.qing.data.model.DbTypes;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;

/**
 * One instance serves a single job; state set in open, including the type map, is read by the
 * reader task and by the later calls.
 */
@SourceInput(ConnectorType.BIZ_SYSTEM_ENTITY)
public class BizSystemEntitySourceInput extends AbstractSourceDataInput<DppBizSystemEntitySource> {
    /**
     * Set before any other work, so an open that fails part-way still refuses a second call.
     */
    private boolean opened = false;
    private String jobName;
    private DppBizSystemEntitySource dppSource;
    private AbstractAuthModel authModel;
    private QueryOption queryOption;
    private SourceInputSchema schema;
    /**
     * Left null when open stops after metadata; internalClose checks for that.
     */
    private BlockedRowDataIterator rowDataIterator;

    /**
     * Maps each kept field's full field name to its database type. handleApiResult fills it before
     * the reader starts, the map is then handed to the reader, and it is cleared on each
     * successful metadata response.
     */
    private final Map<String, DbTypes> originalFieldTypeMap = new HashMap<>();

    @Override
    public void open(DppBizSystemEntitySource source, QueryOption queryOption) throws QDppSourceException {
        if (opened) {
            throw new QDppSourceException("Biz System source input can not be opened twice");
        }
        opened = true;
        this.queryOption = queryOption;
        this.jobName = queryOption.getJobName();
        this.dppSource = source;
        // A missing auth JSON stops open here, before any metadata call; the custom decoder lets
        // the abstract declared type be decoded.
        if (source.getAuthModelJson() != null) {
            JsonUtil.CustomJsonParser customJsonParser = new JsonUtil.CustomJsonParser();
            customJsonParser.addCustomDecoder(AbstractAuthModel.class, new AbstractAuthModel.AuthModelJsonDecoder());
            authModel = (AbstractAuthModel) JsonUtil.decodeFromString(customJsonParser, source.getAuthModelJson(), AbstractAuthModel.class);
        } else {
            throw new QDppSourceException("AuthModelJson can not be null!");
        }

        // The schema and the type map must be complete before the reader starts, because both are
        // passed to it.
        createSourceInputSchema();
        if (queryOption.isOnlyForMetaQuery()) {
            return;
        }
        BizSystemEntitySourceDataAsyncReader dataAsyncReader = new BizSystemEntitySourceDataAsyncReader(null);

        QingContext qingContext;
        // Local queries reuse the caller's context or wrap the thread's RequestContext. Remote
        // queries restore the RequestContext from the global session entry keyed by
        // "REQUESTCONTEXT_KEY_" plus the job name, and fail if that entry is absent.
        if (queryOption.isQueryLocal()) {
            qingContext = QingContext.getCurrent();
            if (qingContext == null) {
                RequestContext rc = RequestContext.get();
                if (rc != null) {
                    qingContext = new QingIntegratedContext(rc);
                }
            }
        } else {
            String requestContextJson = QingSessionUtil.getGlobalQingSessionImpl().get("REQUESTCONTEXT_KEY_" + queryOption.getJobName());
            if (requestContextJson == null) {
                throw new QDppSourceException("RequestContext not found in session for job: " + queryOption.getJobName());
            }
            RequestContext rc = (RequestContext) JsonUtil.decodeFromString(requestContextJson, RequestContext.class);
            qingContext = new QingIntegratedContext(rc);
        }

        // Only the local path can end with no context; failing here avoids submitting the reader
        // without one.
        if (qingContext == null) {
            throw new QDppSourceException("QingContext is null, cannot start async data reader for job: " + this.jobName);
        }

        ThreadPoolManage.excuteThreadWithContext(ThreadPoolManage.QingThreadPoolName.QING_MODELER_LONG_TIME_TASK_HANDLER, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Runs on the long-task pool under the resolved context, capturing the source,
                // auth model, schema, options and type map.
                dataAsyncReader.start(source, authModel, schema, queryOption, originalFieldTypeMap);
                return null;
            }
        }, qingContext);

        // Blocks until the reader hands over its iterator or fails.
        blockedGetDataIterator(dataAsyncReader);
    }

    /**
     * Source exceptions pass through unchanged; any other failure is wrapped with a generic
     * dataset message.
     */
    public void blockedGetDataIterator(BizSystemEntitySourceDataAsyncReader dataAsyncReader) throws QDppSourceException {
        try {
            rowDataIterator = dataAsyncReader.getDataIterator();
        } catch (QDppSourceException e) {
            throw e;
        } catch (Exception e) {
            throw new QDppSourceException("get entity dataset failed", e);
        }
    }

    /**
     * 创建SourceInputSchema
     */
    private void createSourceInputSchema() throws QDppSourceException {
        schema = new SourceInputSchema();
        schema.setSrcTransformName(dppSource.getSourceName());
        try {
            // The cast, token fetch and metadata call share one try, so a wrong auth type, a login
            // failure or a failed API call all surface as the same schema error.
            CosmicAuthModel cosmicAuthModel = (CosmicAuthModel) this.authModel;
            String accessToken = getAccessToken(cosmicAuthModel);
            String entityPath = dppSource.getEntityPath();
            // The entry entity name is split on literal dots, since split takes a regex, and sent
            // as a JSON array string: "a.b" becomes ["a","b"].
            String[] entryNames = dppSource.getEntryEntityName().split("\\.");
            String entityNameListStr = JsonUtil.encodeToString(Arrays.asList(entryNames));
            DataStreamAPIClientUtil.ApiResult apiResult = DataStreamAPIClientUtil.getEntityFieldMetaSync(accessToken, entityPath, entityNameListStr, cosmicAuthModel.getCosmicServerAddress(), cosmicAuthModel.getTenantId());
            this.handleApiResult(apiResult);
        } catch (Exception e) {
            throw new QDppSourceException("query entity schema error", e);
        }
    }

    private void handleApiResult(DataStreamAPIClientUtil.ApiResult apiResult) throws QDppSourceException {
        // With a selection, kept fields are parked by original name and added afterwards in
        // selection order: metadata a, b, c with selection [c, a] gives schema c, a.
        Map<String, DppField> orderedEntityFieldMap = new HashMap<>();
        List<String> selectFields = queryOption.getSelectFields();
        boolean isQueryAll = selectFields == null || selectFields.isEmpty();
        if (apiResult.isSuccess()) {
            // Clearing first keeps types from an earlier parse from mixing with this response.
            originalFieldTypeMap.clear();
            JsonElement metaDataJson = new JsonParser().parse(JsonUtil.encodeToString(apiResult.getData()));
            if (metaDataJson.isJsonArray()) {
                JsonArray metaData = metaDataJson.getAsJsonArray();
                for (int metaIndex = 0; metaIndex < metaData.size(); metaIndex++) {
                    DppField field = new DppField();
                    JsonObject jsonObject = metaData.get(metaIndex).getAsJsonObject();

                    // Fields are identified, and matched against the selection, by their full
                    // field name.
                    field.setOriginalName(jsonObject.get("fullFieldName").getAsString());


                    if (isQueryAll || selectFields.contains(field.getOriginalName())) {
                        // The display name is the alias when the metadata has one, otherwise the
                        // field's full field name; it is also stored as the sourceFieldAlias
                        // extension.
                        if (jsonObject.get("alias") == null) {
                            field.setDisplayName(field.getFullFieldName());
                        } else {
                            field.setDisplayName(jsonObject.get("alias").getAsString());
                        }
                        field.addExtension("sourceFieldAlias", field.getDisplayName());
                        field.addExtension("sourceEntityTable", jsonObject.get("tableName").getAsString());

                        // Optional flags are copied as strings, and only when the metadata
                        // includes them.
                        if (jsonObject.get("unPushDownField") != null) {
                            field.addExtension("isUnPushDownField", jsonObject.get("unPushDownField").getAsString());
                        }
                        if (jsonObject.get("largeTextField") != null) {
                            field.addExtension("largeTextField", jsonObject.get("largeTextField").getAsString());
                        }


                        field.setFromTransName(dppSource.getSourceName());

                        // The comment value marks keys: "PK" fields gain the isPK extension, while
                        // "FK" fields are dropped entirely, from both the schema and the type map.
                        boolean isPrimary = "PK".equals(jsonObject.get("comment").getAsString());
                        boolean isFK = "FK".equals(jsonObject.get("comment").getAsString());
                        if (!isFK) {
                            if (isPrimary) {
                                field.addExtension("isPK", true);
                            }

                            String fieldType = jsonObject.get("fieldType").getAsString();

                            // If DbTypes cannot map the type, or its value has no DppDataType, the
                            // field is left out of both the schema and the type map.
                            DbTypes dbTypes = DbTypes.fromPersistence(fieldType);
                            if (dbTypes == null || DataTypeUtil.parseDataType(dbTypes.getValue()) == null) {
                                continue;
                            }
                            originalFieldTypeMap.put(field.getFullFieldName(), dbTypes);

                            // The same parsed type serves as both original and output type.
                            DppDataType dppDataType = DataTypeUtil.parseDataType(dbTypes.getValue());
                            field.setOriginalDppDataType(dppDataType);
                            field.setOutputDppDataType(dppDataType);

                            // Precision and scale come from the precision and scale keys, only for
                            // NUMBER fields and only when present.
                            if (dppDataType == DppDataType.NUMBER) {
                                if (jsonObject.has("precision")) {
                                    int precision = jsonObject.get("precision").getAsInt();
                                    field.setPrecision(precision);
                                }
                                if (jsonObject.has("scale")) {
                                    int scale = jsonObject.get("scale").getAsInt();
                                    field.setScale(scale);
                                }
                            }

                            if (isQueryAll) {
                                schema.addFields(field);
                            } else {
                                orderedEntityFieldMap.put(field.getOriginalName(), field);
                            }
                        }
                    }
                }

                if (!isQueryAll) {
                    for (String selectField : selectFields) {
                        // A selected field dropped above, or absent from the metadata, stays out.
                        if (orderedEntityFieldMap.containsKey(selectField)) {
                            schema.addFields(orderedEntityFieldMap.get(selectField));
                        }
                    }
                }
            }
        } else {
            // A failed call is logged and thrown; createSourceInputSchema wraps it again as a
            // schema error.
            LogUtil.error("[ERROR]: " + apiResult.getMessage());
            throw new QDppSourceException("API request failed：" + apiResult.getMessage());
        }
    }

    /**
     * Any token failure becomes a localized business-system connection error that drops the
     * original cause.
     */
    private String getAccessToken(CosmicAuthModel cosmicAuthModel) throws OpenAPIAuthException {
        try {
            Map<String, String> headsMap = new HashMap<>(2);
            return TokenUtil.getAccessToken(cosmicAuthModel, headsMap);
        } catch (Exception e) {
            throw new OpenAPIAuthException(Messages.getMLS("OpenAPIAuthError",
                    "业务系统连接失败，请检查连接信息。", Messages.ProjectName.QING_DW));
        }
    }

    @Override
    protected SourceInputSchema createSchema() {
        return schema;
    }

    @Override
    public List<Object[]> nextRows(Integer fetchSize) throws QDppSourceException {
        if (!rowDataIterator.hasNext()) {
            return null;
        }

        List<Object[]> rowDatas = new ArrayList<>(10);
        int rawSize = fetchSize;
        try {
            long maxFetchTimeWhenNoResult = 5000; //Max wait fetch data 5s
            long totalFetchTime = 0; //total fetch time
            long timeout = 100; // 100ms
            while (true) {
                // A fetchSize of zero or less gives an empty list without polling.
                if (rawSize <= 0) {
                    break;
                }
                Object[] rowData = rowDataIterator.next(timeout, TimeUnit.MILLISECONDS);
                if (null != rowData) {
                    rowDatas.add(rowData);
                    --rawSize;
                    totalFetchTime = 0;
                } else {
                    // A finished reader ends the batch at once rather than waiting out the idle
                    // limit.
                    if (rowDataIterator.isFinished()) {
                        return rowDatas;
                    } else {
                        totalFetchTime += timeout;
                        if (totalFetchTime >= maxFetchTimeWhenNoResult) {
                            //avoid canceling chance for some situation, add the break when totalFetchTime time is almost timeout
                            LogUtil.warn("Attention! flink get empty data，almost timeout!");
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any polling failure, interruption included, becomes a source exception.
            throw new QDppSourceException("read data thread interruptted", e);
        }

        return rowDatas;
    }

    @Override
    protected AbstractDppSource getHandledDppSource() {
        return dppSource;
    }

    @Override
    protected void internalClose() {
        // The iterator is the only resource released here; with none, nothing is done.
        if (null != rowDataIterator) {
            LogUtil.info("close erp entity data iterator, jobName:" + jobName);
            rowDataIterator.close();
        }
    }
}
