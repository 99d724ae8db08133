/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.db.annotation.Id), written for this app;
 * it contains only the members the app calls.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 标记实体的主键字段（没有标记时用名为 id 或 _id 的字段） */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
