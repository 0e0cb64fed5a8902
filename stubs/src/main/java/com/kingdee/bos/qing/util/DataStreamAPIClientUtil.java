/*
 * Stand-in for the remote business system's data API: refuses unknown tokens and answers field
 * metadata and rows from the tables (by app number and name) and entities (by path) held here.
 */
package com.kingdee.bos.qing.util;

import com.kingdee.bos.qing.data.util.TokenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataStreamAPIClientUtil {
    /** Tables keyed by app number + "." + table name; field maps: fieldName, dataType, dataPrecision, dataScale. */
    public static final Map<String, Source> TABLES = new ConcurrentHashMap<>();
    /** Entities keyed by path; field maps as the entity metadata has them, entry fields with an "entryEntity" key. */
    public static final Map<String, Source> ENTITIES = new ConcurrentHashMap<>();

    public static class Source {
        public final List<Map<String, Object>> fields = new ArrayList<>();
        /** Rows by field name (full field name for entities). */
        public final List<Map<String, Object>> rows = new ArrayList<>();
    }

    public static class ApiResult {
        private final boolean success;
        private final String message;
        private final Object data;

        ApiResult(boolean success, String message, Object data) {
            this.success = success;
            this.message = message;
            this.data = data;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public Object getData() {
            return data;
        }
    }

    public static ApiResult getDBCenterFieldMetaSync(String token, String address, String appNumber, String tableName, String tenantId) {
        Source table = TABLES.get(appNumber + "." + tableName);
        return answer(token, table, table == null ? null : table.fields);
    }

    public static ApiResult getDBCenterDataSync(String token, String address, String appNumber, String tableName, List<String> fieldNames, String tenantId) {
        Source table = TABLES.get(appNumber + "." + tableName);
        return answer(token, table, table == null ? null : rows(table, fieldNames));
    }

    public static ApiResult getEntityFieldMetaSync(String token, String entityPath, String entryNamesJson, String address, String tenantId) {
        Source entity = ENTITIES.get(entityPath);
        if (entity == null) {
            return answer(token, null, null);
        }
        List<?> entryNames = (List<?>) JsonUtil.decodeFromString(entryNamesJson, List.class);
        List<Map<String, Object>> fields = new ArrayList<>();
        for (Map<String, Object> field : entity.fields) {
            Object entry = field.get("entryEntity");
            if (entry == null || entryNames.contains(entry)) {
                fields.add(field);
            }
        }
        return answer(token, entity, fields);
    }

    public static ApiResult getEntityDataSync(String token, String entityPath, String entryNamesJson, List<String> fieldNames, String address, String tenantId) {
        Source entity = ENTITIES.get(entityPath);
        return answer(token, entity, entity == null ? null : rows(entity, fieldNames));
    }

    private static ApiResult answer(String token, Source source, Object data) {
        if (!TokenUtil.isIssued(token)) {
            return new ApiResult(false, "invalid access token", null);
        }
        if (source == null) {
            return new ApiResult(false, "not found", null);
        }
        return new ApiResult(true, null, data);
    }

    private static List<List<Object>> rows(Source source, List<String> fieldNames) {
        List<List<Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : source.rows) {
            List<Object> values = new ArrayList<>();
            for (String fieldName : fieldNames) {
                values.add(row.get(fieldName));
            }
            rows.add(values);
        }
        return rows;
    }
}
