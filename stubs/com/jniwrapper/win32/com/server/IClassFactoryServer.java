// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.com.server;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IClassFactory;

public class IClassFactoryServer {
    private final Class<?> coClass;

    public IClassFactoryServer(Class<?> coClass) { this.coClass = coClass; }

    /** A factory that creates instances of the class through its (CoClassMetaInfo) constructor. */
    public IClassFactory createIClassFactory() {
        return () -> {
            try {
                return coClass.getConstructor(CoClassMetaInfo.class).newInstance(new CoClassMetaInfo(coClass));
            } catch (ReflectiveOperationException e) {
                throw new ComException("Cannot create " + coClass.getName() + ": " + e);
            }
        };
    }
}
