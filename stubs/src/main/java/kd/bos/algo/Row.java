// Stand-in for the platform's Row: one row of a DataSet.
package kd.bos.algo;

public interface Row {
    Long getLong(String field);

    String getString(String field);
}
