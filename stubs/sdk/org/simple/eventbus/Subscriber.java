/*
 * Stand-in for AndroidEventBus (org.simple.eventbus.Subscriber), written for this app; it contains
 * only the members the app calls.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 标记接收某个 tag 事件的方法（一个参数） */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag() default "";
}
