/*
 * Keeps a SQL string and a caller's kind tag. e() returns the string exactly as given, and type is
 * only stored.
 */
package app.query;

import e1.c_2;

/**
 * A query of a plain SQL string, with no arguments to bind.
 */
public final class StringSqlQuery implements c_2 {
    public final String sql;
    // kind tag given by the caller
    public final int type;

    public StringSqlQuery(String sql, int type) {
        this.sql = sql;
        this.type = type;
    }

    @Override // e1.c_2
    public final String e() {
        return this.sql;
    }
}
