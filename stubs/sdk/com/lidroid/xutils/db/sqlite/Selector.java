/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.Selector), written for this app;
 * it contains only the members the app calls. Values go into the query as parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 查询条件：实体类、where 条件和排序 */
public class Selector {

    private final Class<?> entityType;
    private String whereSql;
    private final List<String> whereArgs = new ArrayList<String>();
    private String orderBySql;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    /** 查询某个实体类的表 */
    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** 条件：列 op 值，值作为参数传入（boolean 存为 1/0，Date 存为毫秒） */
    public Selector where(String columnName, String op, Object value) {
        whereSql = "\"" + columnName + "\" " + op + " ?";
        whereArgs.clear();
        whereArgs.add(toArg(value));
        return this;
    }

    /** 按列排序，desc 为 true 时倒序 */
    public Selector orderBy(String columnName, boolean desc) {
        orderBySql = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    /** 查询的实体类（DbUtils 用） */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** 表名之后的 WHERE / ORDER BY 部分（DbUtils 用） */
    public String getClauseSql() {
        StringBuilder sql = new StringBuilder();
        if (whereSql != null) {
            sql.append(" WHERE ").append(whereSql);
        }
        if (orderBySql != null) {
            sql.append(" ORDER BY ").append(orderBySql);
        }
        return sql.toString();
    }

    /** WHERE 的参数值（DbUtils 用） */
    public String[] getClauseArgs() {
        return whereArgs.toArray(new String[whereArgs.size()]);
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }
}
