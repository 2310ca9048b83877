// Stand-in for the Java-to-Windows-COM bridge (no Windows COM on these machines): works in-process.
package com.jniwrapper.win32.com.types;

public enum ClsCtx { LOCAL_SERVER }
