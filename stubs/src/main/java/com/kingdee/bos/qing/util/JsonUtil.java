/* Stand-in for the analysis engine's JSON helpers: JSON goes through gson. */
package com.kingdee.bos.qing.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String encodeToString(Object value) {
        return GSON.toJson(value);
    }

    public static Object decodeFromString(String json, Class<?> type) {
        return GSON.fromJson(json, type);
    }

    public static Object decodeFromString(CustomJsonParser parser, String json, Class<?> type) {
        return parser.builder.create().fromJson(json, type);
    }

    public static class CustomJsonParser {
        private final GsonBuilder builder = new GsonBuilder();

        public <T> void addCustomDecoder(Class<T> type, JsonDeserializer<? extends T> decoder) {
            builder.registerTypeAdapter(type, decoder);
        }
    }
}
