/*
 * Holds a native pointer together with a flag saying whether it is owned, and lets callers
 * overwrite the pointer, which ScriptingProxyHandler sets to zero so it is not released.
 */
package com.unity3d.player;

final class NativeRef
{
    private long pointer;
    private boolean owned;

    public NativeRef(long pointer, boolean owned)
    {
        this.pointer = pointer;
        this.owned = owned;
    }

    static long getPointer(NativeRef nativeref)
    {
        return nativeref.pointer;
    }

    static boolean isOwned(NativeRef nativeref)
    {
        return nativeref.owned;
    }

    static void setPointer(NativeRef nativeref, long pointer)
    {
        nativeref.pointer = pointer;
    }
}
