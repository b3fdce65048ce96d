/* Stand-in for the AR System Java API (see README.md): hands out pooled proxies, per context. */
package com.remedy.arsys.api;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

public class ProxyManager {
    private static final ProxyManager MANAGER = new ProxyManager();

    private final Map<ARServerUser, Deque<Proxy>> pools = new IdentityHashMap<ARServerUser, Deque<Proxy>>();

    public static ProxyManager getProxyManager() {
        return MANAGER;
    }

    public synchronized Proxy getProxy(ARServerUser context, boolean shared) {
        Proxy proxy = pools.computeIfAbsent(context, c -> new ArrayDeque<Proxy>()).poll();
        return proxy != null ? proxy : new Proxy();
    }

    public synchronized void releaseProxy(Proxy proxy, ARServerUser context, boolean shared) {
        pools.computeIfAbsent(context, c -> new ArrayDeque<Proxy>()).push(proxy);
    }
}
