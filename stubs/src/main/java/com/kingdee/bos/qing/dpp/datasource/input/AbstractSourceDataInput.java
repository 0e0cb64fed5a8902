/* Stand-in for the data pipeline's source input base: open, then schema and rows, then close. */
package com.kingdee.bos.qing.dpp.datasource.input;

import com.kingdee.bos.qing.dpp.exception.QDppSourceException;
import com.kingdee.bos.qing.dpp.model.schema.SourceInputSchema;
import com.kingdee.bos.qing.dpp.model.transform.source.AbstractDppSource;

import java.util.List;

public abstract class AbstractSourceDataInput<T extends AbstractDppSource> {
    public abstract void open(T source, QueryOption queryOption) throws QDppSourceException;

    public abstract List<Object[]> nextRows(Integer fetchSize) throws QDppSourceException;

    protected abstract SourceInputSchema createSchema();

    protected abstract AbstractDppSource getHandledDppSource();

    protected abstract void internalClose();

    public SourceInputSchema getSchema() {
        return createSchema();
    }

    public void close() {
        internalClose();
    }
}
