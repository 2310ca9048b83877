// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.com.server;

public class CoClassMetaInfo {
    private final Class<?> coClass;

    public CoClassMetaInfo(Class<?> coClass) { this.coClass = coClass; }
}
