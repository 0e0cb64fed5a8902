/*
 * Reads the rows of a business-system entity on a worker thread: signs in, asks for the rows of
 * the schema's fields and converts each value by the field's database type before feeding the
 * iterator, as the DB-center reader does for tables.
 */
package kd.bos.mservice.qing.dpp.sourceinput;

import com.kingdee.bos.qing.data.model.designtime.source.authmodel.AbstractAuthModel;
import com.kingdee.bos.qing.data.model.designtime.source.authmodel.CosmicAuthModel;
import com.kingdee.bos.qing.data.util.TokenUtil;
import com.kingdee.bos.qing.dpp.common.types.DppDataType;
import com.kingdee.bos.qing.dpp.datasource.input.QueryOption;
import com.kingdee.bos.qing.dpp.model.schema.DppField;
import com.kingdee.bos.qing.dpp.model.schema.SourceInputSchema;
import com.kingdee.bos.qing.dpp.model.transform.source.DppBizSystemEntitySource;
import com.kingdee.bos.qing.dpp.utils.DataTypeUtil;
import com.kingdee.bos.qing.util.DataStreamAPIClientUtil;
import com.kingdee.bos.qing.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.qing.data.model.DbTypes;

/**
 * Reuses the parent's iterator, latch, feed and fail; only the way rows are fetched and the way
 * each field's type is found differ.
 */
public class BizSystemEntitySourceDataAsyncReader extends BizSystemDBCenterSourceDataAsyncReader {

    public BizSystemEntitySourceDataAsyncReader(Integer capacity) {
        super(capacity);
    }

    /**
     * An overload, not an override: it takes the entity source plus a map from each field's full
     * name to its database type, and the parent's start can still be called.
     */
    public void start(DppBizSystemEntitySource source, AbstractAuthModel authModel, SourceInputSchema schema,
            QueryOption queryOption, Map<String, DbTypes> fieldTypeMap) {
        try {
            CosmicAuthModel cosmicAuthModel = (CosmicAuthModel) authModel;
            String accessToken = TokenUtil.getAccessToken(cosmicAuthModel, new HashMap<String, String>(2));
            // The entry path is split on literal dots and sent as a JSON array, so "a.b" becomes
            // ["a","b"]. A null entry name throws here and goes to fail.
            String entryNames = JsonUtil.encodeToString(Arrays.asList(source.getEntryEntityName().split("\\.")));
            DataStreamAPIClientUtil.ApiResult apiResult = DataStreamAPIClientUtil.getEntityDataSync(accessToken,
                    source.getEntityPath(), entryNames, fieldNames(schema), cosmicAuthModel.getCosmicServerAddress(),
                    cosmicAuthModel.getTenantId());
            List<DppDataType> types = new ArrayList<DppDataType>();
            for (DppField field : schema.getFields()) {
                // The type is looked up by full field name, while the query uses original names;
                // parseDataType receives the java.sql.Types code. A field missing from
                // fieldTypeMap throws NullPointerException here. The iterator is not yet handed
                // over at this point, so getDataIterator then throws that exception wrapped in a
                // QDppSourceException.
                types.add(DataTypeUtil.parseDataType(fieldTypeMap.get(field.getFullFieldName()).getValue()));
            }
            feed(apiResult, types);
        } catch (Exception e) {
            fail(e);
        }
    }
}
