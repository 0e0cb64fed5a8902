/* Stand-in for the data pipeline's marker of a source input and the connector it serves. */
package com.kingdee.bos.qing.dpp.common.annotations;

import com.kingdee.bos.qing.dpp.common.types.ConnectorType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SourceInput {
    ConnectorType value();
}
