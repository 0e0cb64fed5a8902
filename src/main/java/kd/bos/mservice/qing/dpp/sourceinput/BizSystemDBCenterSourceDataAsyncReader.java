/*
 * Reads the rows of a business-system DB-center table on a worker thread: signs in, asks for the
 * rows of the schema's fields, converts each value to its field's type and feeds a
 * BlockedRowDataIterator, which getDataIterator hands over once it is ready.
 */
package kd.bos.mservice.qing.dpp.sourceinput;

import com.kingdee.bos.qing.data.model.designtime.source.authmodel.AbstractAuthModel;
import com.kingdee.bos.qing.data.model.designtime.source.authmodel.CosmicAuthModel;
import com.kingdee.bos.qing.data.util.TokenUtil;
import com.kingdee.bos.qing.dpp.common.types.DppDataType;
import com.kingdee.bos.qing.dpp.datasource.input.QueryOption;
import com.kingdee.bos.qing.dpp.exception.QDppSourceException;
import com.kingdee.bos.qing.dpp.model.schema.DppField;
import com.kingdee.bos.qing.dpp.model.schema.SourceInputSchema;
import com.kingdee.bos.qing.dpp.model.transform.source.DppBizSystemDBCenterSource;
import com.kingdee.bos.qing.util.DataStreamAPIClientUtil;
import com.kingdee.bos.qing.util.LogUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BizSystemDBCenterSourceDataAsyncReader {

    private final BlockedRowDataIterator iterator;
    private final CountDownLatch ready = new CountDownLatch(1);
    private volatile Exception failure;

    /**
     * A null capacity lets the iterator hold every row.
     */
    public BizSystemDBCenterSourceDataAsyncReader(Integer capacity) {
        this.iterator = new BlockedRowDataIterator(capacity);
    }

    public void start(DppBizSystemDBCenterSource source, AbstractAuthModel authModel, SourceInputSchema schema,
            QueryOption queryOption) {
        try {
            CosmicAuthModel cosmicAuthModel = (CosmicAuthModel) authModel;
            String accessToken = TokenUtil.getAccessToken(cosmicAuthModel, new HashMap<String, String>(2));
            DataStreamAPIClientUtil.ApiResult apiResult = DataStreamAPIClientUtil.getDBCenterDataSync(accessToken,
                    cosmicAuthModel.getCosmicServerAddress(), source.getAppNumber(), source.getTableName(),
                    fieldNames(schema), cosmicAuthModel.getTenantId());
            List<DppDataType> types = new ArrayList<DppDataType>();
            for (DppField field : schema.getFields()) {
                types.add(field.getOriginalDppDataType());
            }
            feed(apiResult, types);
        } catch (Exception e) {
            fail(e);
        }
    }

    static List<String> fieldNames(SourceInputSchema schema) {
        List<String> names = new ArrayList<String>();
        for (DppField field : schema.getFields()) {
            names.add(field.getOriginalName());
        }
        return names;
    }

    /**
     * Hands the iterator over, then puts each row converted by the given types, in schema order.
     */
    void feed(DataStreamAPIClientUtil.ApiResult apiResult, List<DppDataType> types) throws Exception {
        if (!apiResult.isSuccess()) {
            throw new QDppSourceException("API request failed：" + apiResult.getMessage());
        }
        ready.countDown();
        for (Object rowObject : (List<?>) apiResult.getData()) {
            List<?> values = (List<?>) rowObject;
            Object[] row = new Object[values.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = convert(values.get(i), types.get(i));
            }
            if (!iterator.put(row)) {
                return;
            }
        }
        iterator.finish();
    }

    /**
     * A failure before the iterator is handed over fails getDataIterator; a later one reaches the
     * consumer through the iterator.
     */
    void fail(Exception e) {
        LogUtil.error("read biz system data failed", e);
        if (ready.getCount() > 0) {
            failure = e;
            ready.countDown();
        } else {
            iterator.fail(e);
        }
    }

    static Object convert(Object value, DppDataType type) {
        if (value == null || type == null) {
            return value;
        }
        switch (type) {
            case INT:
                return new BigDecimal(value.toString()).longValue();
            case NUMBER:
                return new BigDecimal(value.toString());
            case BOOLEAN:
                return value instanceof Boolean ? value : "1".equals(value.toString()) || Boolean.parseBoolean(value.toString());
            case DATE:
            case DATETIME:
                if (value instanceof java.util.Date) {
                    return new Timestamp(((java.util.Date) value).getTime());
                }
                String text = value.toString();
                return Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text);
            default:
                return value.toString();
        }
    }

    /**
     * Blocks until the iterator is handed over or the reader failed before that.
     */
    public BlockedRowDataIterator getDataIterator() throws Exception {
        ready.await();
        if (failure instanceof QDppSourceException) {
            throw failure;
        }
        if (failure != null) {
            throw new QDppSourceException("read biz system data failed", failure);
        }
        return iterator;
    }
}
