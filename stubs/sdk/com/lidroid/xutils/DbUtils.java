/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.DbUtils), written for this app; it contains only the
 * members the app calls. A small ORM over android.database.sqlite: one table per model class
 * (class name with dots turned into underscores), one column per field of a simple type, named
 * after the field; the key is the field marked @Id, else the field named "id" or "_id".
 * Values always travel as SQL parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** 本地数据库操作：按实体类建表、存取、删除 */
public class DbUtils {

    /** 同一个数据库文件共用一个实例，close 后移除 */
    private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final HashMap<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase database;
    private final String path;

    private DbUtils(SQLiteDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** 打开配置的数据库；保存的版本与配置的版本不同时调用升级监听，然后记下新版本 */
    public static synchronized DbUtils create(DaoConfig daoConfig) {
        Context context = daoConfig.context;
        String path = context.getDatabasePath(daoConfig.dbName).getPath();
        DbUtils dao = INSTANCES.get(path);
        if (dao != null && dao.database.isOpen()) {
            return dao;
        }
        SQLiteDatabase database = context.openOrCreateDatabase(daoConfig.dbName, Context.MODE_PRIVATE, null);
        dao = new DbUtils(database, path);
        INSTANCES.put(path, dao);
        int oldVersion = database.getVersion();
        int newVersion = daoConfig.dbVersion;
        if (oldVersion != newVersion) {
            // If the versions differ and no listener is set, this stub leaves every table as it
            // was. xUtils 2 instead drops all tables of the database before it records the new
            // version.
            if (oldVersion != 0 && daoConfig.dbUpgradeListener != null) {
                daoConfig.dbUpgradeListener.onUpgrade(dao, oldVersion, newVersion);
            }
            database.setVersion(newVersion);
        }
        return dao;
    }

    /** 插入一行（表不存在时先建表），主键重复时失败 */
    public void save(Object entity) throws DbException {
        Table table = table(entity.getClass());
        createTableIfNotExist(entity.getClass());
        try {
            database.insertOrThrow(table.name, null, table.values(entity));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** 按主键插入或替换一行（表不存在时先建表） */
    public void saveOrUpdate(Object entity) throws DbException {
        Table table = table(entity.getClass());
        createTableIfNotExist(entity.getClass());
        try {
            database.replaceOrThrow(table.name, null, table.values(entity));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** 表中第一行，表不存在或为空时返回 null */
    public <T> T findFirst(Class<T> entityType) throws DbException {
        Table table = table(entityType);
        if (!tableIsExist(entityType)) {
            return null;
        }
        List<T> list = query(table, entityType, "SELECT * FROM \"" + table.name + "\" LIMIT 1", new String[0]);
        return list.isEmpty() ? null : list.get(0);
    }

    /** 按主键查一行，表不存在或没有该行时返回 null */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table table = table(entityType);
        if (idValue == null || !tableIsExist(entityType)) {
            return null;
        }
        List<T> list = query(table, entityType, "SELECT * FROM \"" + table.name + "\" WHERE \""
                + table.id.getName() + "\" = ?", new String[]{String.valueOf(idValue)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** 按条件查询，表不存在时返回 null */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        Table table = table(entityType);
        if (!tableIsExist(entityType)) {
            return null;
        }
        return query(table, entityType, "SELECT * FROM \"" + table.name + "\"" + selector.getClauseSql(),
                selector.getClauseArgs());
    }

    /** 按主键删除一行 */
    public void delete(Object entity) throws DbException {
        Table table = table(entity.getClass());
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        Object idValue = table.get(table.id, entity);
        if (idValue == null) {
            throw new DbException("the id of " + entity.getClass().getName() + " is null");
        }
        try {
            database.delete("\"" + table.name + "\"", "\"" + table.id.getName() + "\" = ?",
                    new String[]{String.valueOf(idValue)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** 清空表 */
    public void deleteAll(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        if (!tableIsExist(entityType)) {
            return;
        }
        try {
            database.delete("\"" + table.name + "\"", null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** 删除表 */
    public void dropTable(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        try {
            database.execSQL("DROP TABLE IF EXISTS \"" + table.name + "\"");
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** 表不存在时按实体类的字段建表 */
    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
        for (int i = 0; i < table.columns.size(); i++) {
            Field field = table.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (field == table.id) {
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(")");
        try {
            database.execSQL(sql.toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** 表是否已存在 */
    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** 关闭数据库，下次 create 重新打开 */
    public void close() {
        synchronized (DbUtils.class) {
            if (INSTANCES.get(path) == this) {
                INSTANCES.remove(path);
            }
        }
        database.close();
    }

    private <T> List<T> query(Table table, Class<T> entityType, String sql, String[] args) throws DbException {
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                T entity = entityType.getDeclaredConstructor().newInstance();
                for (Field field : table.columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        table.set(field, entity, cursor, index);
                    }
                }
                list.add(entity);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static synchronized Table table(Class<?> entityType) throws DbException {
        Table table = TABLES.get(entityType);
        if (table == null) {
            table = new Table(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static boolean isSimple(Class<?> type) {
        return type == String.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class || type == short.class || type == Short.class
                || type == boolean.class || type == Boolean.class || type == double.class || type == Double.class
                || type == float.class || type == Float.class || type == Date.class;
    }

    /** 实体类对应的表：表名、列（字段）、主键 */
    private static class Table {
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field id;

        Table(Class<?> entityType) throws DbException {
            name = entityType.getName().replace('.', '_');
            Field named = null;
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !isSimple(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    if (field.isAnnotationPresent(Id.class)) {
                        id = field;
                    } else if (named == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        named = field;
                    }
                }
            }
            if (id == null) {
                id = named;
            }
            if (id == null) {
                throw new DbException("no @Id, id or _id field in " + entityType.getName());
            }
        }

        Object get(Field field, Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        ContentValues values(Object entity) throws DbException {
            ContentValues values = new ContentValues();
            for (Field field : columns) {
                String column = field.getName();
                Object value = get(field, entity);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(column, ((Date) value).getTime());
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    values.put(column, ((Number) value).longValue());
                }
            }
            return values;
        }

        void set(Field field, Object entity, Cursor cursor, int index) throws IllegalAccessException {
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (type == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(entity, cursor.getInt(index) == 1);
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (type == Date.class) {
                field.set(entity, new Date(cursor.getLong(index)));
            }
        }
    }

    /** 数据库配置：名称（默认 xUtils.db）、版本（默认 1）、升级监听 */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    /** 版本升级回调 */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
