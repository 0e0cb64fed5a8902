/* Stand-in for the business platform's algo row: one record of a data set. */
package kd.bos.algo;

public interface Row {
    String getString(String field);
}
