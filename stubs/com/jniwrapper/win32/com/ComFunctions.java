// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.com;

import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.RegCls;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The class objects registered in this process, by CLSID. */
public class ComFunctions {
    private static final Map<String, IClassFactory> CLASS_OBJECTS = new ConcurrentHashMap<>();
    private static final Map<Long, String> TOKENS = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_TOKEN = new AtomicLong();

    /**
     * The context and flags are ignored here. In COM they limit which clients get the class object
     * and how many it serves.
     */
    public static UInt32 coRegisterClassObject(CLSID clsid, IClassFactory factory, ClsCtx context, RegCls flags) {
        long token = LAST_TOKEN.incrementAndGet();
        CLASS_OBJECTS.put(clsid.toString(), factory);
        TOKENS.put(token, clsid.toString());
        return new UInt32(token);
    }

    public static void coRevokeClassObject(UInt32 token) {
        String clsid = TOKENS.remove(token.getValue());
        if (clsid == null) throw new ComException("No class object registered with token " + token.getValue());
        CLASS_OBJECTS.remove(clsid);
    }

    public static IClassFactory coGetClassObject(CLSID clsid) {
        IClassFactory factory = CLASS_OBJECTS.get(clsid.toString());
        if (factory == null) throw new ComException("Class not registered: " + clsid);
        return factory;
    }
}
