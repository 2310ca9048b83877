// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.com.types;

import com.jniwrapper.win32.com.ComException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CLSID {
    /** The registered ProgIDs. */
    private static final Map<String, CLSID> PROG_IDS = new ConcurrentHashMap<>();
    private final String value;

    public CLSID(String value) { this.value = value; }

    public static void registerProgID(String progId, CLSID clsid) { PROG_IDS.put(progId, clsid); }

    public static CLSID createFromProgID(String progId) {
        CLSID clsid = PROG_IDS.get(progId);
        if (clsid == null) throw new ComException("ProgID not registered: " + progId);
        return clsid;
    }

    public String toString() { return value; }
}
