// Stand-in for Unity's scripting bridge (com.unity3d.player.ReflectionHelper), written from
// ScriptingProxyHandler and ProxyCleanupTask. The scripting side is a registry of plain Java
// objects by native handle: a proxied call runs the object's public method of that name; a method
// the object lacks comes back as an owned NativeRef (the "not implemented" reference), one that
// throws as a not-owned NativeRef. Unloading the player starts a new proxy generation, so proxies
// made before it are refused.
package com.unity3d.player;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class ReflectionHelper {
    static final Map<Long, Object> scriptObjects = new ConcurrentHashMap<>();
    static final Set<Long> liveReferences = ConcurrentHashMap.newKeySet();
    static final List<Long> reportedExceptions = new CopyOnWriteArrayList<>();
    static final AtomicInteger activeCalls = new AtomicInteger();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static volatile long generation = 1;

    static long register(Object scriptObject) {
        long handle = nextHandle.getAndIncrement();
        scriptObjects.put(handle, scriptObject);
        return handle;
    }

    static void unloadPlayer() {
        generation++;
        scriptObjects.clear();
    }

    static long getProxyHandle() {
        return generation;
    }

    static boolean beginProxyCall(long proxyHandle) {
        if (proxyHandle != generation)
            return false;
        activeCalls.incrementAndGet();
        return true;
    }

    static void endProxyCall() {
        activeCalls.decrementAndGet();
    }

    static Object invokeProxyMethod(long nativeHandle, String name, Object[] args) {
        Object target = scriptObjects.get(nativeHandle);
        int count = args == null ? 0 : args.length;
        if (target != null) {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == count) {
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        return newReference(false);
                    }
                }
            }
        }
        return newReference(true);
    }

    private static NativeRef newReference(boolean owned) {
        long pointer = nextHandle.getAndIncrement();
        liveReferences.add(pointer);
        return new NativeRef(pointer, owned);
    }

    static void reportProxyException(long pointer) {
        reportedExceptions.add(pointer);
        liveReferences.remove(pointer);
    }

    static void releaseProxyReference(long pointer) {
        liveReferences.remove(pointer);
    }

    static void releaseProxy(long proxyHandle, long nativeHandle) {
        if (proxyHandle == generation)
            scriptObjects.remove(nativeHandle);
    }
}
