// Stand-in for Excel's type library (no Excel on these machines): the RTD interfaces.
package com.jniwrapper.win32.excel;

public interface IRTDUpdateEvent {
    void updateNotify();

    // the COM object's life cycle, as the server uses it
    void addRef();

    void release();

    boolean isNull();

    void disconnect();

    void setAutoDelete(boolean autoDelete);
}
