/*
 * Streams rows from one table of a business-system DB center into a data-pipeline job. open
 * decodes the connection's auth model and fetches the table's field metadata synchronously to
 * build the schema. Unless only metadata was asked for, open then resolves a QingContext, starts
 * an asynchronous reader on the long-running task pool and blocks until that reader supplies a row
 * iterator. nextRows drains the iterator in batches with short polls and an idle limit, and
 * internalClose closes it. Calls go open once, then nextRows, then close, and they share the
 * schema, iterator and options that open sets.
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
import com.kingdee.bos.qing.datasource.meta.DataType;
import com.kingdee.bos.qing.dpp.common.annotations.SourceInput;
import com.kingdee.bos.qing.dpp.common.types.ConnectorType;
import com.kingdee.bos.qing.dpp.common.types.DppDataType;
import com.kingdee.bos.qing.dpp.datasource.input.AbstractSourceDataInput;
import com.kingdee.bos.qing.dpp.datasource.input.QueryOption;
import com.kingdee.bos.qing.dpp.exception.QDppSourceException;
import com.kingdee.bos.qing.dpp.model.schema.DppField;
import com.kingdee.bos.qing.dpp.model.schema.SourceInputSchema;
import com.kingdee.bos.qing.dpp.model.transform.source.AbstractDppSource;
import com.kingdee.bos.qing.dpp.model.transform.source.DppBizSystemDBCenterSource;
import com.kingdee.bos.qing.dpp.utils.DataTypeUtil;
import com.kingdee.bos.qing.util.DataStreamAPIClientUtil;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.ThreadPoolManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.mservice.qing.data.model.DbTypes;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;

/**
 * One instance serves a single job; the flag, options, source, auth model, schema and iterator
 * below are all set by open and read by the later calls.
 */
@SourceInput(ConnectorType.BIZ_SYSTEM_DBCENTER)
public class BizSystemDBCenterSourceInput extends AbstractSourceDataInput<DppBizSystemDBCenterSource> {
    /**
     * Set before any other work in open, so even an open that fails part-way refuses a second
     * attempt.
     */
    private boolean opened = false;
    private String jobName;
    private DppBizSystemDBCenterSource dppSource;
    private AbstractAuthModel authModel;
    private QueryOption queryOption;
    private SourceInputSchema schema;
    /**
     * Stays null when open stops after metadata, which is why internalClose checks it before
     * closing.
     */
    private BlockedRowDataIterator rowDataIterator;

    private final Map<String, DbTypes> originalFieldTypeMap = new HashMap<>();

