/* Stand-in for the analysis engine's business-system auth model, with its JSON decoder. */
package com.kingdee.bos.qing.data.model.designtime.source.authmodel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public abstract class AbstractAuthModel {
    protected String tenantId;

    public String getTenantId() {
        return tenantId;
    }

    /** Decodes the declared abstract type as the business-system (cosmic) auth model. */
    public static class AuthModelJsonDecoder implements JsonDeserializer<AbstractAuthModel> {
        @Override
        public AbstractAuthModel deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return context.deserialize(json, CosmicAuthModel.class);
        }
    }
}
