// Stand-in for the SQLite support library's query interface (shrunk name e1.c_2): only the member
// app/sqlite calls.
package e1;

public interface c_2 {
    /** The query's SQL. */
    String e();
}