    @Override
    public void open(DppBizSystemDBCenterSource source, QueryOption queryOption) throws QDppSourceException {
        if (opened) {
            throw new QDppSourceException("Biz System source input can not be opened twice");
        }
        opened = true;
        this.queryOption = queryOption;
        this.jobName = queryOption.getJobName();
        this.dppSource = source;
        // A custom decoder is registered for AbstractAuthModel so the abstract declared type can
        // be decoded; createSourceInputSchema later treats the result as a CosmicAuthModel.
        if (source.getAuthModelJson() != null) {
            JsonUtil.CustomJsonParser customJsonParser = new JsonUtil.CustomJsonParser();
            customJsonParser.addCustomDecoder(AbstractAuthModel.class, new AbstractAuthModel.AuthModelJsonDecoder());
            authModel = (AbstractAuthModel) JsonUtil.decodeFromString(customJsonParser, source.getAuthModelJson(), AbstractAuthModel.class);
        }

        // The schema must exist before the reader starts, because the reader is handed this
        // schema; it is also all that a metadata-only query needs.
        createSourceInputSchema();
        if (queryOption.isOnlyForMetaQuery()) {
            return;
        }
        BizSystemDBCenterSourceDataAsyncReader dataAsyncReader = new BizSystemDBCenterSourceDataAsyncReader(null);
        QingContext qingContext;
        // A local query reuses the caller's QingContext, falling back to wrapping the thread's
        // RequestContext. A remote query restores the RequestContext from JSON kept in the global
        // session under a key built from the job name (job "j1" gives key "REQUESTCONTEXT_KEY_j1")
        // and fails if there is no entry.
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

        // Only the local path can leave the context null; failing here keeps a task from being
        // submitted without one.
        if (qingContext == null) {
            throw new QDppSourceException("QingContext is null, cannot start async data reader for job: " + this.jobName);
        }

        // The reader runs on the long-task pool under the resolved context; the callable captures
        // the source, auth model, schema and options fixed above.
        ThreadPoolManage.excuteThreadWithContext(ThreadPoolManage.QingThreadPoolName.QING_MODELER_LONG_TIME_TASK_HANDLER, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                dataAsyncReader.start(source, authModel, schema, queryOption);
                return null;
            }
        }, qingContext);

        if (!queryOption.isOnlyForMetaQuery()) {
            // Blocks this thread until the reader hands over its iterator or fails.
            blockedGetDataIterator(dataAsyncReader);
        }

    }

    /**
     * Source exceptions pass through unchanged so their message survives; anything else is wrapped
     * with a generic dataset message.
     */
    public void blockedGetDataIterator(BizSystemDBCenterSourceDataAsyncReader dataAsyncReader) throws QDppSourceException {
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
            // The cast and the token fetch sit inside the try, so a wrong auth type or a login
            // failure surfaces as the same schema error as a failed metadata call.
            CosmicAuthModel cosmicAuthModel = (CosmicAuthModel) this.authModel;
            String accessToken = getAccessToken(cosmicAuthModel);
            String address = cosmicAuthModel.getCosmicServerAddress();
            String tenantId = cosmicAuthModel.getTenantId();

            String appNumber = dppSource.getAppNumber();
            String tableName = dppSource.getTableName();

            // Metadata is looked up by app number and table name, for the tenant and server
            // address that the auth model holds.
            DataStreamAPIClientUtil.ApiResult apiResult = DataStreamAPIClientUtil.getDBCenterFieldMetaSync(accessToken, address, appNumber, tableName, tenantId);
            this.handleApiResult(apiResult);
        } catch (Exception e) {
            throw new QDppSourceException("query entity schema error", e);
        }
    }

    private void handleApiResult(DataStreamAPIClientUtil.ApiResult apiResult) throws QDppSourceException {
        // With a selection, fields are parked here by original name and added afterwards in
        // selection order rather than API order: metadata a, b, c with selection [c, a] gives
        // schema c, a.
        Map<String, DppField> orderedEntityFieldMap = new HashMap<>();
        List<String> selectFields = queryOption.getSelectFields();
        // A null or empty selection means every field, added straight away in API order.
        boolean isQueryAll = selectFields == null || selectFields.isEmpty();
        if (apiResult.isSuccess()) {
            // The payload is re-encoded and parsed as a tree; anything other than a JSON array
            // leaves the schema with no fields and raises no error.
            JsonElement metaDataJson = new JsonParser().parse(JsonUtil.encodeToString(apiResult.getData()));
            if (metaDataJson.isJsonArray()) {
                JsonArray metaData = metaDataJson.getAsJsonArray();
                for (int metaIndex = 0; metaIndex < metaData.size(); metaIndex++) {
                    DppField field = new DppField();
                    JsonObject jsonObject = metaData.get(metaIndex).getAsJsonObject();

                    field.setOriginalName(jsonObject.get("fieldName").getAsString());
                    if (isQueryAll || selectFields.contains(field.getOriginalName())) {
                        field.setFromTransName(dppSource.getSourceName());

                        // The source type string goes through DataType to DppDataType, and the
                        // same type is used as both original and output type.
                        String fieldType = jsonObject.get("dataType").getAsString();
                        DataType dataType = DataTypeUtil.convertToDataType(fieldType);
                        DppDataType dppDataType = DataTypeUtil.convertToDppDataType(dataType);

                        field.setOriginalDppDataType(dppDataType);
                        field.setOutputDppDataType(dppDataType);

                        // Precision and scale are copied only for NUMBER fields, and only when the
                        // metadata carries them.
                        if (dppDataType == DppDataType.NUMBER) {
                            if (jsonObject.has("dataPrecision")) {
                                int precision = jsonObject.get("dataPrecision").getAsInt();
                                field.setPrecision(precision);
                            }
                            if (jsonObject.has("dataScale")) {
                                int scale = jsonObject.get("dataScale").getAsInt();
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

                if (!isQueryAll) {
                    for (String selectField : selectFields) {
                        // A selected field that the metadata lacks stays out of the schema.
                        if (orderedEntityFieldMap.containsKey(selectField)) {
                            schema.addFields(orderedEntityFieldMap.get(selectField));
                        }
                    }
                }
            }
        } else {
            // A failed call is logged and thrown; createSourceInputSchema then wraps it in its own
            // schema error.
            LogUtil.error("[ERROR]: " + apiResult.getMessage());
            throw new QDppSourceException("API request failed：" + apiResult.getMessage());
        }
    }

    /**
     * Any failure in getting the token is replaced by a localized business-system connection error
     * that drops the original cause; the header map passed in starts empty.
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
                // A fetchSize of zero or less yields an empty list without polling.
                if (rawSize <= 0) {
                    break;
                }
                Object[] rowData = rowDataIterator.next(timeout, TimeUnit.MILLISECONDS);
                if (null != rowData) {
                    rowDatas.add(rowData);
                    --rawSize;
                    totalFetchTime = 0;
                } else {
                    // An empty poll from a finished reader ends the batch at once instead of
                    // waiting out the idle limit.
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
            // Any failure while polling, interruption included, is reported as a source exception.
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
        // Closing the iterator is the only cleanup; with no iterator there is nothing to release.
        if (null != rowDataIterator) {
            LogUtil.info("close erp entity data iterator, jobName:" + jobName);
            rowDataIterator.close();
        }
    }
}
