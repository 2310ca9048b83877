// Stand-in for Excel's type library (no Excel on these machines): the RTD interfaces.
package com.jniwrapper.win32.excel;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.types.SafeArray;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.automation.types.VariantBool;

public interface IRtdServer {
    Int32 serverStart(IRTDUpdateEvent callbackObject);

    Variant connectData(Int32 topicID, SafeArray strings, VariantBool getNewValues);

    SafeArray refreshData(Int32 topicCount);

    void disconnectData(Int32 topicID);

    Int32 heartbeat();

    void serverTerminate();
}
