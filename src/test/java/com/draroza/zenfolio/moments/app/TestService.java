package com.draroza.zenfolio.moments.app;

import com.draroza.zenfolio.stub.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the replacement web service on a free port and points the app at it through the
 * "moments.serviceUrl" setting, before Robolectric creates the Application; helpers to wait for the
 * app's background tasks and to record listener calls.
 */
public final class TestService {

    private static StubServer server;

    /** Starts a fresh service for a test class (called before its Applications are created). */
    public static synchronized StubServer start() {
        if (server != null) {
            server.stop();
        }
        try {
            server = StubServer.start(0, Paths.get("stubs/data.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("moments.serviceUrl", server.getBaseUrl());
        return server;
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, which would outlive the files
     * directory of the test that filled it: from here on it resolves them from the caller's
     * context each time.
     */
    @SuppressWarnings({"rawtypes", "serial"})
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        cache.set(null, new java.util.HashMap() {
            @Override
            public Object get(Object authority) {
                return null;
            }
        });
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** A listener of the given interface that records each call as "method arg1 arg2 ...". */
    public static <T> T recorder(Class<T> listenerType, final List<String> calls) {
        return listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] {listenerType},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    calls.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                }));
    }

    public static List<String> calls() {
        return Collections.synchronizedList(new ArrayList<String>());
    }

    /** The first recorded call whose method name is the given one, or null. */
    public static String call(List<String> calls, String method) {
        synchronized (calls) {
            for (String call : calls) {
                if (call.equals(method) || call.startsWith(method + " ")) {
                    return call;
                }
            }
        }
        return null;
    }
}
