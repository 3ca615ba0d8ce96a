// Stand-in (stubs/) for the shizhefei DB query: SQL text together with the entity class its rows become.
package com.shizhefei.db.sql;

public class Sql {

    private final Class<?> clazz;
    private final String sqlText;

    public Sql(Class<?> clazz, String sqlText) {
        this.clazz = clazz;
        this.sqlText = sqlText;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public String getSqlText() {
        return sqlText;
    }
}
