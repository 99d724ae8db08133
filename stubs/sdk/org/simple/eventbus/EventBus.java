/*
 * Stand-in for AndroidEventBus (org.simple.eventbus.EventBus), written for this app; it contains
 * only the members the app calls. register scans the object's class and its superclasses (up to the
 * java./javax./android. ones) for @Subscriber methods with one parameter; post(event, tag) calls
 * every registered method with that tag whose parameter accepts the event (primitives boxed), on
 * the main thread, until unregister drops the object. Subscribers are held weakly; registering the
 * same object twice has no effect.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** 按 tag 分发事件 */
public class EventBus {

    private static EventBus sDefault;

    private final List<Subscription> subscriptions = new ArrayList<Subscription>();
    private final List<WeakReference<Object>> registered = new ArrayList<WeakReference<Object>>();

    /** 全局实例 */
    public static synchronized EventBus getDefault() {
        if (sDefault == null) {
            sDefault = new EventBus();
        }
        return sDefault;
    }

    /** 注册对象的 @Subscriber 方法（含父类中声明的） */
    public synchronized void register(Object subscriber) {
        for (Iterator<WeakReference<Object>> it = registered.iterator(); it.hasNext(); ) {
            Object target = it.next().get();
            if (target == null) {
                it.remove();
            } else if (target == subscriber) {
                return;
            }
        }
        registered.add(new WeakReference<Object>(subscriber));
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            String className = c.getName();
            if (className.startsWith("java.") || className.startsWith("javax.") || className.startsWith("android.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                // 子类重写的方法只登记一次，调用时按虚方法分派到子类
                String key = method.getName() + "(" + method.getParameterTypes()[0].getName() + ")";
                if (Modifier.isPrivate(method.getModifiers())) {
                    key = className + "." + key;
                }
                if (!seen.add(key)) {
                    continue;
                }
                method.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, method, annotation.tag()));
            }
        }
    }

    /** 注销对象：它的方法不再收到事件 */
    public synchronized void unregister(Object subscriber) {
        for (Iterator<WeakReference<Object>> it = registered.iterator(); it.hasNext(); ) {
            if (it.next().get() == subscriber) {
                it.remove();
            }
        }
        for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
            if (it.next().subscriber.get() == subscriber) {
                it.remove();
            }
        }
    }

    /** 发布事件：主线程上直接分发，其他线程转到主线程 */
    public void post(final Object event, final String tag) {
        // Every subscriber runs on the main thread in this stub, and only the tag is read from the
        // @Subscriber annotation; in AndroidEventBus, that annotation's mode can also run a
        // subscriber on the posting thread or on a background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        List<Subscription> targets = new ArrayList<Subscription>();
        List<Object> receivers = new ArrayList<Object>();
        synchronized (this) {
            for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
                Subscription subscription = it.next();
                Object receiver = subscription.subscriber.get();
                if (receiver == null) {
                    it.remove();
                } else if (subscription.tag.equals(tag) && subscription.accepts(event)) {
                    targets.add(subscription);
                    receivers.add(receiver);
                }
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            try {
                targets.get(i).method.invoke(receivers.get(i), event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }

    /** 一个登记的方法 */
    private static class Subscription {
        final WeakReference<Object> subscriber;
        final Method method;
        final String tag;
        final Class<?> eventType;

        Subscription(Object subscriber, Method method, String tag) {
            this.subscriber = new WeakReference<Object>(subscriber);
            this.method = method;
            this.tag = tag;
            this.eventType = box(method.getParameterTypes()[0]);
        }

        boolean accepts(Object event) {
            return event != null && eventType.isInstance(event);
        }

        private static Class<?> box(Class<?> type) {
            if (!type.isPrimitive()) {
                return type;
            }
            if (type == boolean.class) {
                return Boolean.class;
            }
            if (type == int.class) {
                return Integer.class;
            }
            if (type == long.class) {
                return Long.class;
            }
            if (type == double.class) {
                return Double.class;
            }
            if (type == float.class) {
                return Float.class;
            }
            if (type == short.class) {
                return Short.class;
            }
            if (type == byte.class) {
                return Byte.class;
            }
            return Character.class;
        }
    }
}
