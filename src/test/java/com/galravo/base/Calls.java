/*
 * Records each call on any listener interface: as wraps this handler in a dynamic proxy of that
 * type, invoke appends interface calls to log, and has and last let a test poll and read them.
 */
package com.galravo.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Any listener interface, recording each callback as "name[args]" in the order it came. */
public final class Calls implements InvocationHandler {
    public final List<String> log = new CopyOnWriteArrayList<>();

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] a) {
        if (method.getDeclaringClass() == Object.class) {
            // Object's own methods are answered but not logged: equals is identity, hashCode is 0,
            // and toString shows the log.
            return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? 0 : log.toString();
        }
        log.add(method.getName() + (a == null ? "" : Arrays.toString(a)));
        return null;
    }

    public boolean has(String start) {
        return log.stream().anyMatch(s -> s.startsWith(start));
    }

    public String last() {
        return log.get(log.size() - 1);
    }
}
