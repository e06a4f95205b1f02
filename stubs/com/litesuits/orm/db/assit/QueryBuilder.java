// Stand-in for LiteOrm's QueryBuilder (com.litesuits.orm, not served on Maven Central): which class to read and
// the column = value conditions, joined with AND; the values go to SQLite as parameters.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {

    private final Class<T> queryClass;
    private final StringBuilder where = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<>();

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('"').append(column.replace("\"", "\"\"")).append("\" = ?");
        whereArgs.add(String.valueOf(value));
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getWhereArgs() {
        return whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]);
    }
}
