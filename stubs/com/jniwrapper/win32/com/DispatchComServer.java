// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.com;

import com.jniwrapper.win32.com.server.CoClassMetaInfo;

/** Base of a COM server object; no IDispatch caller looks names up here, so the dispatch settings change nothing. */
public class DispatchComServer {
    public DispatchComServer(CoClassMetaInfo coClassMetaInfo) { }

    public void setUseCaseSensitiveNameComparison(boolean caseSensitiveNames) { }

    public void setDispInterface(boolean dispInterface) { }
}
