/* Stand-in for the data pipeline's schema field. */
package com.kingdee.bos.qing.dpp.model.schema;

import com.kingdee.bos.qing.dpp.common.types.DppDataType;

import java.util.HashMap;
import java.util.Map;

public class DppField {
    private String originalName;
    private String displayName;
    private String fromTransName;
    private DppDataType originalDppDataType;
    private DppDataType outputDppDataType;
    private Integer precision;
    private Integer scale;
    private final Map<String, Object> extensions = new HashMap<>();

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    /** The name that identifies the field in its source, which is its original name. */
    public String getFullFieldName() {
        return originalName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFromTransName(String fromTransName) {
        this.fromTransName = fromTransName;
    }

    public DppDataType getOriginalDppDataType() {
        return originalDppDataType;
    }

    public void setOriginalDppDataType(DppDataType originalDppDataType) {
        this.originalDppDataType = originalDppDataType;
    }

    public void setOutputDppDataType(DppDataType outputDppDataType) {
        this.outputDppDataType = outputDppDataType;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public Map<String, Object> getExtensions() {
        return extensions;
    }

    public void addExtension(String key, Object value) {
        extensions.put(key, value);
    }
}
