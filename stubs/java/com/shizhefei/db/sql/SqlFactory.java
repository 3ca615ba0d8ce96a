// Stand-in (stubs/) for the shizhefei DB query factory: pairs an entity class with SQL text.
package com.shizhefei.db.sql;

public class SqlFactory {

    public static Sql makeSql(Class<?> clazz, String sqlText) {
        return new Sql(clazz, sqlText);
    }
}
