/* Stand-in for the data pipeline's source schema. */
package com.kingdee.bos.qing.dpp.model.schema;

import java.util.ArrayList;
import java.util.List;

public class SourceInputSchema {
    private String srcTransformName;
    private final List<DppField> fields = new ArrayList<>();

    public void setSrcTransformName(String srcTransformName) {
        this.srcTransformName = srcTransformName;
    }

    public List<DppField> getFields() {
        return fields;
    }

    public void addFields(DppField field) {
        fields.add(field);
    }
}
