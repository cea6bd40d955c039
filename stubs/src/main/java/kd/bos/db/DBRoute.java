// Stand-in for the platform's DBRoute: which database a statement runs on.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute meta = new DBRoute();
}
