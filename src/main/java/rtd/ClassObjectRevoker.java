/*
 * Shutdown task that revokes a COM class-object registration, reading its token from the first
 * slot of a shared array.
 */
package rtd;

import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComFunctions;

class ClassObjectRevoker implements Runnable
{
    private final long[] tokenValue;

    ClassObjectRevoker(long[] tokenValue)
    {
        this.tokenValue = tokenValue;
    }

    public void run()
    {
        ComFunctions.coRevokeClassObject(new UInt32(tokenValue[0]));
    }
}
