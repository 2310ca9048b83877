// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.tools;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.types.CLSID;

import java.util.List;

public class RegisterDispatchComServer {
    public static class ComServerDescriptor {
        private final Class<?> serverClass;

        public ComServerDescriptor(Class<?> serverClass, String serverLocation, String jvmPath, String classpath,
                                   String vmParameters, boolean runIndividualJVM) {
            this.serverClass = serverClass;
        }

        public void setMode32And64Bit(boolean mode32And64Bit) { }
    }

    /** Registers the server class's PROG_ID under its COM_SERVER_CLSID. */
    public static void registerComServer(ComServerDescriptor descriptor, boolean currentUserOnly, List warnings) {
        // Only the ProgID-to-CLSID pair is kept, in memory. The location, JVM, scope and warnings
        // arguments are ignored, where the real tool writes registry entries.
        try {
            Class<?> serverClass = descriptor.serverClass;
            CLSID.registerProgID((String) serverClass.getField("PROG_ID").get(null),
                                 (CLSID) serverClass.getField("COM_SERVER_CLSID").get(null));
        } catch (ReflectiveOperationException e) {
            throw new ComException("Cannot register " + descriptor.serverClass.getName() + ": " + e);
        }
    }
}
