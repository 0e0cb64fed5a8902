/* Stand-in for the business platform's algo data set: rows read one after another. */
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row> {
    void close();
}
