package com.unity3d.player;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * InvocationHandler that forwards Java proxy calls to the scripting object identified by
 * nativeHandle.
 */
final class ScriptingProxyHandler implements InvocationHandler
{
    private UnityPlayer player;
    private long proxyHandle;
    private Runnable destroyTask;
    final long nativeHandle;

    ScriptingProxyHandler(UnityPlayer unityplayer, long l)
    {
        nativeHandle = l;
        proxyHandle = ReflectionHelper.getProxyHandle();
        // The cleanup task is built up front so that finalize only has to queue it.
        destroyTask = new ProxyCleanupTask(proxyHandle, l);
        player = unityplayer;
    }

    protected void finalize()
        throws Throwable
    {
        // Finalizers run on the finalizer thread, so the native release is handed to the player's
        // GL thread queue instead.
        player.queueGLThreadEvent(destroyTask);
        super.finalize();
    }

    public final Object invoke(Object obj, Method method, Object aobj[])
        throws Throwable
    {
        // Once the player is unloaded the call returns null. For a primitive return type, the
        // proxy then throws NullPointerException.
        if(!ReflectionHelper.beginProxyCall(proxyHandle)) {
            Log.Log(6, "Scripting proxy object was destroyed, because Unity player was unloaded.");
            return null;
        }
        try {
            Object obj2 = ReflectionHelper.invokeProxyMethod(nativeHandle, method.getName(), aobj);
            // Plain results pass through. A NativeRef result either falls back to the interface's
            // default body or is reported as an exception.
            if (!(obj2 instanceof NativeRef))
                return obj2;
            NativeRef nativeref = (NativeRef) obj2;
            // 1024 is the abstract modifier: only methods with a body can fall back to it
            if (NativeRef.isOwned(nativeref) && (1024 & method.getModifiers()) == 0)
                return invokeDefaultMethod(obj, method, aobj, nativeref);
            else
                ReflectionHelper.reportProxyException(NativeRef.getPointer(nativeref));
        }
        finally {
            // Pairs with the successful beginProxyCall, also on early return or throw.
            ReflectionHelper.endProxyCall();
        }
        return null;
    }

    private static Object invokeDefaultMethod(Object obj, Method method, Object aobj[], NativeRef nativeref)
        throws Throwable
    {
        Class class1;
        Object obj1;
        try
        {
            // A proxy receives null for a call with no arguments, but invokeWithArguments needs an
            // array.
            Object aobj1[] = aobj == null ? new Object[0] : aobj;
            class1 = method.getDeclaringClass();
            MethodHandles.Lookup lookup;
            try {
            Constructor constructor = MethodHandles.Lookup.class.getDeclaredConstructor(new Class[]{
                Class.class, Integer.TYPE
            });
            constructor.setAccessible(true);
            lookup = (MethodHandles.Lookup)constructor.newInstance(new Object[] {
                class1, Integer.valueOf(2)
            });
            } catch(NoSuchMethodException nosuchmethodexception) {
                // A Java 9+ runtime (the JVM host) has no such constructor, but gives a private lookup.
                lookup = MethodHandles.privateLookupIn(class1, MethodHandles.lookup());
            }
            // a private lookup on the declaring interface allows calling its default body
            obj1 = lookup.in(class1).unreflectSpecial(method, class1).bindTo(obj).invokeWithArguments(aobj1);
        }
        catch(NoClassDefFoundError noclassdeffounderror)
        {
            // The ref is reported and its pointer set to 0 so the finally block does not release
            // it again.
            Log.Log(6, String.format("Java interface default methods are only supported since Android Oreo"));
            ReflectionHelper.reportProxyException(NativeRef.getPointer(nativeref));
            NativeRef.setPointer(nativeref, 0L);
            return null;
        }
        finally
        {
            // Runs after both success and the caught error. A zero pointer means there is nothing
            // left to release.
            long l = NativeRef.getPointer(nativeref);
            if(l != 0L)
                ReflectionHelper.releaseProxyReference(l);
        }
        return obj1;
    }
}
