/*
 * Backs a Java dynamic proxy whose calls go to native scripting code through ReflectionHelper.
 * Each invoke first asks beginProxyCall and, when allowed, always ends with endProxyCall. A
 * NativeRef result means no plain value came back: it either runs the interface's default body or
 * is reported as an exception. When the handler is garbage collected, a cleanup task built from
 * both handles is queued for the GL thread.
 */
package com.unity3d.player;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

final class ScriptingProxyHandler implements InvocationHandler
{
    private UnityPlayer player;
    private long proxyHandle;
    private Runnable destroyTask;
    final long nativeHandle;

    ScriptingProxyHandler(UnityPlayer unityplayer, long nativeHandle)
    {
        this.nativeHandle = nativeHandle;
        proxyHandle = ReflectionHelper.getProxyHandle();
        destroyTask = new ProxyCleanupTask(proxyHandle, nativeHandle);
        player = unityplayer;
    }

    protected void finalize()
        throws Throwable
    {
        // Cleanup is posted to the GL thread rather than run on the finalizer thread.
        player.queueGLThreadEvent(destroyTask);
        super.finalize();
    }

    public final Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
        // A false result means the call cannot be served, so it returns null without calling
        // endProxyCall.
        if(!ReflectionHelper.beginProxyCall(proxyHandle)) {
            Log.Log(android.util.Log.ERROR, "Scripting proxy object was destroyed, because Unity player was unloaded.");
            return null;
        }
        try {
            Object result = ReflectionHelper.invokeProxyMethod(nativeHandle, method.getName(), args);
            // Any result that is not a NativeRef, null included, is returned as the method's
            // value.
            if (!(result instanceof NativeRef))
                return result;
            NativeRef nativeref = (NativeRef) result;
            // only methods with a body (not abstract) can fall back to it
            if (NativeRef.isOwned(nativeref) && (Modifier.ABSTRACT & method.getModifiers()) == 0)
                return invokeDefaultMethod(proxy, method, args, nativeref);
            else
                ReflectionHelper.reportProxyException(NativeRef.getPointer(nativeref));
        }
        finally {
            // Runs on every path after a successful beginProxyCall, including returns and thrown
            // exceptions.
            ReflectionHelper.endProxyCall();
        }
        return null;
    }

    private static Object invokeDefaultMethod(Object proxy, Method method, Object[] args, NativeRef nativeref)
        throws Throwable
    {
        Class declaringClass;
        Object result;
        try
        {
            // A proxy call with no arguments arrives with null args, so an empty array is used.
            Object[] arguments = args == null ? new Object[0] : args;
            declaringClass = method.getDeclaringClass();
            MethodHandles.Lookup lookup;
            try {
            Constructor constructor = MethodHandles.Lookup.class.getDeclaredConstructor(new Class[]{
                Class.class, Integer.TYPE
            });
            constructor.setAccessible(true);
            lookup = (MethodHandles.Lookup)constructor.newInstance(new Object[] {
                declaringClass, MethodHandles.Lookup.PRIVATE
            });
            } catch(NoSuchMethodException nosuchmethodexception) {
                // A Java 9+ runtime (the JVM host) has no such constructor, but gives a private lookup.
                lookup = MethodHandles.privateLookupIn(declaringClass, MethodHandles.lookup());
            }
            // a private lookup on the declaring interface allows calling its default body
            result = lookup.in(declaringClass).unreflectSpecial(method, declaringClass).bindTo(proxy).invokeWithArguments(arguments);
        }
        catch(NoClassDefFoundError noclassdeffounderror)
        {
            // The pointer is reported and then zeroed, so the finally block below skips releasing
            // it.
            Log.Log(android.util.Log.ERROR, String.format("Java interface default methods are only supported since Android Oreo"));
            ReflectionHelper.reportProxyException(NativeRef.getPointer(nativeref));
            NativeRef.setPointer(nativeref, 0L);
            return null;
        }
        finally
        {
            long pointer = NativeRef.getPointer(nativeref);
            // On success, or when the invoked body throws, the pointer is released here; a zero
            // pointer is skipped.
            if(pointer != 0L)
                ReflectionHelper.releaseProxyReference(pointer);
        }
        return result;
    }
}
