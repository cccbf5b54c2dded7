package com.unity3d.player;

/**
 * Releases a scripting proxy's native object; ScriptingProxyHandler queues it on the GL thread
 * when the proxy is finalized.
 */
final class ProxyCleanupTask implements Runnable {
    /**
     * Only the handles are kept, not the proxy, so this task never holds the proxy itself.
     */
    private final long proxyHandle;
    private final long nativeHandle;

    ProxyCleanupTask(long proxyHandle, long nativeHandle) {
        this.proxyHandle = proxyHandle;
        this.nativeHandle = nativeHandle;
    }

    public void run() {
        ReflectionHelper.releaseProxy(proxyHandle, nativeHandle);
    }
}
