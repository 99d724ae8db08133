/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.exception.DbException), written for this app;
 * it contains only the members the app calls.
 */
package com.lidroid.xutils.exception;

/** 数据库操作失败 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
